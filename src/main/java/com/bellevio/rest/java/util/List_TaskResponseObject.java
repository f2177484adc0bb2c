/*
 * Concrete ArrayList of TaskResponseObject, used as a response type so JSON arrays deserialize
 * with typed elements.
 */
package com.bellevio.rest.java.util;

import com.bellevio.modules.tasks.data.TaskResponseObject;

import java.util.ArrayList;

public class List_TaskResponseObject extends ArrayList<TaskResponseObject>{

	public List_TaskResponseObject() {
		super();
	}
	
	

}
