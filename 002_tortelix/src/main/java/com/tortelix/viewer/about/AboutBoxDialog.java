package com.tortelix.viewer.about;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.BrowserLauncher;
import com.tortelix.common.FeatureFlags;
import com.tortelix.common.ResourceLoader;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.LinkButton;
import com.tortelix.viewer.troubleshooting.TroubleshootingDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import org.apache.commons.resources.Messages;

public class AboutBoxDialog extends JDialog {

  private static final String LOGO_PATH = "/com/tortelix/viewer/images/icon32.png";

  private static final Icon LOGO_IMAGE = ResourceLoader.loadIcon(LOGO_PATH);

  /**
   * The static fields below read this bundle during class initialization, which runs in textual
   * order, so this declaration must stay above them.
   */
  private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

  private static final String TITLE = messages.getMessage("AboutBoxDialog.title");

  private static final String COPYRIGHT_FIRST = messages.getMessage("AboutBoxDialog.copyright.1");

  private static final String COPYRIGHT_SECOND = messages.getMessage("AboutBoxDialog.copyright.2");

  private static final String TROUBLESHOOTING_BUTTON_TEXT = messages
      .getMessage("AboutBoxDialog.troubleshooting.button.text");

  private static final String TORTELIX_URL = messages.getMessage("tortelix.url");

  private static final String SHOW_LIBRARIES_BUTTON_TEXT = messages
      .getMessage("AboutBoxDialog.libraries.button.text");

  private static final String OK_BUTTON_TEXT = messages.getMessage("button.text.ok");

  private JButton okButton;

  private JLabel logoLabel;

  private JButton manifestButton;

  private LinkButton torteLixLink;

  private JButton troubleshootingButton;

  private JLabel versionLabel;

  /**
   * pack must follow buildLayout so that the window size comes from the form's preferred sizes.
   */
  public AboutBoxDialog() {
    buildLayout();
    setTitle(TITLE);
    pack();
  }

  private void buildLayout() {

    // There are seven columns: the odd ones are gaps, column 2 holds the logo, column 4 holds text
    // and grows with the width, and column 6 holds the link. Of the thirteen rows the even ones
    // hold content, and rows 2 and 8 grow, so extra height goes to the logo area and the EULA.
    FormLayout layout = new FormLayout("4dlu, pref, 2dlu, pref:grow, 2dlu, pref, 4dlu",
        "2dlu, pref:grow, 2dlu, pref, 2dlu, pref, 2dlu, pref:grow, 2dlu, pref, 2dlu, pref, 6dlu");
    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    builder.add(getLogoLabel(), cc.rchw(2, 2, 5, 1));
    builder.add(new JLabel(COPYRIGHT_FIRST), cc.rc(4, 4));
    builder.add(getTorteLixLink(), cc.rc(4, 6));
    builder.add(new JLabel(COPYRIGHT_SECOND), cc.rc(6, 4));
    // Width 5 spans columns 2 through 6, so the EULA, version label and button bar fill the width
    // between the outer gaps.
    builder.add(createEulaPanel(), cc.rcw(8, 2, 5));
    builder.add(getVersionLabel(), cc.rcw(10, 2, 5));
    builder.add(ButtonBarFactory.buildRightAlignedBar(getTroubleshootingButton(), getManifestButton(), getOkButton()), cc.rcw(12, 2, 5));
    getContentPane().add(builder.getPanel(), BorderLayout.CENTER);
  }

  /**
   * The label is created with fixed text, which is then replaced by the bundle's build message
   * filled with the build number and date that FeatureFlags reports for this class.
   */
  private JLabel getVersionLabel() {
    if (versionLabel == null) {
      versionLabel = new JLabel("NON-JAR DEBUG VERSION");
      String buildNumber = FeatureFlags.getBuildNumber(getClass());
      String buildDate = FeatureFlags.getBuildDate(getClass());
      String labelText = messages.getMessage("AboutBoxDialog.build.label.text", buildNumber, buildDate);
      versionLabel.setText(labelText);
    }
    return versionLabel;
  }

  private JButton getTroubleshootingButton() {
    if (troubleshootingButton == null) {
      troubleshootingButton = new JButton(TROUBLESHOOTING_BUTTON_TEXT);
      troubleshootingButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // The dialog is owned by this one and is modal, so setVisible blocks until the
          // troubleshooting dialog closes.
          TroubleshootingDialog td = new TroubleshootingDialog(AboutBoxDialog.this);
          td.setModal(true);
          td.setVisible(true);
        }

      });
    }
    return troubleshootingButton;
  }

  private JComponent getTorteLixLink() {
    if (torteLixLink == null) {
      // The URL from the bundle is both the visible link text and the address handed to the
      // browser launcher.
      torteLixLink = new LinkButton(TORTELIX_URL, "blue");
      torteLixLink.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          BrowserLauncher.open(TORTELIX_URL);
        }

      });
    }
    return torteLixLink;
  }

  private JPanel createEulaPanel() {
    JPanel panel = new JPanel(new BorderLayout());

    JScrollPane scrollPane = new JScrollPane(createEulaPane());
    // The visible EULA area is fixed at 600 by 200 pixels; longer text scrolls, and this size
    // largely sets the dialog's width after pack.
    scrollPane.setPreferredSize(new Dimension(600, 200));
    panel.add(scrollPane, BorderLayout.CENTER);

    return panel;
  }

  private JTextPane createEulaPane() {
    JTextPane textPane = new JTextPane();
    try {
      // Loads eula.html from this class's package on the class path. On IOException the stack
      // trace is printed and the empty pane is returned, so the dialog still opens.
      textPane.setPage(AboutBoxDialog.class.getResource("eula.html"));
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return textPane;
  }

  private JButton getManifestButton() {
    if (manifestButton == null) {
      manifestButton = new JButton(SHOW_LIBRARIES_BUTTON_TEXT);
      manifestButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          showManifest();
        }

      });
    }
    return manifestButton;
  }

  /**
   * The viewer is modal and centered on the screen rather than over this dialog; this call returns
   * once it is closed.
   */
  protected void showManifest() {
    ManifestViewer manifestViewer = new ManifestViewer(AboutBoxDialog.this);
    manifestViewer.setModal(true);
    manifestViewer.setLocationRelativeTo(null);
    manifestViewer.setVisible(true);
  }

  private JLabel getLogoLabel() {
    if (logoLabel == null) {
      logoLabel = new JLabel(LOGO_IMAGE);
    }
    return logoLabel;
  }

  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton(OK_BUTTON_TEXT);
      okButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          close();
        }

      });
    }
    return okButton;
  }

  /**
   * Hiding and then disposing releases the window; a modal setVisible(true) on this dialog returns
   * at this point.
   */
  protected void close() {
    setVisible(false);
    dispose();
  }

  /**
   * Runs the dialog on its own: the modal setVisible blocks until OK or the window's close button
   * ends it, and then the JVM exits.
   */
  public static void main(String[] args) {
    AboutBoxDialog dialog = new AboutBoxDialog();
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dialog.setModal(true);
    dialog.setVisible(true);
    System.exit(0);
  }

}
