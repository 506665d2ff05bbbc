/*
 * Stand-in for Apache Commons Resources (never released, served by no registry): Resources over
 * java.util.ResourceBundle, looked up by base name.
 */
package org.apache.commons.resources.impl;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.resources.Resources;
import org.apache.commons.resources.ResourcesFactory;

public class ResourceBundleResourcesFactory implements ResourcesFactory {

    public Resources getResources(String name) {
        return new BundleResources(name, null);
    }

    public Resources getResources(String name, String config) {
        Locale locale = null;
        if (config != null && config.length() > 0) {
            String[] parts = config.split("_");
            locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        return new BundleResources(name, locale);
    }

    private static class BundleResources implements Resources {
        private final String name;
        private final Locale locale;
        private boolean returnNull;

        BundleResources(String name, Locale locale) {
            this.name = name;
            this.locale = locale;
        }

        public void setReturnNull(boolean returnNull) {
            this.returnNull = returnNull;
        }

        public boolean isReturnNull() {
            return returnNull;
        }

        public String getString(String key) {
            try {
                ResourceBundle bundle = locale == null ? ResourceBundle.getBundle(name)
                        : ResourceBundle.getBundle(name, locale);
                return bundle.containsKey(key) ? bundle.getString(key) : null;
            } catch (MissingResourceException e) {
                return null;
            }
        }
    }
}
