/*
 * Lists the selection and activity states an item can have.
 */
package com.bellevio.model;

public enum StatusEnum {
		SELECTED, DESELECTED, ACTIVE, INACTIVE
}
