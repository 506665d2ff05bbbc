/*
 * A JScrollPane whose constructor calls an overridable init hook, empty here.
 */
package com.tortelix.viewer.localimage;

import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class BaseScrollPane extends JScrollPane {

    public BaseScrollPane() {
        init();
    }

    protected void init() {

    }

}
