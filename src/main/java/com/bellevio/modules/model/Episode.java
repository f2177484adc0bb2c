/*
 * Identifies an episode by a string id and a name.
 */
package com.bellevio.modules.model;

public class Episode {
    public String id;
    public String name;
}
