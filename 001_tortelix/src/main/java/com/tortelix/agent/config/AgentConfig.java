/*
 * Groups the agent's four configuration sections (analyzer, locator, client connection and manager
 * connection) into one bean with plain getters and setters. Every field starts null and nothing
 * here supplies defaults, so callers must set a section before reading it.
 */
package com.tortelix.agent.config;

public class AgentConfig {
    /**
     * Fields are protected, so subclasses and classes in this package can assign them directly
     * without going through the setters.
     */
    protected AnalyzerConfig analyzerConfig;
    protected LocatorConfig locatorConfig;
    protected ClientHandlerDescription clientConnectionConfig;
    protected ManagerConnectionDescription managerConnectionConfig;

    public AnalyzerConfig getAnalyzerConfig() {
        return analyzerConfig;
    }

    public void setAnalyzerConfig(AnalyzerConfig analyzerConfig) {
        this.analyzerConfig = analyzerConfig;
    }

    public LocatorConfig getLocatorConfig() {
        return locatorConfig;
    }

    public void setLocatorConfig(LocatorConfig locatorConfig) {
        this.locatorConfig = locatorConfig;
    }

    public ClientHandlerDescription getClientConnectionConfig() {
        return clientConnectionConfig;
    }

    public void setClientConnectionConfig(ClientHandlerDescription clientConnectionConfig) {
        this.clientConnectionConfig = clientConnectionConfig;
    }

    public ManagerConnectionDescription getManagerConnectionConfig() {
        return managerConnectionConfig;
    }

    public void setManagerConnectionConfig(ManagerConnectionDescription managerConnectionConfig) {
        this.managerConnectionConfig = managerConnectionConfig;
    }

}
