/*
 * Swing asks this factory for popups; for tool tips it wraps the tip text in a JLabel on a panel
 * that paints a vertical gradient from white to gradientEndColor inside an etched border, and
 * hands that panel to the default factory in place of the tooltip. Any other contents go through
 * unchanged.
 */
package com.tortelix.viewer.tooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * A PopupFactory that shows a tool tip on a panel with a gradient
 * background. If not invoked with a JToolTip the default popup is
 * returned.
 */
public class TooltipPopupFactory extends PopupFactory
{

	private static final int borderPadding = 3;
	private static final Color gradientStartColor = Color.WHITE;
	private static final Color gradientEndColor = new Color(214, 217, 236);
	private static final Color textColor = Color.BLACK;
	
	@Override
	public Popup getPopup(Component owner, Component contents, int x, int y) throws IllegalArgumentException
	{
		if (contents instanceof JToolTip)
		{
			final JToolTip tooltip = (JToolTip) contents;
			
			JPanel tipPanel = new JPanel(new BorderLayout(), true)
			{
				@Override
				protected void paintComponent(Graphics g)
				{
					Graphics2D g2 = (Graphics2D) g;
					
					// The gradient runs top to bottom over the tip's preferred height plus padding
					// on both sides; with a 20-pixel tip and padding 3 it ends at y = 26.
					g2.setPaint(new GradientPaint(0.0F, 0.0F,
							gradientStartColor, 0.0F, tooltip.getPreferredSize().height + (borderPadding * 2),
							gradientEndColor));
					g2.fillRect(0, 0, tooltip.getPreferredSize().width + (borderPadding * 2),
							tooltip.getPreferredSize().height + (borderPadding * 2));
				}
			};
			tipPanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(borderPadding, borderPadding, borderPadding, borderPadding)));
			
			JLabel tipLabel = new JLabel(tooltip.getTipText());
			tipLabel.setFont(tooltip.getFont());
			tipLabel.setOpaque(false);
			
			tipPanel.add(tipLabel, BorderLayout.CENTER);
			
			// Width adds three paddings but height only two, so for a 100 by 20 tip the panel asks
			// for 109 by 26.
			tipPanel.setPreferredSize(new Dimension(tooltip.getPreferredSize().width + (borderPadding * 3), tooltip.getPreferredSize().height + (borderPadding * 2)));
			
			return super.getPopup(owner, tipPanel, x, y);
		}
		else
		{			
			return super.getPopup(owner, contents, x, y);
		}
		
	}

}
