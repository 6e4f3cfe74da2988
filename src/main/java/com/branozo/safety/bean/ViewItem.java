package com.branozo.safety.bean;

/**
 * One cell of the member centre grid: its name and its icon's drawable id.
 */
public class ViewItem {

	private String name;
	private int imgName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImgName() {
		return imgName;
	}

	public void setImgName(int imgName) {
		this.imgName = imgName;
	}
}
