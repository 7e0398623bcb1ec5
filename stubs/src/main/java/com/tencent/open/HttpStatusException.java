/*
 * Stand-in for the QQ open SDK (Tencent): an API request got an HTTP status other than 200.
 */
package com.tencent.open;

public class HttpStatusException extends Exception {
}
