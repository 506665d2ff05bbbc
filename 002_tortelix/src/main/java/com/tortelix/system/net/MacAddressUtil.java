/*
 * Reads a hardware address from the machine's network interfaces and renders it as upper-case hex
 * pairs joined by dashes. getMacAddress first asks for the interface bound to the local host's
 * address, then falls back to scanning every interface, and hands the first non-empty address it
 * finds to format. A SocketException anywhere along the way gives null rather than an exception.
 */
package com.tortelix.system.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * The hardware (MAC) address of this machine's network card.
 */
public final class MacAddressUtil {

    private MacAddressUtil() {
    }

    /**
     * Takes the card that carries the local host's address, or else the first card that is up,
     * is not the loopback and has a hardware address.
     *
     * @return the address as upper-case hex pairs joined by '-', e.g. "00-1A-2B-3C-4D-5E", or
     *         null when no card has one
     */
    public static String getMacAddress() {
        try {
            NetworkInterface card = null;
            try {
                card = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            } catch (UnknownHostException e) {
                // look through the cards below
            }
            // A card found for the local host may still report no address, either null or an empty
            // array, so both cases fall through to the scan below.
            byte[] address = (card != null) ? card.getHardwareAddress() : null;
            if (address == null || address.length == 0) {
                Enumeration<NetworkInterface> cards = NetworkInterface.getNetworkInterfaces();
                // The loop stops as soon as a non-empty address is read. Cards that are down or
                // are the loopback are consumed but skipped. getNetworkInterfaces may return null,
                // which the first check covers.
                while (cards != null && cards.hasMoreElements() && (address == null || address.length == 0)) {
                    card = cards.nextElement();
                    if (card.isUp() && !card.isLoopback()) {
                        address = card.getHardwareAddress();
                    }
                }
            }
            return (address != null && address.length > 0) ? format(address) : null;
        } catch (SocketException e) {
            return null;
        }
    }

    private static String format(byte[] address) {
        StringBuilder sb = new StringBuilder(address.length * 3);
        for (int i = 0; i < address.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            // Masking with 0xff turns a negative byte into 0..255 so %02X prints exactly two
            // digits; for example (byte) -1 prints as FF rather than as a sign-extended value.
            sb.append(String.format("%02X", address[i] & 0xff));
        }
        return sb.toString();
    }
}
