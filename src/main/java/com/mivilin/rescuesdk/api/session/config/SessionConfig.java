package com.mivilin.rescuesdk.api.session.config;

import java.net.InetSocketAddress;

public class SessionConfig {
	private final String pinCode;

	private SessionConfig(String pinCode) {
		this.pinCode = pinCode;
	}

	public static SessionConfig createWithPinCode(String pinCode) {
		return new SessionConfig(pinCode);
	}

	public String getPinCode() {
		return pinCode;
	}

	/**
	 * The technician console's address, from the system properties rescuesdk.console.host
	 * (default localhost, this machine) and rescuesdk.console.port (default 5500).
	 */
	public static InetSocketAddress getConsoleAddress() {
		return new InetSocketAddress(System.getProperty("rescuesdk.console.host", "localhost"),
				Integer.getInteger("rescuesdk.console.port", 5500));
	}
}
