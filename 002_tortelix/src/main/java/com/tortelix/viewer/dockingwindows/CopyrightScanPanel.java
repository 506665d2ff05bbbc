/*
 * Builds a scan toolbar panel: a separator, then a browse button, path field and search button in
 * one row, with a clickable logo below them. The panel, logo, icon, button, color and separator
 * text getters each build their value on the first call and keep it in a field, so later calls
 * reuse the same instance. Clicking the logo opens a modal organization dialog owned by this
 * panel.
 */
package com.tortelix.viewer.dockingwindows;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.dialogs.LogoImage;
import com.tortelix.dialogs.OrganizationDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CopyrightScanPanel extends ScanDirectorySelectionToolbar {
   private JPanel logoPanel;
   private ImageIcon logoIcon;

   @Override
   protected JPanel getMainPanelBuilt() {
      // Columns 2, 4 and 6 hold components, and columns 1, 3, 5 and 7 are fixed gaps. Only column
      // 4 grows, so the path field takes any extra width.
      FormLayout layout = new FormLayout("9dlu, pref, 2dlu, pref:grow, 2dlu, pref, 4dlu");
      PanelBuilder builder = new PanelBuilder(layout);
      CellConstraints constraints = new CellConstraints();
      builder.appendRow("6dlu");
      builder.nextRow();
      builder.appendRow("p");
      // The first appended row is a 6dlu spacer, so the separator lands on row 2 and spans columns
      // 2 to 6 (start 2, width 5).
      builder.addSeparator(this.getCustomSeparatorText(), constraints.rcw(builder.getRow(), 2, 5));
      builder.appendRow("p");
      builder.nextRow();
      // Row 3 holds the browse button, path field and search button in the three content columns.
      int row = builder.getRow();
      builder.add(this.getBrowseButton(), constraints.rc(row, 2));
      builder.add(this.getPathField(), constraints.rc(row, 4));
      builder.add(this.getSearchButton(), constraints.rc(row, 6));
      builder.appendRow("p");
      builder.nextRow();
      // The logo goes on row 4, across the same five columns as the separator.
      builder.add(this.getLogoPanel(), constraints.rcw(builder.getRow(), 2, 5));
      return builder.getPanel();
   }

   protected JPanel getLogoPanel() {
      if(this.logoPanel == null) {
         this.logoPanel = new JPanel();
         this.logoPanel.setLayout(new BorderLayout());
         JLabel label = new JLabel(this.getLogoIcon());
         this.logoPanel.add(label, "Center");
         this.logoPanel.setOpaque(false);
         // The listener is added only once, because this block runs only while the field is still
         // null.
         this.logoPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
               CopyrightScanPanel.this.showCopyrightDialog();
            }
         });
      }

      return this.logoPanel;
   }

   @Override
   protected JButton getSearchButton() {
      if(this.searchButton == null) {
         this.searchButton = new JButton(this.startButtonText);
         this.searchButton.setOpaque(false);
         // The action gets a new path provider and an empty string. It is attached only when the
         // button is first created, so one click never fires it twice.
         ScanDirectorySelectionToolbar.SearchAction action = this.createSearchAction(this.createPathProvider(), "");
         this.searchButton.addActionListener(action);
      }

      return this.searchButton;
   }

   protected void showCopyrightDialog() {
      OrganizationDialog dialog = new OrganizationDialog(this);
      // Because the dialog is modal, setVisible blocks until the dialog is closed.
      dialog.setModal(true);
      dialog.setVisible(true);
   }

   @Override
   protected int getCategoryBits() {
      // Always zero, so scans started from this panel set no category bits.
      return 0;
   }

   protected ImageIcon getLogoIcon() {
      if(this.logoIcon == null) {
         this.logoIcon = new ImageIcon(LogoImage.getInstance().getLogoImage());
      }

      return this.logoIcon;
   }

   @Override
   protected Color getBackgroundColor() {
      if(this.backgroundColor == null) {
         // The background is a light blue-grey, created once and then reused.
         this.backgroundColor = new Color(175, 190, 215);
      }

      return this.backgroundColor;
   }

   @Override
   protected String getCustomSeparatorText() {
      if(this.customSeparatorText == null) {
         // The text is looked up in the message bundle on the first call and cached after that.
         this.customSeparatorText = this.messages.getMessage("CopyrightScanDirectorySelectionPanel.separator.text.search.custom");
      }

      return this.customSeparatorText;
   }
}
