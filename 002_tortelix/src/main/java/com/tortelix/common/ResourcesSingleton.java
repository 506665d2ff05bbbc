/*
 * Keeps one lazily created instance that caches commons-resources Messages objects by bundle name.
 * Both getResources overloads first look in the cache and, on a miss, build Resources from the
 * shared ResourceBundleResourcesFactory, set its returnNull flag, wrap it in Messages and store it
 * under the name. The cache key is the name alone, so the locale and returnNull arguments only
 * take effect on the call that first creates the entry for that name.
 */
package com.tortelix.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.resources.Messages;
import org.apache.commons.resources.Resources;
import org.apache.commons.resources.ResourcesFactory;
import org.apache.commons.resources.impl.ResourceBundleResourcesFactory;

public class ResourcesSingleton {
    private static ResourcesFactory m_resourcesFactory = new ResourceBundleResourcesFactory();
    private static ResourcesSingleton m_instance;
    /**
     * Bundle name to wrapped Messages; entries are added but never replaced or removed.
     */
    private Map<String, Messages> m_messages = new HashMap<String, Messages>();
    
    private ResourcesSingleton() {
    }
    
    /**
     * Creates the instance on first use; later calls with the same name return the cached Messages
     * whatever returnNull is passed.
     */
    public static Messages getResources(String name, boolean returnNull) {
        if (m_instance == null) {
            m_instance = new ResourcesSingleton();
        }
        Messages messages = m_instance.getMessages(name);   
        if (messages == null) {       
            Resources resources = m_resourcesFactory.getResources(name);
            resources.setReturnNull(returnNull);
            messages = new Messages(resources);
            m_instance.putMessages(name, messages);
        }
        return messages;
    }
    
    /**
     * Same flow as the two-argument overload, but a miss asks the factory for the given locale; a
     * hit returns the cached entry even if it was built for another locale.
     */
    public static Messages getResources(String name, String locale, boolean returnNull) {
        if (m_instance == null) {
            m_instance = new ResourcesSingleton();
        }
        Messages messages = m_instance.getMessages(name);   
        if (messages == null) {       
            Resources resources = m_resourcesFactory.getResources(name, locale);
            resources.setReturnNull(returnNull);
            messages = new Messages(resources);
            m_instance.putMessages(name, messages);
        }
        return messages;
    }    
    
    private Messages getMessages(String key) {
        return m_messages.get(key);                
    }
    
    private void putMessages(String key, Messages messages) {
        m_messages.put(key, messages);        
    }

}
