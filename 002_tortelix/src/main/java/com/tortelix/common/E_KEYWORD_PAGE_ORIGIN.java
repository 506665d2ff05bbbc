package com.tortelix.common;

/**
 * Where on a page a keyword was found; each origin has its own weight multiplier.
 */
public enum E_KEYWORD_PAGE_ORIGIN {
	PATH(1), DOMAIN(2);

	private final int value;

	private E_KEYWORD_PAGE_ORIGIN(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** The origin of a stored multiplier_type, or null for an unknown one. */
	public static E_KEYWORD_PAGE_ORIGIN lookup(int value) {
		for (E_KEYWORD_PAGE_ORIGIN origin : values()) {
			if (origin.value == value) {
				return origin;
			}
		}
		return null;
	}
}
