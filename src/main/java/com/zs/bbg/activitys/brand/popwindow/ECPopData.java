/*
 * Holds the data shown by the product popup: basic product fields, a list of attributes each with
 * its selectable options, and a list of stocks each naming one option combination and its
 * remaining count. A stock's stock_attributes pairs ECAttribute.attribute_id with
 * ECAttributeOp.op_id, which is how a chosen set of options is matched to a stock. ECAttribute,
 * ECAttributeOp and ECStock are non-static inner classes, so each instance must be created through
 * an enclosing ECPopData object, as in outer.new ECStock(). All values are plain strings except
 * the stock count, and nothing here parses or checks them.
 */
package com.zs.bbg.activitys.brand.popwindow;

import java.util.ArrayList;

/**
 * What the product popup (ECPopWindow) shows: the product, its attributes with their options and
 * its stocks. A stock's stock_attributes is "attributeId:opId;attributeId:opId".
 */
public class ECPopData {
	private String product_id;
	private String product_name;
	/**
	 * Prices are kept as the strings given, and no numeric conversion happens in this class.
	 */
	private String product_price;
	private String product_old_price;
	private String product_pic;
	/**
	 * Both lists stay null until set. The getters return the stored list itself, so changes made
	 * through them are seen by every holder of this object.
	 */
	private ArrayList<ECAttribute> product_attributeList;
	private ArrayList<ECStock> product_stockList;

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getProduct_price() {
		return product_price;
	}
	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}
	public String getProduct_old_price() {
		return product_old_price;
	}
	public void setProduct_old_price(String product_old_price) {
		this.product_old_price = product_old_price;
	}
	public String getProduct_pic() {
		return product_pic;
	}
	public void setProduct_pic(String product_pic) {
		this.product_pic = product_pic;
	}
	public ArrayList<ECAttribute> getProduct_attributeList() {
		return product_attributeList;
	}
	public void setProduct_attributeList(ArrayList<ECAttribute> product_attributeList) {
		this.product_attributeList = product_attributeList;
	}
	public ArrayList<ECStock> getProduct_stockList() {
		return product_stockList;
	}
	public void setProduct_stockList(ArrayList<ECStock> product_stockList) {
		this.product_stockList = product_stockList;
	}

	/**
	 * 属性, e.g. 颜色, with its options.
	 */
	public class ECAttribute {
		/**
		 * The id that stock_attributes uses on the left of each colon.
		 */
		private String attribute_id;
		private String attribute_name;
		private ArrayList<ECAttributeOp> opList;

		public String getAttribute_id() {
			return attribute_id;
		}
		public void setAttribute_id(String attribute_id) {
			this.attribute_id = attribute_id;
		}
		public String getAttribute_name() {
			return attribute_name;
		}
		public void setAttribute_name(String attribute_name) {
			this.attribute_name = attribute_name;
		}
		public ArrayList<ECAttributeOp> getOpList() {
			return opList;
		}
		public void setOpList(ArrayList<ECAttributeOp> opList) {
			this.opList = opList;
		}
	}

	/**
	 * One option of an attribute.
	 */
	public class ECAttributeOp {
		/**
		 * The id that stock_attributes uses on the right of each colon, after its attribute's id.
		 */
		private String op_id;
		private String op_txt;

		public String getOp_id() {
			return op_id;
		}
		public void setOp_id(String op_id) {
			this.op_id = op_id;
		}
		public String getOp_txt() {
			return op_txt;
		}
		public void setOp_txt(String op_txt) {
			this.op_txt = op_txt;
		}
	}

	/**
	 * 库存: one combination of options and how many are left.
	 */
	public class ECStock {
		private String stock_id;
		private String stock_attributes;
		/**
		 * An int rather than a string like the other fields, and 0 until set.
		 */
		private int stock_count;

		public String getStock_id() {
			return stock_id;
		}
		public void setStock_id(String stock_id) {
			this.stock_id = stock_id;
		}
		public String getStock_attributes() {
			return stock_attributes;
		}
		public void setStock_attributes(String stock_attributes) {
			this.stock_attributes = stock_attributes;
		}
		public int getStock_count() {
			return stock_count;
		}
		public void setStock_count(int stock_count) {
			this.stock_count = stock_count;
		}
	}
}
