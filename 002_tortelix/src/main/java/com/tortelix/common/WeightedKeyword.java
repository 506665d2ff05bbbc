package com.tortelix.common;

import java.io.Serializable;

/**
 * A bad word or phrase with its weight, as the manager's keyword list holds it.
 */
public class WeightedKeyword implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String phrase;
	private final int weight;
	private final int id;

	public WeightedKeyword(String phrase, int weight, int id) {
		this.phrase = phrase;
		this.weight = weight;
		this.id = id;
	}

	public String getPhrase() {
		return phrase;
	}

	public int getWeight() {
		return weight;
	}

	public int getId() {
		return id;
	}
}
