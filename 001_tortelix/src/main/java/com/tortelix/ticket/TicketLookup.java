/*
 * Looks up ticket metadata for file hashes in the background. submitAll puts each FileHash on a
 * shared TaskQueue, and poolSize consumers each fetch the text at a fixed URL prefix plus the
 * hash's Base32 urn. A non-empty response is wrapped in a TicketInfo, linked to its FileHash and
 * handed to the ResultListener on the consumer's own thread. Failed or empty fetches are printed
 * and dropped.
 */
package com.tortelix.ticket;

import com.tortelix.common.QueueConsumer;
import com.tortelix.common.TaskQueue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class TicketLookup {
	
	private static final String TICKET_URL_PREFIX = "http://ticket.bitzi.com/rdf/urn:sha1:";
	
	private TaskQueue pool;
	private ResultListener listener;
	
	/**
	 * The queue is initialised and started before any consumer is attached, and each consumer
	 * ignores queued objects that are not a FileHash.
	 */
	public TicketLookup(int poolSize, ResultListener listener) {
		this.listener = listener;
		pool = new TaskQueue("QueryPool");
		pool.init();
		pool.start();
		for (int i = 0; i < poolSize; i++) {
			pool.addConsumer(new QueueConsumer() {

				public void stop() {
					
				}

				public void consume(Object object) {
					if (object instanceof FileHash) {
						FileHash hash = (FileHash)object;
						TicketInfo ticketInfo = fetchTicket(hash.getUrn());
						// fetchTicket returns null when nothing could be read
						if (ticketInfo != null) {
							ticketInfo.setFile(hash);
							TicketLookup.this.listener.onResult(ticketInfo);
						}
					}
				}

			});
		}
	}
	
	/**
	 * Returns true whatever happens, because it only enqueues; results arrive later through the
	 * listener, never from this call.
	 */
	public boolean submitAll(List<FileHash> hashes) {
		for (FileHash hash : hashes) {
			pool.enqueue(hash);
		}
		return true;
	}
	
	private TicketInfo fetchTicket(String urn) {
		BufferedReader reader = null;
		StringBuilder result = new StringBuilder();
		TicketInfo info = null;
		try {
			URL url = new URL(buildUrl(urn));
			URLConnection connection = url.openConnection();
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			// Lines are joined with no separator, so any line breaks in the response are lost from
			// the metadata.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		if (result.length() != 0) {
			info = new TicketInfo(result.toString());
		}
		return info;
	}
	
	private String buildUrl(String urn) {
		return TICKET_URL_PREFIX + urn;
	}
	
}
