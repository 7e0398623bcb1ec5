/*
 * Wraps a list of ECStoreVo, stored and returned by reference, which is null until setStores is
 * called.
 */
package com.zs.bbg.vo;

import java.util.List;

public class ECStoresVo {
	
	

	private List<ECStoreVo> stores;

	public List<ECStoreVo> getStores() {
		return stores;
	}

	public void setStores(List<ECStoreVo> stores) {
		this.stores = stores;
	}
	
	
}
