/*
 * Groups three configuration sections (agent, client and image classifier) into one object. Each
 * section is exposed by a plain getter and setter, and a section never set reads back as null.
 */
package com.tortelix.viewer;

import com.tortelix.agent.config.AgentConfig;
import com.tortelix.common.ImageClassifierConfig;

public class Config {
	protected AgentConfig agentConfig;
	protected ClientConfig clientConfig;
	protected ImageClassifierConfig imageClassifierConfig;
	
	public AgentConfig getAgentConfig() {
		return agentConfig;
	}
	
	public void setAgentConfig(AgentConfig agentConfig) {
		this.agentConfig = agentConfig;
	}
	
	public ClientConfig getClientConfig() {
		return this.clientConfig;
	}
	
	public void setClientConfig(ClientConfig clientConfig) {
		this.clientConfig = clientConfig;
	}

	public ImageClassifierConfig getImageClassifierConfig() {
		return imageClassifierConfig;
	}

	public void setImageClassifierConfig(ImageClassifierConfig imageClassifierConfig) {
		this.imageClassifierConfig = imageClassifierConfig;
	}
}
