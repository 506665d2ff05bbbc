/*
 * Callback that receives each TicketInfo produced by a lookup.
 */
package com.tortelix.ticket;

public interface ResultListener {
	public void onResult(TicketInfo ticketInfo);
}
