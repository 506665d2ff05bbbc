/*
 * Holds a machine's host name and operating system name, version, architecture and language.
 * detect() fills a new instance from the local host lookup and JVM system properties. compareTo
 * orders instances by host name, then OS name, version and architecture. In each field a null
 * sorts before any value, and the language takes no part in the order.
 */
package com.tortelix.viewer.model;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class OsInfo implements Serializable, Comparable<OsInfo>
{
	private static final long serialVersionUID = 2020095836598903385L;
   protected String hostname;
   protected String osName;
   protected String osVersion;
   protected String osArch;
   /**
    * Not read by compareTo, so two instances that differ only in language compare as 0.
    */
   protected String osLanguage;
   
   /**
    * Hostname stays null when the local host name cannot be resolved. The other four values come
    * straight from JVM system properties; the language is the user's language, e.g. "en".
    */
   public static final OsInfo detect()
   {
	   OsInfo osInfo = new OsInfo();
	   
	   // An UnknownHostException is swallowed, so the host name keeps its default of null and the
	   // other values are still filled in.
	   try { osInfo.setHostname(InetAddress.getLocalHost().getHostName()); } catch (UnknownHostException e) {}
	   osInfo.setOsName( System.getProperty( "os.name" ) );
	   osInfo.setOsVersion( System.getProperty( "os.version" ) );
	   osInfo.setOsArch( System.getProperty( "os.arch" ) );
	   osInfo.setOsLanguage( System.getProperty( "user.language" ) );
	   
	   return osInfo;
   }
   
   public String getHostname()
   {
      return hostname;
   }

   public void setHostname( String hostname )
   {
      this.hostname = hostname;
   }

   public String getOsName()
   {
      return osName;
   }

   public void setOsName( String osName )
   {
      this.osName = osName;
   }

   public String getOsVersion()
   {
      return osVersion;
   }

   public void setOsVersion( String osVersion )
   {
      this.osVersion = osVersion;
   }

   public String getOsArch()
   {
      return osArch;
   }

   public void setOsArch( String osArch )
   {
      this.osArch = osArch;
   }

   public String getOsLanguage()
   {
      return osLanguage;
   }

   public void setOsLanguage( String osLanguage )
   {
      this.osLanguage = osLanguage;
   }

   @Override
   public int compareTo( OsInfo other )
   {
      // Each field follows the same pattern. When both sides are null the field is skipped, and
      // when only one is null that side sorts first. Otherwise String.compareTo decides, which is
      // case-sensitive: "Linux" sorts before "linux" because 'L' (76) is less than 'l' (108).
      if( getHostname() != null || other.getHostname() != null )
      {
         if( getHostname() == null )
         {
            return -1;
         }
         
         if( other.getHostname() == null )
         {
            return 1;
         }
         
         int i = getHostname().compareTo( other.getHostname() );
         
         if( i != 0 )
         {
            return i;
         }
      }
      
      if( getOsName() != null || other.getOsName() != null )
      {
         if( getOsName() == null )
         {
            return -1;
         }
         
         if( other.getOsName() == null )
         {
            return 1;
         }
         
         int i = getOsName().compareTo( other.getOsName() );
         
         if( i != 0 )
         {
            return i;
         }
      }
      
      if( getOsVersion() != null || other.getOsVersion() != null )
      {
         if( getOsVersion() == null )
         {
            return -1;
         }
         
         if( other.getOsVersion() == null )
         {
            return 1;
         }
         
         int i = getOsVersion().compareTo( other.getOsVersion() );
         
         if( i != 0 )
         {
            return i;
         }
      }
      
      if( getOsArch() != null || other.getOsArch() != null )
      {
         if( getOsArch() == null )
         {
            return -1;
         }
         
         if( other.getOsArch() == null )
         {
            return 1;
         }
         
         int i = getOsArch().compareTo( other.getOsArch() );
         
         if( i != 0 )
         {
            return i;
         }
      }
      
      // Reached only when host name, OS name, version and architecture are all equal or null on
      // both sides.
      return 0;
   }
}
