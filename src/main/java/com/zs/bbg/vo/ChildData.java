/*
 * Holds a Strore_name and Strore_id pair plus a checked flag that starts false, each with plain
 * accessors.
 */
package com.zs.bbg.vo;

public class ChildData {
	private String Strore_name;
	public String getStrore_name() {
		return Strore_name;
	}

	public void setStrore_name(String strore_name) {
		Strore_name = strore_name;
	}

	public String getStrore_id() {
		return Strore_id;
	}

	public void setStrore_id(String strore_id) {
		Strore_id = strore_id;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	private String Strore_id;
	/**
	 * The flag is public as well as exposed through isCheck and setCheck, so code can read or
	 * write it without the accessors.
	 */
	public boolean isCheck;
}
