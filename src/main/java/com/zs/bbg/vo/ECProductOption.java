/*
 * Pairs an option value with its display text, both stored as given. Callers must use the accessor
 * names as spelled, getOptionVaule and setOptionVaule.
 */
package com.zs.bbg.vo;

public class ECProductOption {
	
	private String optionVaule;
	private String optionText;
	
	
	public String getOptionVaule() {
		return optionVaule;
	}
	public void setOptionVaule(String optionVaule) {
		this.optionVaule = optionVaule;
	}
	public String getOptionText() {
		return optionText;
	}
	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}
	
	

}
