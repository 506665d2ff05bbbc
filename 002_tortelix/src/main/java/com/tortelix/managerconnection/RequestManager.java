package com.tortelix.managerconnection;

import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.SRMBean;
import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.ResponseHandler;
import com.tortelix.protocol.requests.Request;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps track of the outstanding requests and the message round trip statistics.
 */
public class RequestManager
   implements SRMBean, RequestManagerMBean
{
   protected double averageRoundTripTime = 0.0;
   protected long totalRoundTripTime = 0;
   /**
    * This starts at Long.MAX_VALUE so the first reply always replaces it. Until a reply arrives,
    * the getter reports Long.MAX_VALUE.
    */
   protected long minRoundTripTime = Long.MAX_VALUE;
   protected long maxRoundTripTime = 0;
   
   protected AtomicInteger messagesReceived = new AtomicInteger(0);
   protected AtomicInteger unsolicitedMessagesReceived = new AtomicInteger(0);
   protected AtomicInteger messagesSent = new AtomicInteger(0);
   
   /**
    * Request ids start at 1 because each is taken by incrementAndGet.
    */
   protected AtomicInteger requestId = new AtomicInteger(0);
   
   /**
    * This is keyed by message number, while requestMap is keyed by request id. The two maps are
    * tracked independently.
    */
   protected Hashtable<Integer, ManagerMessage> outstandingMessages = new Hashtable<Integer, ManagerMessage>();
   private ConcurrentHashMap<Integer, PendingRequest> requestMap = 
      new ConcurrentHashMap<Integer, PendingRequest>();
   
   private RequestManager()
   {
      JMXManager.getInstance().register(this, 
            SRJMXHelper.createObjectName("type=Request Manager", null));
   }
   
   private static RequestManager instance;
   
   /**
    * Returns the singleton instance of the request manager.
    * 
    * @return The singleton instance of the request manager.
    */
   public static RequestManager getInstance()
   {
      if (instance == null)
      {
         instance = new RequestManager();
      }
      
      return instance;
   }
   
   public double getAverageRoundTripTime()
   {
      return averageRoundTripTime;
   }
   
   public long getMinRoundTripTime()
   {
      return minRoundTripTime;
   }
   
   public long getMaxRoundTripTime()
   {
      return maxRoundTripTime;
   }
   
   public int getMessagesReceived()
   {
      return messagesReceived.intValue();
   }
   
   public int getMessagesSent()
   {
      return messagesSent.intValue();
   }
   
   public int getUnsolicitedMessagesReceived()
   {
      return unsolicitedMessagesReceived.intValue();
   }
   
   public int getOutstandingRequests()
   {
      return requestMap.size();
   }
   
   public int getOutstandingMessageCount()
   {
      return outstandingMessages.size();
   }
   
   /**
    * A message has been received.
    * 
    * @param managerMessage The message that was received.
    */
   public void messageReceived(ManagerMessage managerMessage)
   {
      //Remove the message from the outstanding messages list
      int messageNumber = managerMessage.getMessageNumber();
      
      // Removing rather than reading means a duplicate reply to the same message number counts as
      // unsolicited.
      ManagerMessage sentMessage = outstandingMessages.remove(messageNumber);
      
      //If we can't find the entry it is unsolicited
      if (sentMessage == null)
      {
            // Unsolicited messages do not add to messagesReceived or to the round-trip statistics.
            unsolicitedMessagesReceived.incrementAndGet();
            return;
      }
      
      //If we get here we successfully removed the message
      int messagesReceived = this.messagesReceived.incrementAndGet();
      
      //Fill in the current round trip time stats
      long roundTripTime = System.currentTimeMillis() - sentMessage.getSentTime().getTime();
      // The count passed already includes this reply. For replies of 100 ms and 300 ms, the total
      // is 400 and the count is 2, so the average is 200.0.
      updateRoundTripTime(roundTripTime, messagesReceived);
   }

   private void updateRoundTripTime(long roundTripTime, int messagesReceived) {
      totalRoundTripTime += roundTripTime;
      averageRoundTripTime = (double) totalRoundTripTime / messagesReceived;
      if (roundTripTime > maxRoundTripTime)
      {
         maxRoundTripTime = roundTripTime;
      }
      if (roundTripTime < minRoundTripTime)
      {
         minRoundTripTime = roundTripTime;
      }
   }
   
   /**
    * A message has been sent.
    * 
    * @param message The message that was sent.
    */
   public void messageSent(ManagerMessage message)
   {
      messagesSent.incrementAndGet();
      // A message number reused while still outstanding replaces the earlier entry. The earlier
      // message can then never be matched.
      outstandingMessages.put(message.getMessageNumber(), message);
   }
   
   /**
    * Iterates through the outstanding requests and resends them.
    * 
    */
   public void resendRequests(RequestVisitor visitor)
   {
      for (Integer key : requestMap.keySet()) {
    	// Requests stay in the map until getRequest(id, false) removes them, so every call resends
    	// all of them again.
    	visitor.visit(requestMap.get(key).getRequest());
      }
   }
   
   /**
    * Add a new request to the manager.  This also assigns a unique
    * request id.
    * 
    * @param message The message carrying the request
    * @param request The request
    * @param handler The handler for the response
    */
   public void addRequest(ManagerMessage message, Request request, ResponseHandler handler)
   {
      // The id is taken before the request is stored and then written onto the carrying message.
      int id = nextRequestId();
      PendingRequest pendingRequest = new PendingRequest(message, request, handler);
      requestMap.put(id, pendingRequest);
      
      //Sets the unique request id on the message
      message.setRequestId(id);
   }

   private int nextRequestId() {
      return requestId.incrementAndGet();
   }
   
   /**
    * Retrieves the specified request with the specified ID.
    * 
    * @param requestId The ID of the request to retrieve
    * @param keep <code>true</code> if the request is to be kept
    * in the list, <code>false</code> otherwise.
    * @return The request (if it was found)
    */
   public PendingRequest getRequest(int requestId, boolean keep)
   {
      PendingRequest pendingRequest = null;
      
      // Keeping the request leaves it pending, so it is still counted and resent by
      // resendRequests.
      if (keep)
      {
         pendingRequest = requestMap.get(requestId);
         
      }
      else
      {
         pendingRequest = requestMap.remove(requestId);
      }
      
      // Returns null for an unknown id or one already removed.
      return pendingRequest;
   }
}
