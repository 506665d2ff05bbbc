/*
 * Maps a category's type to a pale and a saturated color and serves them to the tab painting code.
 * The constructor looks up both colors once through the static lookups, which other code can also
 * call directly. Both getColor variants hand out the pale color, which CategoryTab uses for the
 * rounded border and the normal gradient. The saturated color is reached through getDarkColor and
 * ends the highlighted gradient.
 */
package com.tortelix.viewer.tabs;

import com.tortelix.protocol.requests.Category;

import java.awt.Color;
import java.awt.Component;

import net.infonode.gui.colorprovider.ColorProvider;

public class CategoryColorProvider implements ColorProvider {
	private static final long	serialVersionUID	= -7227015195261426782L;
	/**
	 * Most types have a light and dark pair; the operating system and all types use one color for
	 * both shades.
	 */
	private static final Color	safeLightColor		= new Color(0xE2FCDF);
	private static final Color	safeDarkColor		= new Color(0x92FB84);
	private static final Color	unknownLightColor	= new Color(0xE4E0FC);
	private static final Color	unknownDarkColor	= new Color(0x7ECDFB);
	private static final Color	adultLightColor		= new Color(0xFDE1FD);
	private static final Color	adultDarkColor		= new Color(0xFC86F8);
	private static final Color	childLightColor		= new Color(0xFDE3E3);
	private static final Color	childDarkColor		= new Color(0xFB817E);
	private static final Color	familyLightColor	= new Color(0xE2FCF7);
	private static final Color	familyDarkColor		= new Color(0x81FBE2);
	private static final Color	cautionLightColor	= new Color(0xFDF1E0);
	private static final Color	cautionDarkColor	= new Color(0xFCC97F);
	private static final Color	osColor				= Color.gray;
	private static final Color	allColor			= Color.black;
	
	
	private Color				lightColor;
	private Color				darkColor;
	
	public CategoryColorProvider(Category category) {
		this.lightColor = lightColorOf(category);
		this.darkColor = darkColorOf(category);
	}
	
	/**
	 * Both getColor variants ignore the component and always return the light color, so the border
	 * looks the same whether or not the tab is highlighted.
	 */
	public Color getColor() {
		return this.lightColor;
	}
	
	public Color getColor(Component component) {
		return this.lightColor;
	}
	
	/**
	 * Any type not listed, as well as E_UNKNOWN, falls to the default and gets the unknown color.
	 */
	public static Color darkColorOf(Category category) {
		Color color;
		
		switch (category.getCategoryType()) {
			case E_SAFE:
				color = safeDarkColor;
				break;
			case E_ADULT:
				color = adultDarkColor;
				break;
			case E_CHILD_PORNOGRAPHY:
				color = childDarkColor;
				break;
			case E_OPERATING_SYSTEM:
				color = osColor;
				break;
			case E_ALL:
				color = allColor;
				break;
			case E_FAMILY:
				color = familyDarkColor;
				break;
			case E_UNKNOWN:
			default:
				color = unknownDarkColor;
				break;
		}
		return color;
	}
	
	/**
	 * Mirrors darkColorOf case for case, so a type added to one switch has to be added to the
	 * other to keep the two shades in step.
	 */
	public static Color lightColorOf(Category category) {
		Color color;
		
		switch (category.getCategoryType()) {
			case E_SAFE:
				color = safeLightColor;
				break;
			case E_ADULT:
				color = adultLightColor;
				break;
			case E_CHILD_PORNOGRAPHY:
				color = childLightColor;
				break;
			case E_OPERATING_SYSTEM:
				color = osColor;
				break;
			case E_ALL:
				color = allColor;
				break;
			case E_FAMILY:
				color = familyLightColor;
				break;
			case E_UNKNOWN:
			default:
				color = unknownLightColor;
		}
		return color;
	}
	
	public Color getDarkColor() {
		return darkColor;
	}
	
	/**
	 * Replacing the dark color does not touch the light one that getColor returns.
	 */
	public void setDarkColor(Color darkColor) {
		this.darkColor = darkColor;
	}
	
}
