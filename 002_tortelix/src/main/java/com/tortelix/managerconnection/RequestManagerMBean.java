/*
 * Lists the read-only round-trip and message-count statistics that RequestManager exposes through
 * JMX.
 */
package com.tortelix.managerconnection;

public interface RequestManagerMBean
{
   public double getAverageRoundTripTime();
   
   /**
    * Reports Long.MAX_VALUE until a reply matching a sent message has been received.
    */
   public long getMinRoundTripTime();
   
   public long getMaxRoundTripTime();
   
   public int getMessagesReceived();
   
   public int getMessagesSent();
   
   public int getUnsolicitedMessagesReceived();
   
   public int getOutstandingRequests();
   
   public int getOutstandingMessageCount();
}
