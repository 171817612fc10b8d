/*
 * Listener through which FileManager delivers a download status code and an optional payload.
 */
package com.dratanix.sanglege;

public interface Callback {
	public void callback(int code, Object extra);
}
