/*
 * Holds the manager connection settings: an address, a port and the class name of a data handler.
 * The setter's parameter is called logicalName, but it is stored as the class name.
 */
package com.tortelix.agent.config;

public class ManagerConnectionDescription {

    private String address;
    private int port;
    private String dataHandlerClassname;

    public int getPort() {
        return port;
    }

    public void setPort(int port) { this.port = port;}

    public String getDataHandlerClassname() {
        return dataHandlerClassname;
    }

    public void setDataHandlerClassname(String logicalName) {
        this.dataHandlerClassname = logicalName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

}
