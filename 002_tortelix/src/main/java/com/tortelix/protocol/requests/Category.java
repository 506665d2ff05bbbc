/*
 * Defines a fixed set of content categories, each with a numeric id, a name and description read
 * from message resources, and flags for prosecution, display, caching and soft matching. The
 * shared constants are built at class load, and getCategory maps a raw id back to one of them,
 * returning a copy when the id carries the soft-match bit. Equality is by id alone, and the nested
 * enum gives a second id-to-value lookup. Only id, categoryName and prosecutable are serialized;
 * the other instance fields are transient.
 */
package com.tortelix.protocol.requests;

import com.tortelix.common.ResourcesSingleton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.resources.Messages;

public class Category 
	implements Serializable
{
	static final long serialVersionUID = -4502895020117139169L;

	/**
	 * Static fields initialize in textual order, so this resource bundle must be set before the
	 * name and description strings below read from it.
	 */
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.protocol.protocol", true);
	private static final String UNKNOWN_CATEGORY = messages.getMessage("protocol.category.unknown");
	private static final String SAFE_CATEGORY = messages.getMessage("protocol.category.safe");
	private static final String CAUTION_CATEGORY = messages.getMessage("protocol.category.caution");
	private static final String ADULT_CATEGORY = messages.getMessage("protocol.category.hardcore");
	private static final String CHILD_PORN_CATEGORY = messages.getMessage("protocol.category.child");
	private static final String OP_SYSTEM_CATEGORY = messages.getMessage("protocol.category.osbased");
	private static final String GAMING_CATEGORY = messages.getMessage("protocol.category.gaming");
	private static final String INDECENT_CATEGORY = messages.getMessage("protocol.category.sexual");
	private static final String DEVIANT_CATEGORY = messages.getMessage("protocol.category.deviant");
	private static final String PERSONAL_CATEGORY = messages.getMessage("protocol.category.personal");

	private static final String UNKNOWN_CATEGORY_DESC = messages.getMessage("protocol.category.desc.unknown");
	private static final String SAFE_CATEGORY_DESC = messages.getMessage("protocol.category.desc.safe");
	private static final String CAUTION_CATEGORY_DESC = messages.getMessage("protocol.category.desc.caution");
	private static final String ADULT_CATEGORY_DESC = messages.getMessage("protocol.category.desc.hardcore");
	private static final String CHILD_PORN_CATEGORY_DESC = messages.getMessage("protocol.category.desc.child");
	private static final String OP_SYSTEM_CATEGORY_DESC = messages.getMessage("protocol.category.desc.osbased");
	private static final String GAMING_CATEGORY_DESC = messages.getMessage("protocol.category.desc.gaming");
	private static final String INDECENT_CATEGORY_DESC = messages.getMessage("protocol.category.desc.sexual");
	private static final String DEVIANT_CATEGORY_DESC = messages.getMessage("protocol.category.desc.deviant");
	private static final String PERSONAL_CATEGORY_DESC = messages.getMessage("protocol.category.desc.personal");

	
	private static final String MY_CATEGORY = messages.getMessage("protocol.category.mine");
	private static final String NOT_MINE_CATEGORY = messages.getMessage("protocol.category.notmine");
	private static final String PUBLIC_DOMAIN_CATEGORY = messages.getMessage("protocol.category.publicdomain");
	
	private static final String MY_CATEGORY_DESC = messages.getMessage("protocol.category.desc.mine");
	private static final String NOT_MINE_CATEGORY_DESC = messages.getMessage("protocol.category.desc.notmine");
	private static final String PUBLIC_DOMAIN_CATEGORY_DESC = messages.getMessage("protocol.category.desc.publicdomain");

	
	public static final Category UNKNOWN = new Category( 0, UNKNOWN_CATEGORY, UNKNOWN_CATEGORY_DESC );
	public static final Category EXPLICIT = new Category( 2, ADULT_CATEGORY, ADULT_CATEGORY_DESC );
	/**
	 * CHILD is the only constant given a short name and marked prosecutable, so its
	 * getCategoryName returns the short-name literal rather than the resource text.
	 */
	public static final Category CHILD = new Category( 3, CHILD_PORN_CATEGORY, "Child Porn", CHILD_PORN_CATEGORY_DESC, true );
	public static final Category OP_SYSTEM = new Category( 4, OP_SYSTEM_CATEGORY, OP_SYSTEM_CATEGORY_DESC );
	/**
	 * SAFE is declared after OP_SYSTEM because it takes OP_SYSTEM as its related category;
	 * declared earlier, it would receive null.
	 */
	public static final Category SAFE = new Category( 1, SAFE_CATEGORY, SAFE_CATEGORY_DESC, OP_SYSTEM);
	public static final Category CAUTION = new Category( 8,  CAUTION_CATEGORY, CAUTION_CATEGORY_DESC );
	
	public static final Category GAMING = new Category( 5, GAMING_CATEGORY, GAMING_CATEGORY_DESC );
	public static final Category INDECENT = new Category( 6, INDECENT_CATEGORY, INDECENT_CATEGORY_DESC );
	public static final Category DEVIANT = new Category( 7, DEVIANT_CATEGORY, DEVIANT_CATEGORY_DESC );
	/**
	 * The ownership constants reuse ids 1 to 3, so by equals and hashCode MINE matches SAFE,
	 * NOT_MINE matches EXPLICIT and PUBLIC_DOMAIN matches CHILD; none of them is added to
	 * categoryList.
	 */
	public static final Category MINE = new Category( 1, MY_CATEGORY,  MY_CATEGORY_DESC );
	public static final Category NOT_MINE = new Category( 2,  NOT_MINE_CATEGORY,  NOT_MINE_CATEGORY_DESC  );
	public static final Category PUBLIC_DOMAIN = new Category( 3, PUBLIC_DOMAIN_CATEGORY,  PUBLIC_DOMAIN_CATEGORY_DESC );
	public static final Category FAMILY = new Category( 999, PERSONAL_CATEGORY, PERSONAL_CATEGORY_DESC );
	
	private final static transient List<Category> categoryList = new ArrayList<Category>();
	
	static {
		
		categoryList.add(UNKNOWN);
		categoryList.add(CAUTION);
		categoryList.add(SAFE);
		categoryList.add(EXPLICIT);
		categoryList.add(CHILD);
		categoryList.add(OP_SYSTEM);
		categoryList.add(GAMING);
		categoryList.add(INDECENT);
		categoryList.add(DEVIANT);
		categoryList.add(FAMILY);
		
		// Only these three constants are marked not cacheable; every other category keeps the
		// default of true.
		UNKNOWN.isCacheable(false);
		CAUTION.isCacheable(false);
		FAMILY.isCacheable(false);
		
		// OP_SYSTEM is the one constant hidden from display.
		OP_SYSTEM.isDisplayable = false;
	}
	
	/**
	 * Returns the same list object on every call, not a copy, in the order the static block added
	 * them.
	 */
	public static List<Category> getAllCategories()
	{
		return categoryList;
	}
	
	public static enum E_CATEGORY {
		E_UNKNOWN (0),
		E_SAFE (1),
		E_ADULT (2),
		E_CHILD_PORNOGRAPHY (3),
		E_OPERATING_SYSTEM (4),
		E_GAMES (5),
		E_INDECENT (6),
		E_DEVIANT (7), 
		E_CAUTION (8), 
		E_ALL (9),
		
		// domain ownership categories
		E_FAMILY (999),
		E_MINE( 1001 ),
		E_NOT_MINE(1002 ),
		E_PUBLIC_DOMAIN( 1003 );
		
		/**
		 * Filled by the static block below with every constant keyed by its value; lookup returns
		 * null for a value with no constant, such as 10.
		 */
		private static Map<Integer, E_CATEGORY> m_map = new TreeMap<Integer,E_CATEGORY>();
		
		private int m_value;
		
		static {
			for (E_CATEGORY category : E_CATEGORY.values()) {
				m_map.put(new Integer(category.value()), category);
			}
		}
		
		private E_CATEGORY(int value) {
			m_value = value;
		}
		
		public int value() {
			return this.m_value;
		}
		
		public static E_CATEGORY lookup(int value) {
			return m_map.get(new Integer(value));
		}
		
	}
	
	/** id of category */
	protected int id;
	/** full name of the category */
	protected String categoryName;
	/** whether or not the category is prosecutable */
	protected boolean prosecutable;
	/** description of the category */
	protected transient String description;
	/** short name of category */
	protected transient String shortName;
	
	/** used if this category is related to another category */
	protected transient Category relatedCategory;

	/** whether to display this category */
	protected transient boolean isDisplayable = true;
	
	/**
	 * Set through setId, the setSoftMatch methods or getCategory's copy; like the other transient
	 * flags, it reads false on a deserialized instance, as do isDisplayable and isCacheable,
	 * because field initializers do not run then.
	 */
	protected transient boolean isSoftMatch = false;
	
	/** whether this category is cacheable */
	protected transient boolean isCacheable = true;
	
	/**
	 * 1 << 31 is the int sign bit, so any id carrying the soft-match flag is negative.
	 */
	protected static final int SOFT_MATCH_BIT = 1 << 31;
	
	public Category() {}
	
	public Category( int id, String categoryName, String shortName, String description,  boolean prosecutable ) {
		this( id, categoryName, description,  prosecutable );
		setShortName( shortName );
	}

	
	public Category( int id, String categoryName, String description,  boolean prosecutable ) {
		this( id, categoryName, description );
		setProsecutable( prosecutable );
	}
	
	/**
	 * Each chained constructor ends here; setId strips a soft-match bit from the id and records it
	 * in isSoftMatch.
	 */
	public Category( int id, String categoryName, String description ) {
		setId( id );
		setCategoryName( categoryName );
		setProsecutable( false );
		setDescription( description );
	}
	
	/**
	 * Builds an ad hoc category with FAMILY's id 999, leaving description null and prosecutable
	 * false; by equals it matches FAMILY.
	 */
	public Category ( String categoryName ) {
		setId( FAMILY.getId() );
		setCategoryName( categoryName );
	}
	
	public Category( int id, String categoryName, String description, Category relatedCategory ) {
		this( id, categoryName, description );
		setRelatedCategory( relatedCategory );
	}

	/**
	 * True for ids 2 and 3, which also covers NOT_MINE and PUBLIC_DOMAIN since they share those
	 * ids.
	 */
	public boolean isRestricted() {
		return this.id ==  EXPLICIT.getId() || this.id == CHILD.getId();
	}

	public static boolean isRestricted( int categoryId ) {
		return categoryId ==  EXPLICIT.getId() || categoryId == CHILD.getId();
	}

	public static int getCategoryBitField( Category category ) {
		return getCategoryBitField( category.getId() );
	}
	
	/**
	 * Gives one bit per id, e.g. EXPLICIT's 2 gives 4; Java uses only the low five bits of an int
	 * shift count, so FAMILY's 999 gives 1 << 7 = 128, the same bit as DEVIANT.
	 */
	public static int getCategoryBitField( int categoryId )  {
		return 1 << categoryId;
	}
	
	public static boolean checkSoftMatchId( int categoryId ) {
		return ( categoryId & SOFT_MATCH_BIT) == SOFT_MATCH_BIT;
	}
	
	/**
	 * Sets the sign bit on the id, e.g. 2 becomes 0x80000002, which checkSoftMatchId then detects.
	 */
	public static int getSoftCategoryId( int categoryId ) {
		categoryId |= SOFT_MATCH_BIT;
		return categoryId;
	}
	
	/**
	 * Ids 4 (OP_SYSTEM), 9 and any value not compared below, including 1001 to 1003, yield
	 * UNKNOWN.
	 */
	public static Category getCategory( int categoryId ) {
		
		Category category = UNKNOWN;
		
		boolean bSoftMatch = false;
		
		// The flag is cleared before comparing, so a soft id such as 0x80000006 still resolves to
		// INDECENT.
		if ( checkSoftMatchId(  categoryId) ) {
			bSoftMatch = true;
			categoryId = clearSoftMatchFlag( categoryId );
		}
				
		if ( SAFE.getId() == categoryId ) {
			category = SAFE;
		}
		else if ( CAUTION.getId() ==  categoryId ) {
			category = CAUTION;
		}
		else if ( EXPLICIT.getId() ==  categoryId ) {
			category = EXPLICIT;
		}
		//	child porn id
		else if ( CHILD.getId() ==  categoryId ) {
			category = CHILD;
		}
		// family id
		else if ( FAMILY.getId() ==  categoryId ) {
			category = FAMILY;
		}
		// gaming id
		else if ( GAMING.getId() ==  categoryId ) {
			category = GAMING;
		}
		// indecent id
		else if ( INDECENT.getId() ==  categoryId ) {
			category = INDECENT;
		}
		// deviant id
		else if ( DEVIANT.getId() ==  categoryId ) {
			category = DEVIANT;
		}
		else {
			category = UNKNOWN;
		}
		
		// A soft match gets a fresh copy instead of flagging the shared constant, so the constants
		// stay non-soft; the copy still equals its base because only id is compared.
		if ( bSoftMatch ) {
			Category softCategory = new Category( category.id, category.categoryName, category.shortName, category.description, category.prosecutable );
			softCategory.setRelatedCategory( category.relatedCategory );
			softCategory.isDisplayable = category.isDisplayable;
			softCategory.isCacheable = category.isCacheable;
			softCategory.setSoftMatch( true );
			category = softCategory;
		}
		
		return category;
	}


	/**
	 * Prefers the short name when set; after deserialization shortName is null, so the full
	 * categoryName is returned.
	 */
	public String getCategoryName() {
		if ( getShortName() != null ) {
			return getShortName();
		} else {
			return categoryName;
		}
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	
	/**
	 * Looks up by id, so MINE with id 1 yields E_SAFE, not E_MINE.
	 */
	public E_CATEGORY getCategoryType() {
		return E_CATEGORY.lookup( id );
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Puts the sign bit back for soft instances, the inverse of the stripping done in setId.
	 */
	public int getSoftMatchId() {
		
		if ( this.isSoftMatch() ) {
			return ( id | SOFT_MATCH_BIT );
		}
		return id;
	}

	/**
	 * The soft-match flag is only ever set here, never cleared, so a plain id leaves an earlier
	 * true in place.
	 */
	public void setId(int id) {
		if ( checkSoftMatchId( id ) ) {
			setSoftMatch( true );
			id = clearSoftMatchFlag( id );
		}
		this.id = id;
	}


	private static int clearSoftMatchFlag(int id) {
		return id & ( ~( SOFT_MATCH_BIT ) );
	}
	
	public boolean isProsecutable() {
		return prosecutable;
	}

	public void setProsecutable(boolean prosecutable) {
		this.prosecutable = prosecutable;
	}

	public String toString()  {
        return getCategoryName();
    }
	
	/**
	 * Id alone drives both hashCode and equals, which keeps them consistent for hash-based
	 * collections.
	 */
	public int hashCode() {
		return getId();
	}
	
	public boolean equals( Object o ) {
		
		if ( o == null ) {
			return false;
		}
		
		if ( o instanceof Category ) {
			Category c = (Category)o;
			return c.getId() == this.getId();
		}

		return false;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Falls back to this when no related category is set, so the result is never null.
	 */
	public Category getRelatedCategory() {
		
		if ( relatedCategory != null ) {
			return relatedCategory;
		}
		
		return this;
	}

	public void setRelatedCategory(Category relatedCategory) {
		this.relatedCategory = relatedCategory;
	}
	
	public boolean isDisplayable() {
		return isDisplayable;
	}
	
	public void setSoftMatch() {
		isSoftMatch = true;
	}
	
	public void setSoftMatch( boolean isSoftMatch ) {
		this.isSoftMatch = isSoftMatch;
	}
	
	public boolean isSoftMatch() {
		return isSoftMatch;
	}
	
	public boolean isCacheable() {
		return isCacheable;
	}
	
	/**
	 * Protected setter paired with the public isCacheable() getter; the static block uses it to
	 * mark constants.
	 */
	protected void isCacheable( boolean shouldCache ) {
		this.isCacheable = shouldCache;
	}
	
}
