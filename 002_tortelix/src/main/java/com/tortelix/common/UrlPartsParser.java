package com.tortelix.common;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Parses an url into its constituent parts.
 */
public class UrlPartsParser {
    private String m_fullPath;
    private String m_domain;
    private String m_location = "";
    private String m_fileName = "";
    /**
     * Entries are compared with the text from the last dot onward, so they must include the dot,
     * such as ".uk".
     */
    private List<String> m_countryExtensions;
    private final Logger m_logger = Logger.getLogger(UrlPartsParser.class.getName());
    
    public UrlPartsParser() {
    }
    
    public UrlPartsParser(String url) {
        m_fullPath = url;
    }

    public void setNewUrl(String postZapUrl) throws ConfigException {
        m_fullPath = postZapUrl;
        m_domain = "";
        m_location = "";
        m_fileName = "";
        parseParts();    
    }
    
    /**
     * If name starts by www and only one dot present, then 
     * move domain parts ahead. If the country extensions list
     * is set, then check if the domain ends with any of them,
     * and if it is, remove "www.".
     */
    private void normalizeDomain() {
        if (m_domain.startsWith("www.")) {
           int dotCount = 0; 
           int from = 4;
           while ((from = m_domain.indexOf(".", from + 1)) > 0) {
               dotCount++;
           }
           if (dotCount == 1) {
               m_domain = m_domain.substring(4);
           } else {
               if (m_countryExtensions != null && dotCount == 2) {
                   int idx = m_domain.indexOf(".", 4);
                   int idx2 = m_domain.indexOf(".", idx + 1);
                   String ext = m_domain.substring(idx2);
                   if (m_countryExtensions.contains(ext)) {
                       m_domain = m_domain.substring(4);
                   }
               }
           }
        }
        m_domain = m_domain.replaceAll("%20", "");
        // Reached when the whole path became the domain, as for "host.com/".
        if (m_domain.endsWith("/")) {
            m_domain = m_domain.substring(0, m_domain.length() - 1).toLowerCase();    
        } 
                
    }
    
    /**
     * Tries to remove relative path elements (<code>..</code>) from the
     * location. The first <code>..</code> is ignored and every further one
     * drops the preceding path element, so the result is not correct for
     * all possible paths.
     */
    public void cleanupLocation() {  
        if (m_location.indexOf("..") >= 0) {
            // The tokenizer skips empty elements, so leading and doubled slashes disappear from
            // the rebuilt location.
            StringTokenizer st = new StringTokenizer(m_location, "/");
            List<String> p = new ArrayList<String>();
            boolean notRoot = true;
            while (st.hasMoreTokens()) {
                String pathElement = st.nextToken().trim();
                // For "a/b/../../c" the first ".." is skipped and the second pops "b", giving
                // "a/c".
                if (pathElement.equals("..")) {
                    if (notRoot) {
                        notRoot = false;               
                    } else if (p.size() > 0) {
                        p.remove(p.size() - 1);
                    }
                } else {
                    p.add(pathElement);                
                }
            }
            boolean addFirst = true;
            StringBuffer sb = new StringBuffer();
            for (String pathElement : p) {
                if (!addFirst) {
                    sb.append("/").append(pathElement);
                } else {
                    sb.append(pathElement);
                    addFirst = false;
                }
            }
            m_location = sb.toString();        
        }
    }
    
    public void parseParts() throws ConfigException {
        if (m_fullPath == null) {
            throw new ConfigException("No url on board to be parsed.");                
        }
        String path = m_fullPath;
        int idx = path.indexOf("://");
        if (idx >= 0) {
            path = path.substring(idx + 3);
        }
        // With no slash, a query mark ends the domain instead, as in "host.com?q=1".
        int sep = path.indexOf("/");
        if (sep < 0) {
            sep = path.indexOf("?");
        }
        int startOfLocation = -1; 
        int endOfDomain = -1;
        // A separator at index 0 or at the very end leaves the whole path as the domain.
        if (sep > 0 && sep != path.length() - 1) {
            // A "~" keeps the user segment in the domain: "Host.com/~user/page" gives domain
            // "host.com/~user" and location "page".
            if (path.charAt(sep + 1) == '~') {
                sep = path.indexOf("/", sep + 1);
                if (sep > 0) {
                    startOfLocation = sep + 1;
                    endOfDomain = sep;
                } else {
                   // No slash after the "~" segment, so the location keeps its earlier value.
                   endOfDomain = path.length(); 
                }
            } else {
                endOfDomain = sep;
                startOfLocation = sep + 1;
            }            
        } else {
            endOfDomain = path.length();
        }
        m_domain = path.substring(0, endOfDomain).toLowerCase();
        normalizeDomain();          
        if (startOfLocation != -1) {        	            
            // When the query mark was the separator it is kept, so "host.com?q=1" gives location
            // "?q=1".
            if (path.charAt(startOfLocation - 1) == '?') {
                startOfLocation--;
            }
            m_location = path.substring(startOfLocation).toLowerCase();
            cleanupLocation();
        }
        if (m_logger.isTraceEnabled()) {
            m_logger.trace("url: " + path 
                    + ", domainEnd = " + endOfDomain 
                    + ", locationStart: " + startOfLocation 
                    + ", domain: " + m_domain 
                    + ", location: " + m_location);
        }
    }
    
    /**
     * Returns the last two labels: "a.example.com" gives "example.com"; a domain with one dot or
     * none is returned whole.
     */
    public String getTLD() {        
        String result = m_domain;
        int idx = result.lastIndexOf(".");
        if (idx > 0) {
            idx = result.lastIndexOf(".", idx - 1);
            if (idx > 0) {            
                result = result.substring(idx + 1);
            }
        }
        return result;
    }
    
    public String getDomain() {
        return m_domain;
    }
    
    public String getLocation() {        
        return m_location;
    }
    
    public String getFullUrl() {
        return m_fullPath;
    }
    
    public String getFilename() {     
  
        int sep = m_fullPath.lastIndexOf("/");
        if (sep >= 0) {
            m_fileName = m_fullPath.substring(sep + 1);            
        }
        return m_fileName;
    }

    public void setCountryExtensions(List<String> countryExtensions) {
        m_countryExtensions = countryExtensions;
    }

}
