package com.tortelix.viewer;

/**
 * An object that can be matched against another Matchable
 * and that exposes a key.
 */
public interface Matchable
{
	/**
	 * @param expression  The other object to match
	 * @return   true if there is a match.
	 */
	public abstract boolean matches(Matchable expression);

	/**
	 * Key identifying this object; its type is left to implementations.
	 */
	public abstract Object getKey();
}
