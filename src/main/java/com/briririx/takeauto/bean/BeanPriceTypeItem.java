/*
 * Serializable value holder for one price entry: an int price type, a double price amount and an
 * int reference type, with plain getters and setters and no validation.
 */
package com.briririx.takeauto.bean;

import java.io.Serializable;

public class BeanPriceTypeItem  implements Serializable{
	private static final long serialVersionUID = 1L;
	private int priceType;
	private double priceRel;
	private int referenceType;
	
	public int getPriceType() {
		return priceType;
	}
	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
	public double getPriceRel() {
		return priceRel;
	}
	public void setPriceRel(double priceRel) {
		this.priceRel = priceRel;
	}
	public void setReferenceType(int referenceType) {
		this.referenceType = referenceType;
	}
	public int getReferenceType() {
		return referenceType;
	}

}
