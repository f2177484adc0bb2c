package com.bellevio.modules.tasks.data;

import java.io.Serializable;

/**
 * Model class to represent a wallet
 */
public class Wallet implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized wallets readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -615284348381257218L;

	/** Wallet ID */
	public Long id;

	/** Available balance */
	public double availableBalance;

	/** Reserved balance */
	public double reservedBalance;

	/** Total balance */
	public double totalBalance;

	/** Wallet type */
	public String walletType;
}
