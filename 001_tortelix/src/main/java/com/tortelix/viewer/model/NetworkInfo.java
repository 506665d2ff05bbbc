package com.tortelix.viewer.model;

import com.tortelix.system.net.MacAddressUtil;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Local address and MAC address, ordered by address first and then by MAC. The host name is kept
 * alongside and takes no part in the order.
 */
public class NetworkInfo implements Serializable, Comparable<NetworkInfo>
{
	private static final long serialVersionUID = 3203566278068342179L;
   protected String address;
   protected String macAddress;
   protected String hostName;
   
   /**
    * Address and host name stay null when the local host cannot be resolved. The MAC is taken
    * from MacAddressUtil as returned.
    */
   public static final NetworkInfo detect()
   {
	   NetworkInfo networkInfo = new NetworkInfo();
	   
	   try { networkInfo.setAddress( InetAddress.getLocalHost().getHostAddress() ); } catch (UnknownHostException e) {}
	   try { networkInfo.setHostName( InetAddress.getLocalHost().getHostName() ); } catch (UnknownHostException e) {}
	   networkInfo.setMacAddress( MacAddressUtil.getMacAddress() );
	   
	   return networkInfo;
   }
   
   public String getAddress()
   {
      return address;
   }

   public void setAddress( String address )
   {
      this.address = address;
   }

   public String getMacAddress()
   {
      return macAddress;
   }

   public void setMacAddress( String macAddress )
   {
      this.macAddress = macAddress;
   }

   public String getHostName()
   {
      return hostName;
   }

   public void setHostName( String hostName )
   {
      this.hostName = hostName;
   }

   /**
    * Null sorts before any string, and two nulls tie and fall through to the next field, so a pair
    * of all-null objects compares as 0.
    */
   @Override
   public int compareTo( NetworkInfo that )
   {
      if( getAddress() != null || that.getAddress() != null )
      {
         if( getAddress() == null )
         {
            return -1;
         }
         
         if( that.getAddress() == null )
         {
            return 1;
         }
         
         int i = getAddress().compareTo( that.getAddress() );
         
         if( i != 0 )
         {
            return i;
         }
      }
      
      if( getMacAddress() != null || that.getMacAddress() != null )
      {
         if( getMacAddress() == null )
         {
            return -1;
         }
         
         if( that.getMacAddress() == null )
         {
            return 1;
         }
         
         int i = getMacAddress().compareTo( that.getMacAddress() );
         
         if( i != 0 )
         {
            return i;
         }
      }
      
      return 0;
   }
}
