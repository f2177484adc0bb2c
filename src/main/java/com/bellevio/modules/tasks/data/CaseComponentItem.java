/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package com.bellevio.modules.tasks.data;

public interface CaseComponentItem {
}
