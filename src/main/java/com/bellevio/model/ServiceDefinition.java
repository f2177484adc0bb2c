package com.bellevio.model;

import java.util.List;

/**
 * id and categoryId are primitives, so an absent value reads 0, never null.
 */
public class ServiceDefinition {

	public long id;
	public String name;
	public List<String> codes;
	public String description;
	public long categoryId;

}
