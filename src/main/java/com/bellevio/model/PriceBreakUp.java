/*
 * Price split into insured and sponsor shares, both nullable.
 */
package com.bellevio.model;

public class PriceBreakUp {
    public Double Insured;
    public Double Sponsor;
}
