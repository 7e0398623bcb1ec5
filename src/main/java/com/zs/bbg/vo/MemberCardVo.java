/*
 * Holds a member card's number, type, points, status and message as strings. All are null until
 * set.
 */
package com.zs.bbg.vo;

/**
 * 会员卡; status -1 means no card is bound.
 */
public class MemberCardVo {
	private String cardNum;
	private String cardType;
	private String points;
	/**
	 * Status is text, so compare it with equals rather than parsing it. Integer.parseInt(null)
	 * would throw NumberFormatException.
	 */
	private String status;
	private String message;

	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
