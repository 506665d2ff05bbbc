/*
 * Normalises both the keywords and the text into lowercase words joined by single spaces, then
 * counts occurrences by plain substring search. The space added on each side of a pattern and of
 * the text is what limits matches to whole words. The patterns are built once in the constructor,
 * so counting is just repeated indexOf calls per keyword.
 */
package com.tortelix.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the bad words of a KeywordConfiguration in a text such as a file path or a domain.
 * Matching ignores case and treats every character that is not a letter or digit as a word break,
 * so "c:\pics\Some_Word.jpg" holds the words "pics", "some", "word" and "jpg". A keyword matches
 * whole words only; a phrase matches its words in a row.
 */
public class BadWordFilter {

    /** The keywords, normalised and padded with spaces, ready to search for. */
    private final List<String> patterns = new ArrayList<String>();

    public BadWordFilter(KeywordConfiguration configuration) {
        // A null configuration gives an empty filter, which counts 0 for every text.
        if (configuration != null) {
            for (WeightedKeyword keyword : configuration.getBadWords()) {
                String words = normalise(keyword.getKeyword());
                // A keyword made only of separators normalises to empty and is dropped; padded, it
                // would match any text that normalises to empty.
                if (words.length() > 0) {
                    patterns.add(" " + words + " ");
                }
            }
        }
    }

    /**
     * @return the number of keyword matches in the text; 0 for a null text
     */
    public int countBadWords(String text) {
        if (text == null) {
            return 0;
        }
        String padded = " " + normalise(text) + " ";
        int count = 0;
        for (String pattern : patterns) {
            int from = 0;
            int at;
            while ((at = padded.indexOf(pattern, from)) >= 0) {
                // Example: pattern " bad " in " bad bad " is found at 0, then from 4 again at 4,
                // giving 2. Each keyword is counted separately, so a phrase and its single words
                // both add to the total.
                count++;
                // the closing space can open the next match
                from = at + pattern.length() - 1;
            }
        }
        return count;
    }

    /**
     * Lower case, each run of characters other than letters and digits made a single space, no
     * space at either end.
     */
    private static String normalise(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        // Starting as if just after a space drops leading separators and keeps every run of
        // separators to one space.
        boolean space = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toLowerCase(c));
                space = false;
            } else if (!space) {
                sb.append(' ');
                space = true;
            }
        }
        int end = sb.length();
        // At most one trailing space can exist, since runs are already collapsed to one.
        if (end > 0 && sb.charAt(end - 1) == ' ') {
            sb.setLength(end - 1);
        }
        return sb.toString();
    }
}
