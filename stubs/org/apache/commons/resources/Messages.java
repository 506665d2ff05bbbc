/*
 * Stand-in for Apache Commons Resources (never released, served by no registry): formats the
 * texts of a Resources with java.text.MessageFormat.
 */
package org.apache.commons.resources;

import java.text.MessageFormat;

public class Messages {
    private final Resources resources;

    public Messages(Resources resources) {
        this.resources = resources;
    }

    public String getMessage(String key) {
        return getMessage(key, new Object[0]);
    }

    public String getMessage(String key, Object arg0) {
        return getMessage(key, new Object[] { arg0 });
    }

    public String getMessage(String key, Object arg0, Object arg1) {
        return getMessage(key, new Object[] { arg0, arg1 });
    }

    public String getMessage(String key, Object arg0, Object arg1, Object arg2) {
        return getMessage(key, new Object[] { arg0, arg1, arg2 });
    }

    public String getMessage(String key, Object[] args) {
        String text = resources.getString(key);
        if (text == null) {
            return resources.isReturnNull() ? null : "???" + key + "???";
        }
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, args);
    }
}
