/*
 * Plain holder pairing a name string with an int cellType; the setters store values unchecked, and
 * cellType reads 0 until it is set.
 */
package com.briririx.takeauto.bean;

public class BeanAutoColorItem {

	private String cnName;
	private int cellType;

	public String getCnName() {
		return cnName;
	}
	public void setCnName(String cnName) {
		this.cnName = cnName;
	}
	public int getCellType() {
		return cellType;
	}
	public void setCellType(int cellType) {
		this.cellType = cellType;
	}
}
