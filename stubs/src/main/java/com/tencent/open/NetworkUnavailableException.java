/*
 * Stand-in for the QQ open SDK (Tencent): an API request failed because no network is usable.
 */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
