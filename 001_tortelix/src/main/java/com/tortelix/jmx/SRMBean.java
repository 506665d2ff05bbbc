package com.tortelix.jmx;

/**
 * Base interface for all management beans. It declares no methods.
 */
public interface SRMBean {
}
