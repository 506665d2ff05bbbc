/*
 * Holds the client connection settings: whether remote connections are accepted, the accept port
 * and the class name of the data handler. Until they are set, the flag is false, the port is 0 and
 * the class name is null.
 */
package com.tortelix.agent.config;

public class ClientHandlerDescription {

    private boolean acceptRemoteConnections;
    private int acceptPort;
    private String dataHandlerClassname;;

    public int getAcceptPort() {
        return acceptPort;
    }

    public void setAcceptPort(int acceptPort) { this.acceptPort = acceptPort;}

    public boolean getAcceptRemoteConnections(){
        return acceptRemoteConnections;
    }

    public void setAcceptRemoteConnections(boolean acceptRemoteConnections) {
        this.acceptRemoteConnections = acceptRemoteConnections;
    }

    public String getDataHandlerClassname() {
        return dataHandlerClassname;
    }

    public void setDataHandlerClassname(String logicalName) {
        this.dataHandlerClassname = logicalName;
    }
}
