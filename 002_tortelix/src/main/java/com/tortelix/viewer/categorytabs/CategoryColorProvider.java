/*
 * Picks the colors for a category tab from the category's type. Three static lookups,
 * backgroundFor, highlightFor and borderFor, each switch over the same category types and fall
 * back to a default color for any type not listed. An instance runs two of them once in its
 * constructor and keeps the results. After that, getColor always answers with the background, and
 * getBorder answers with the highlight color unless setBorder replaces it.
 */
package com.tortelix.viewer.categorytabs;

import com.tortelix.protocol.requests.Category;

import java.awt.Color;
import java.awt.Component;

import net.infonode.gui.colorprovider.ColorProvider;

/**
 * {@link ColorProvider} for {@link Category}s that provides back a background and a 
 * highlight {@link Color} for {@link CategoryTab}'s background when highlighted.
 *
 */
public class CategoryColorProvider implements ColorProvider {

	private static final long serialVersionUID = -7227015195261426782L;
	
	/**
	 * Each category type has a pale background, a stronger highlight and a border color; for
	 * E_SAFE these are (226,252,223), (146,251,132) and (211,253,206).
	 */
	private static final Color safeBackground = new Color(226,252,223);
	private static final Color safeHighlight = new Color(146, 251, 132);
	private static final Color safeBorder = new Color(211, 253, 206);
	
	private static final Color cautionBackground = new Color(255, 255, 204);
	private static final Color cautionHighlight = new Color(255, 255, 51);
	private static final Color cautionBorder = new Color(255, 255, 173);	
	
	private static final Color defaultBackground = new Color(228,224,252);
	private static final Color defaultHighlight = new Color(126, 205, 251);
	private static final Color defaultBorder = new Color(203, 235, 253);
	
	private static final Color adultBackground = new Color(253,225,253);
	private static final Color adultHighlight = new Color(252, 134, 248);
	private static final Color adultBorder = new Color(254, 207, 252);
	
	private static final Color childBackground = new Color(253,227,227);
	private static final Color childHighlight = new Color(251,129,126);
	private static final Color childBorder = new Color(253, 205, 203);
	
	private static final Color familyBackground = new Color(226,252,247);
	private static final Color familyHighlight = new Color(129, 251, 226);
	private static final Color familyBorder = new Color(205, 253, 243);

	private static final Color gamesBackground = new Color(38,158,172);
	private static final Color gamesHighlight = new Color(34, 211, 232);
	private static final Color gamesBorder = new Color(11, 129, 143);
	
	private static final Color deviantBackground = new Color(247,182,162);
	private static final Color deviantHighlight = new Color(247, 182, 162);
	private static final Color deviantBorder = new Color(213, 141, 119);
	
	private static final Color indecentBackground = new Color(163,165,250);
	private static final Color indecentHighlight = new Color(184, 185, 227);
	private static final Color indecentBorder = new Color(137, 139, 176);
	
	private static final Color warmBackground = new Color(253,241,224);
	private static final Color warmHighlight = new Color(252,201,127);
	
	/**
	 * E_OPERATING_SYSTEM and E_ALL use these two colors for background, highlight and border
	 * alike.
	 */
	private static final Color grayColor = Color.gray;
	private static final Color blackColor = Color.black;
	
	/**
	 * A {@link Color} representing the background color of a {@link CategoryTab}
	 */
	private Color background; 
	
	/**
	 * A {@link Color} used for the highlighted {@link CategoryTab}
	 */
	private Color border;
	
	/**
	 * Constructor
	 * @param category	{@link Category} to create a color provider for
	 */
	public CategoryColorProvider(Category category) {
		super();
		// backgroundFor runs first and copes with a category whose type is null by returning the
		// default background.
		background = backgroundFor(category);
		// The field named border is filled from highlightFor, not borderFor, so for E_CAUTION it
		// holds (255,255,51); a null category type makes that switch throw NullPointerException.
		border = highlightFor(category);
	}
	
	public Color getColor() {
		return background;
	}

	/**
	 * The component is ignored, so every component painted with this provider gets the same
	 * background.
	 */
	public Color getColor(Component arg0) {
		return background;
	}
	
	/**
	 * Maps the category type to its highlight color; E_DEVIANT's highlight has the same RGB values
	 * as its background, (247,182,162).
	 */
	public static Color highlightFor(Category category) {
		Color color = null;
		switch (category.getCategoryType()) {
		case E_SAFE:
			color = safeHighlight;
			break;
		case E_CAUTION:
			color = cautionHighlight;
			break;
		case E_ADULT:
			color = adultHighlight;
			break;
		case E_CHILD_PORNOGRAPHY:
			color = childHighlight;
			break;
		case E_OPERATING_SYSTEM:
			color = grayColor;
			break;
		case E_ALL:
			color = blackColor;
			break;
		case E_FAMILY:
			color = familyHighlight;
			break;
		case E_GAMES:
			color = gamesHighlight;
			break;
		case E_INDECENT:
			color = indecentHighlight;
			break;
		case E_DEVIANT:
			color = deviantHighlight;
			break;
		// Reached by any type not listed above, which then gets (126,205,251).
		default:
			color = defaultHighlight;
			break;
		
		}

		return color;
	}
	
	/**
	 * Same mapping as highlightFor but to the border color, e.g. E_GAMES gives (11,129,143); like
	 * highlightFor it switches on the type without a null check.
	 */
	public static Color borderFor(Category category) {
		Color color = null;
		switch (category.getCategoryType()) {
		case E_SAFE:
			color = safeBorder;
			break;
		case E_CAUTION:
			color = cautionBorder;
			break;
		case E_ADULT:
			color = adultBorder;
			break;
		case E_CHILD_PORNOGRAPHY:
			color = childBorder;
			break;
		case E_OPERATING_SYSTEM:
			color = grayColor;
			break;
		case E_ALL:
			color = blackColor;
			break;
		case E_FAMILY:
			color = familyBorder;
			break;
		case E_GAMES:
			color = gamesBorder;
			break;
		case E_INDECENT:
			color = indecentBorder;
			break;
		case E_DEVIANT:
			color = deviantBorder;
			break;
		default:
			color = defaultBorder;
			break;
		
		}

		return color;
	}

	public static Color backgroundFor(Category category) {
		// Starting from the default means a null type skips the switch and still returns a color.
		Color color = defaultBackground;
		Category.E_CATEGORY categoryType = category.getCategoryType();

		if(categoryType != null) {
			switch (categoryType) {
			case E_SAFE:
				color = safeBackground;
				break;
			case E_CAUTION:
				color = cautionBackground;
				break;
			case E_ADULT:
				color = adultBackground;
				break;
			case E_CHILD_PORNOGRAPHY:
				color = childBackground;
				break;
			case E_OPERATING_SYSTEM:
				color = grayColor;
				break;
			case E_ALL:
				color = blackColor;
				break;
			case E_FAMILY:
				color = familyBackground;
				break;
			case E_GAMES:
				color = gamesBackground;
				break;
			case E_INDECENT:
				color = indecentBackground;
				break;
			case E_DEVIANT:
				color = deviantBackground;
				break;
			default:
				color = defaultBackground;
				break;

			}

		}

		return color;
	}
	
	public Color getBorder() {
		return border;
	}

	/**
	 * Replaces only the stored highlight color; the background fixed in the constructor is not
	 * changed.
	 */
	public void setBorder(Color border) {
		this.border = border;
	}

}
