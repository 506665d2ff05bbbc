package com.tortelix.common;

import java.util.Locale;

/**
 * Counts the bad words of the manager's keyword list that occur in a text, such as a file's
 * path or the domain it came from.
 */
public class BadWordFilter {

	private final KeywordConfiguration configuration;

	public BadWordFilter(KeywordConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * The number of keywords found in the text, ignoring case; null text has none.
	 */
	public int countBadWords(String text) {
		if (text == null) {
			return 0;
		}
		String lower = text.toLowerCase(Locale.ENGLISH);
		int count = 0;
		for (WeightedKeyword keyword : configuration.getBadWords()) {
			String phrase = keyword.getPhrase();
			if (phrase != null && phrase.length() > 0
					&& lower.contains(phrase.toLowerCase(Locale.ENGLISH))) {
				count++;
			}
		}
		return count;
	}
}
