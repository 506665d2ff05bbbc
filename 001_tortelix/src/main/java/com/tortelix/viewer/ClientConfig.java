/*
 * Holds two client settings, a log properties value and a reload delay, through plain getters and
 * setters.
 */
package com.tortelix.viewer;

public class ClientConfig
{
	protected String logProperties;
	protected int reloadDelay;

	public int getReloadDelay()
	{
		return reloadDelay;
	}

	public void setReloadDelay(int reloadDelay)
	{
		this.reloadDelay = reloadDelay;
	}

	public String getLogProperties()
	{
		return logProperties;
	}

	public void setLogProperties(String logProperties)
	{
		this.logProperties = logProperties;
	}

}
