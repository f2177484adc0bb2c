/*
 * Serializable map from an item key to its count, created empty.
 */
package com.bellevio.model;

import java.io.Serializable;
import java.util.HashMap;

public class CaseItemCollectionWrapper implements Serializable
{
    public HashMap<String, Integer> itemsCountMap = new HashMap<>();
}
