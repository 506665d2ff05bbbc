/*
 * Describes an image category by numeric id, display name, optional short name, description and a
 * prosecutable flag, with fixed shared instances for the known ids. Equality and hashing use only
 * the id, so two instances with the same id but different names compare equal. The nested enum
 * maps the same ids to constants through a sorted map filled once in its static initializer, and
 * getCategoryType bridges an instance to it. description and shortName are transient, so after
 * serialization they are null and getCategoryName falls back to categoryName.
 */
package com.tortelix.protocol.requests;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Category implements Serializable
{

	static final long serialVersionUID = -4502895020117139169L;
	public static final Category UNKNOWN = new Category(0, "Unknown",
														"Images not found in the IFID.");
	public final static Category SAFE = new Category(1, "Safe",
													 "Images that are neither \"Child Pornography\" or \"Sexual\".");
	public final static Category EXPLICIT = new Category(2, "Sexual",
														 "Images that include nudity, sexually suggestive content, and/or explicit sexual behavior.");
	/**
	 * Only constant built with a short name and with prosecutable set to true; its getCategoryName
	 * returns the short name.
	 */
	public final static Category CHILD = new Category(3, "Child Pornography",
													  "Child Porn",
													  "Sexually explicit content including a minor.", true);
	public final static Category OP_SYSTEM = new Category(4, "OS Based",
														  "Operating System images.");
	/**
	 * Its id -1 is also the id the name-only constructor assigns, so any Category made that way
	 * equals FAMILY.
	 */
	public final static Category FAMILY = new Category(-1, "Personal",
													   "Family/Personal images");
	protected int id;
	protected String categoryName;
	protected boolean prosecutable;
	/**
	 * Transient: after deserialization both description and shortName are null.
	 */
	transient String description;
	transient String shortName;

	/*
	 * An enumerated array of the Category options for the image.
	 */
	public static enum E_CATEGORY {
		E_UNKNOWN(0), E_SAFE(1), E_ADULT(2), E_CHILD_PORNOGRAPHY(3), E_OPERATING_SYSTEM(
			4), E_ALL(5), E_FAMILY(-1);
		private int m_value;
		/**
		 * Filled in the static block below; lookup returns null for an int with no constant.
		 */
		private static Map<Integer, E_CATEGORY> m_map = new TreeMap<Integer, E_CATEGORY>();

		E_CATEGORY(final int value) {
			m_value = value;
		}


		static {
			for (final E_CATEGORY categoryType : values()) {
				m_map.put(new Integer(categoryType.value()), categoryType);
			}
		}


		public int value() {
			return m_value;
		}

		public static E_CATEGORY lookup(final int value) {
			return m_map.get(new Integer(value));
		}
	}

	public Category()
	{

	}

	public Category( final int id, final String categoryName,
					 final String shortName,
					 final String description,
					 final boolean prosecutable )
	{
		this( id, categoryName, description, prosecutable );
		setShortName(shortName);
	}

	public Category( final int id, final String categoryName,
					 final String description, final boolean prosecutable )
	{
		this( id, categoryName, description );
		setProsecutable( prosecutable );
	}

	public Category( final int id, final String categoryName,
					 final String description )
	{
		setId( id );
		setCategoryName( categoryName );
		setProsecutable( false );
		setDescription( description );
	}

	/**
	 * Sets id to -1 and leaves description, shortName and prosecutable unset, so the result equals
	 * FAMILY and reports not prosecutable.
	 */
	public Category( final String categoryName )
	{
		setId( -1 );
		setCategoryName( categoryName );
	}

	/**
	 * @return the number of supported categories
	 */
	public static int getNumCategories() {
		// Returns E_ALL's value, 5, one past the highest non-negative id 4.
		return( E_CATEGORY.E_ALL.value());
	}
	
	/**
	 * 
	 * 
	 * @return category a bit field can cover
	 */
	public static int getCategoryBitField( final Category category) {
		return( getCategoryBitField(category.getId()) );
	}


	/**
	 * 
	 * 
	 * @return category a bit field can cover
	 */
	public static int getCategoryBitField( final int categoryId ) {
		// Shifts 1 left by the id, e.g. id 3 gives 8 and id 0 gives 1; for FAMILY's -1 Java uses
		// only the low five bits of the shift count, so 1 << -1 gives Integer.MIN_VALUE.
		return( 1 << categoryId );
	}


	/***************************************************************************
	 * Retrieve the Category associated with the given id.
	 * 
	 * @param categoryId
	 * @return Category, or UNKNOWN if no match
	 **************************************************************************/
	public static Category getCategory( final int categoryId ) {


		// Compares ids in turn; OP_SYSTEM is not checked, so id 4 and any other unmatched id
		// return UNKNOWN.
		if (SAFE.getId() == categoryId)
			return(SAFE);

		if (EXPLICIT.getId() == categoryId)
			return(EXPLICIT);

		if (CHILD.getId() == categoryId)
			return(CHILD);

		if (FAMILY.getId() == categoryId)
			return(FAMILY);

		return(UNKNOWN);
	}

	/**
	 * @return the short name if set, otherwise the category name
	 */
	public String getCategoryName() {
		// Prefers the short name when one is set; since shortName is transient, a deserialized
		// instance always takes the categoryName branch.
		if ( getShortName() == null )
		{
			return( categoryName );
		}
		
		return( getShortName() );
	}


	/**
	 * @param categoryName
	 *            the category name to set
	 */
	public void setCategoryName( final String categoryName ) {
		this.categoryName = categoryName;
	}

	public E_CATEGORY getCategoryType() {
		// Returns null when id has no enum constant, e.g. a category created with an id of 7.
		return( E_CATEGORY.lookup( id ));
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}


	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final int id) {
		this.id = id;
	}

	/**
	 * @return the prosecutable
	 */
	public boolean isProsecutable() {
		return prosecutable;
	}

	/**
	 * @param prosecutable
	 *            the prosecutable to set
	 */
	public void setProsecutable( final boolean prosecutable ) {
		this.prosecutable = prosecutable;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */

	@Override
	public String toString() {
		return( getCategoryName() );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#hashCode()
	 */

	@Override
	public int hashCode() {
		// Uses the id alone, matching equals, so categories differing only in name land in the
		// same bucket and compare equal.
		return( getId() );
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */

	@Override
	public boolean equals( final Object o ) {
		if (o == null)
			return(false);
		if (o instanceof Category) {
			final Category c = (Category) o;
			return( c.getId() == getId() );
		}
		return(false);
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription( final String description ) {
		this.description = description;
	}
	
	public String getShortName() {
   	return shortName;
   }

	public void setShortName( final String shortName ) 
	{
   	this.shortName = shortName;
   }
}
