/*
 * Stand-in for the Baidu location SDK: the listener that gets each location reply, a JSON text
 * {"content":{"point":{"x":"<longitude>","y":"<latitude>"}}}.
 */
package com.baidu.location;

public interface ReceiveListener {

	void onReceive(String strData);
}
