/*
 * Pairs an IP address with a MAC address as a value object whose equality, hash and text all use
 * both parts.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

public class AttributeEndPoint {
	private final IpAddress ip;
	private final MacAddress mac;
	
	public AttributeEndPoint(IpAddress ip, MacAddress mac) {
		this.ip = ip;
		this.mac = mac;
	}
	
	public AttributeEndPoint(EndPointId endPoint) {
		// Copies the ip and mac out of the given EndPointId.
		this(endPoint.ip(), endPoint.mac());
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof AttributeEndPoint) {
			AttributeEndPoint otherAttribute = (AttributeEndPoint) object;
			return ip.equals(otherAttribute.ip) && mac.equals(otherAttribute.mac);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Summing both hashes keeps pairs that are equal under equals hashing alike.
		return ip.hashCode() + mac.hashCode();
	}
	
	@Override
	public String toString() {
		return "End point: MAC " + mac.toString() + " IP " + ip.toString();
	}
}
