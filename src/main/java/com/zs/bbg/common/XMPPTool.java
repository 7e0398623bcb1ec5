/*
 * Keeps one Smack XMPPConnection, which getConnection opens on first use and reuses until
 * closeConnection disconnects and clears it.
 */
package com.zs.bbg.common;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XMPPTool {

	public XMPPConnection con = null;

	public XMPPTool() {
		this.con = null;
	}

	public XMPPConnection getConnection(String ipAddress, int port) {
		if (con == null)
			openConnection(ipAddress, port);
		return this.con;
	}

	public void closeConnection() {
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}

	public boolean IsConnect() {
		return con != null ? con.isConnected() : false;
	}

	private void openConnection(String ipAddress, int port) {
		ConnectionConfiguration cc = new ConnectionConfiguration(
				ipAddress, port);
		con = new XMPPConnection(cc);
		try {
			// A failed connect is only printed; con stays set but unconnected, so getConnection
			// keeps returning it without retrying until closeConnection runs.
			con.connect();
		} catch (XMPPException e) {
			e.printStackTrace();
		}

	}

}
