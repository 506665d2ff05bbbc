package com.tortelix.system.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Finds the hardware (MAC) address of this computer.
 */
public class MacAddressUtil {

	private MacAddressUtil() {
	}

	/**
	 * The MAC address of the interface that carries the local host address, or else of the first
	 * interface that is up, is not a loopback and has one, written as six hex pairs joined by
	 * dashes, e.g. "00-1A-2B-3C-4D-5E". Null when none can be found.
	 */
	public static String getMacAddress() {
		try {
			NetworkInterface local = null;
			try {
				local = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
			} catch (UnknownHostException e) {
				// fall back to the interface list
			}
			String address = format(local);
			if (address != null) {
				return address;
			}
			if (NetworkInterface.getNetworkInterfaces() != null) {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					if (ni.isUp() && !ni.isLoopback()) {
						address = format(ni);
						if (address != null) {
							return address;
						}
					}
				}
			}
		} catch (SocketException e) {
			// no interface can be read
		}
		return null;
	}

	private static String format(NetworkInterface ni) throws SocketException {
		if (ni == null) {
			return null;
		}
		byte[] mac = ni.getHardwareAddress();
		if (mac == null || mac.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(String.format("%02X", mac[i]));
		}
		return sb.toString();
	}
}
