/*
 * Holds weighted keywords and a float multiplier per page origin, filled by load from the
 * bad_words and keyword_multipliers tables. getMultiplier falls back to 1.0 for an origin with no
 * row. load appends to what is already held, so a second call duplicates every keyword.
 */
package com.tortelix.common;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Contains a list of weighted keywords and the multipliers per page origin
 */
public class KeywordConfiguration  implements Serializable, Cloneable {


	/**
	 * 1800 is only a starting capacity; the list grows past it.
	 */
	private List<WeightedKeyword> m_badWords = new ArrayList<WeightedKeyword>(1800);
	/**
	 * A later row for the same origin replaces the earlier multiplier.
	 */
	private Map<E_KEYWORD_PAGE_ORIGIN, Float> m_multipliers = new HashMap<E_KEYWORD_PAGE_ORIGIN, Float>(10);

	private static final long serialVersionUID = 790462499064690925L;

	final static Logger m_logger = Logger.getLogger(KeywordConfiguration.class.getName());

	/**
	 * Adds a weighted keyword
	 */
	public void addKeyword( WeightedKeyword keyword ) { 
		m_badWords.add(keyword); 
	}
	/**
	 * Gets weighted keywords 
	 */
	public List<WeightedKeyword> getBadWords() { return m_badWords; }


	/**
	 * Gets the multiplier for a given page origin
	 */
	public float getMultiplier(E_KEYWORD_PAGE_ORIGIN page) {
		Float multiplier = m_multipliers.get(page);
		// A stored 2.5 comes back as 2.5; a missing origin gets the neutral factor 1.0.
		return multiplier != null ? multiplier : 1.0f;
	}
	
	/**
	 * Returns the map itself, so changes made by callers alter this configuration.
	 */
	public Map<E_KEYWORD_PAGE_ORIGIN, Float> getMultipliers(){
		return m_multipliers;
	}

	/*
	 * Loads weighted keywords and multipliers from the database.
	 */
	public void load(Connection conn) throws ConfigException, Q {
		// A null connection fails before any statement is created.
		if( conn == null ) {
			throw new Q ( "No connection to database supplied." );
		}

		Statement stmt = null;
		ResultSet rs = null;

		try { //Naughty Words
			stmt = conn.createStatement();

			rs = stmt.executeQuery( "select keyword_phrase, weight, id from bad_words where current=true");
			while(rs.next()) {
				if( m_logger.isTraceEnabled() ) {
					m_logger.trace( "Loaded: " + rs.getString("keyword_phrase") + ", Weight: " + rs.getInt("weight") + ", ID: " + rs.getInt("id") );
				}
				addKeyword( new WeightedKeyword( rs.getString("keyword_phrase"), rs.getInt("weight"), rs.getInt("id") ) );
			}

			// Checks the whole list, so keywords added before load also count toward this test.
			if( getBadWords().size() == 0 ) {
				m_logger.debug("No bad words in database, so crawling will be ineffective");
				throw new ConfigException("No bad words in database, so crawling will be ineffective.  Crawling cannot continue.");
			}
			// The first result set and statement are closed here because the variables are reused
			// for the multiplier query; finally closes only the second pair.
			rs.close();
			stmt.close();
			
			//Multipliers
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select multiplier, multiplier_type from keyword_multipliers");
			while( rs.next() ) {
				m_multipliers.put( E_KEYWORD_PAGE_ORIGIN.lookup(rs.getInt("multiplier_type")), rs.getFloat("multiplier"));
			}

		} catch( RuntimeException re ) {
			throw re;
		} catch( Exception e ) {
			throw new ConfigException( "Could not load naughty words.", e );
		}finally {
			// Close failures that are not runtime exceptions are ignored, so they never replace
			// the result or an earlier exception.
			try { 
				if( rs != null ) {
					rs.close();
				}
				if( stmt != null ) {
					stmt.close();
				}
			} catch( RuntimeException e ) {
				throw e;
			} catch( Exception e ) {
				//ignored
			}
		}

	}
}
