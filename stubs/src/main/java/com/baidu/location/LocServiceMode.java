/*
 * Stand-in for the Baidu location SDK: how the location client is served. The stand-in client
 * serves every mode the same way.
 */
package com.baidu.location;

public enum LocServiceMode {
	Immediat
}
