/*
 * Serializable wallet record read by Jackson, which ignores unknown properties. The four-argument
 * constructor leaves availableBalance at 0.0, and the no-argument one lets Jackson create
 * instances before setting fields.
 */
package com.bellevio.shared;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Wallet implements Serializable {
	public Wallet(){}
	

public Wallet(String walletType, long id, double totalBalance, double reservedBalance) {
		this.id = id;
		this.walletType = walletType;
		this.totalBalance = totalBalance;
		this.reservedBalance = reservedBalance;
	}


	public long id;

	
	public String walletType;

	
	public double totalBalance;

	
	public double reservedBalance;
	
	public double availableBalance;
}
