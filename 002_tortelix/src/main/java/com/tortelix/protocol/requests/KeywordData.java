/*
 * Holds keyword statistics for one page, namely word density, page score, average and highest
 * keyword values, and counts of keywords found and sites referenced, through plain getters and
 * setters.
 */
package com.tortelix.protocol.requests;

import java.io.Serializable;

public class KeywordData implements Cloneable, Serializable {
	
	private int m_wordDensity;
	private int m_pageScore;	
	private float m_averageKeywordValue;
	private int m_highestKeywordValue;
	private int m_numKeywordsFound;
	private int m_numSitesReferenced;
	
	static final long serialVersionUID = 224037323607863304L;

	public void setWordDensity( int wordDensity ) { m_wordDensity = wordDensity; };
	public int getWordDensity() { return m_wordDensity; };

	public int getPageScore() { return m_pageScore; };
	public void setPageScore( int pageScore ) { m_pageScore = pageScore; };

    public int getNumSitesReferenced() {
        return m_numSitesReferenced;
    }

    public void setNumSitesReferenced(int numSitesReferenced) {
        m_numSitesReferenced = numSitesReferenced;
    }

    public void setAverageKeywordValue( float averageKeywordValue ) { m_averageKeywordValue = averageKeywordValue; };
	public float getAverageKeywordValue() { return m_averageKeywordValue; };

	public void setHighestKeywordValue( int highestKeywordValue ) { m_highestKeywordValue = highestKeywordValue; };
	public int getHighestKeywordValue() { return m_highestKeywordValue; };

	public void setNumKeywordsFound( int numKeywordsFound ) { m_numKeywordsFound = numKeywordsFound; };
	public int getNumKeywordsFound() { return m_numKeywordsFound; };

	/**
	 * super.clone copies each field, and all are primitives, so the clone shares no state with the
	 * original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
