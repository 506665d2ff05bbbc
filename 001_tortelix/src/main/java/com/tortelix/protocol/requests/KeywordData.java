package com.tortelix.protocol.requests;

import java.io.Serializable;

/**
 * Holder for keyword statistics of a submission. Every field is primitive, so a clone shares no
 * state with its source.
 */
public class KeywordData implements Cloneable, Serializable
{
	static final long	serialVersionUID = 8949930605075553996L;
	private int     m_wordDensity;
	private float   m_averageKeywordValue;
	private int     m_highestKeywordValue;
	private int     m_numKeywordsFound;

	/**
	 * @param wordDensity
	 *            The wordDensity to set.
	 */
	public void setWordDensity(int wordDensity)
	{
		m_wordDensity = wordDensity;
	}

	/**
	 * @return Returns the Word Density.
	 */
	public int getWordDensity()
	{
		return m_wordDensity;
	}

	/**
	 * @param averageKeywordValue
	 *            The averageKeywordValue to set.
	 */
	public void setAverageKeywordValue(float averageKeywordValue)
	{
		m_averageKeywordValue = averageKeywordValue;
	}

	/**
	 * @return Returns the average keyword value.
	 */
	public float getAverageKeywordValue()
	{
		return m_averageKeywordValue;
	}

	/**
	 * @param highestKeywordValue
	 *            The highestKeywordValue to set.
	 */
	public void setHighestKeywordValue(int highestKeywordValue)
	{
		m_highestKeywordValue = highestKeywordValue;
	}

	/**
	 * @return Returns the highest keyword value found.
	 */
	public int getHighestKeywordValue()
	{
		return m_highestKeywordValue;
	}

	/**
	 * @param numKeywordsFound
	 *            The numKeywordsFound to set.
	 */
	public void setNumKeywordsFound(int numKeywordsFound)
	{
		m_numKeywordsFound = numKeywordsFound;
	}

	/**
	 * @return Returns the total number of keywords found.
	 */
	public int getNumKeywordsFound()
	{
		return m_numKeywordsFound;
	}

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone succeeds because the class implements Cloneable. The field-by-field copy is
        // complete because all fields are primitives.
        return super.clone();
    }
}
