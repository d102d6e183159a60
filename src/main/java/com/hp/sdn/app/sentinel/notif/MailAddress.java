/*
 * Holds an optional display name and address and turns them into an InternetAddress, giving null
 * when the address is missing or cannot be built.
 */
package com.hp.sdn.app.sentinel.notif;

import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MailAddress {
	private static final Logger log = LoggerFactory.getLogger(MailAddress.class);
	private final String personal;
	private final String address;
	public MailAddress(String personal, String address) {
		this.personal = personal;
		this.address = address;
	}
	/**
	 * Leaves both fields null, so asInternetAddress returns null for such an instance.
	 */
	MailAddress() {
		this.personal = null;
		this.address = null;
	}
	public String getAddress() {
		return address;
	}
	public String getPersonal() {
		return personal;
	}
	public InternetAddress asInternetAddress() {
		if (address != null) {
			try {
				return new InternetAddress(address, personal);
			} catch (Exception ex) {
				log.warn("Cannot create mail address: {} <{}>", personal, address, ex);
				return null;
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Gives the text "null" when no InternetAddress could be built.
		return String.valueOf(asInternetAddress());
	}
	
	
}
