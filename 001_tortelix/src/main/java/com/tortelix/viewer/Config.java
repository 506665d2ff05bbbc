/*
 * Bundles the agent configuration and the client configuration in one object, each with a plain
 * getter and setter.
 */
package com.tortelix.viewer;

import com.tortelix.agent.config.AgentConfig;

public class Config
{
	protected AgentConfig agentConfig;
	
	protected ClientConfig clientConfig;

	public AgentConfig getAgentConfig()
	{
		return agentConfig;
	}

	public void setAgentConfig(AgentConfig agentConfig)
	{
		this.agentConfig = agentConfig;
	}

	public ClientConfig getClientConfig()
	{
		return clientConfig;
	}

	public void setClientConfig(ClientConfig clientConfig)
	{
		this.clientConfig = clientConfig;
	}
	
	
}
