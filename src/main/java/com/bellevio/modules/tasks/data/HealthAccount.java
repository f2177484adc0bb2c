/*
 * A named health account with dates, a resource, a card type and its Wallet.
 */
package com.bellevio.modules.tasks.data;

import com.google.gson.annotations.SerializedName;

public class HealthAccount {
	
	@SerializedName("id")
	public Long id;
	
	@SerializedName("name")
	public String name;
	
	@SerializedName("endDate")
	public String endDate;
	
	@SerializedName("createdDate")
	public String createdDate;
	
	@SerializedName("resource")
	public String resource;
	/**
	 * Gson fills cardType from the JSON key type.
	 */
	@SerializedName("type")
	public String cardType;
	
	public Wallet wallet;
	

	
}
