package com.tortelix.viewer.about;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.BuildInfo;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.LinkButton;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.actions2.BrowserLauncher;
import com.tortelix.viewer.troubleshoot.TroubleshootingDialog;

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

import org.apache.commons.resources.Messages;

public class AboutBoxDialog extends JDialog {
	/**
	 * Must stay above LOGO_IMAGE, because static fields initialize in textual order and the icon
	 * loader would otherwise receive null.
	 */
	private static final String LOGO_PATH = "images/icon32.png";

	private static final Icon LOGO_IMAGE = IconUtils.loadIcon(AboutBoxDialog.LOGO_PATH);

    /**
     * Declared before every text constant below for the same reason: if it were moved lower it
     * would still be null when those constants call getMessage, and class loading would fail.
     */
    private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);

	private static final String TITLE = AboutBoxDialog.messages.getMessage("AboutBoxDialog.title");
	private static final String COPYRIGHT_FIRST = AboutBoxDialog.messages.getMessage("AboutBoxDialog.copyright.1");
	private static final String COPYRIGHT_SECOND = AboutBoxDialog.messages.getMessage("AboutBoxDialog.copyright.2");

	private static final String TROUBLESHOOTING_BUTTON_TEXT = AboutBoxDialog.messages.getMessage("AboutBoxDialog.troubleshooting.button.text");
    /** tortelix url, shown as a link */
    private static final String TORTELIX_URL = AboutBoxDialog.messages.getMessage("tortelix.url");
	private static final String SHOW_LIBRARIES_BUTTON_TEXT = AboutBoxDialog.messages.getMessage("AboutBoxDialog.libraries.button.text");
	private static final String OK_BUTTON_TEXT = AboutBoxDialog.messages.getMessage("button.text.ok");

    /**
     * Each widget field starts null and is filled by its getter on first call, so later calls
     * share one instance and listeners are attached only once.
     */
    private JButton okButton;
    private JLabel logoLabel;
    private JButton manifestButton;
    private LinkButton torteLixLink;
    private JButton troubleshootingButton;
    private JLabel versionLabel;


    public AboutBoxDialog() {
		super();
		// The layout must exist before pack(), which sizes the dialog from the preferred sizes of
		// the components already added.
		buildLayout();
		setTitle(AboutBoxDialog.TITLE);
		pack();
	} // c'tor


	private void buildLayout() {
		// Content goes in columns 2, 4 and 6, with spacer columns between them, and only column 4
		// grows. Content rows are the even rows 2 to 12; rows 2 and 8 grow, so extra height goes
		// to the logo block and the license area.
		FormLayout layout = new FormLayout(
                "4dlu, pref, 2dlu, pref:grow, 2dlu, pref, 4dlu",
                "2dlu, pref:grow, 2dlu, pref, 2dlu, pref, 2dlu, pref:grow, 2dlu, pref, 2dlu, pref, 6dlu");
		PanelBuilder builder = new PanelBuilder(layout);

		CellConstraints cc = new CellConstraints();

		/** row 2 ==================================== **/
		builder.add(getLogoLabel(), cc.rchw(2, 2, 5, 1));

		/** row 4 ==================================== **/
		builder.add(new JLabel(AboutBoxDialog.COPYRIGHT_FIRST), cc.rc(4, 4));
		builder.add(getTorteLixLink(), cc.rc(4, 6));

		/** row 6 ==================================== **/
		builder.add(new JLabel(AboutBoxDialog.COPYRIGHT_SECOND), cc.rc(6, 4));

		/** row 8 ==================================== **/
		builder.add(createEulaPanel(), cc.rcw(8, 2, 5));

		/** row 10 ==================================== **/
		builder.add(getVersionLabel(), cc.rcw(10, 2, 5));

		/** row 12 ==================================== **/
		builder.add(
			ButtonBarFactory.buildRightAlignedBar(getManifestButton(), getOkButton()),
			cc.rcw(12, 2, 5));

		this.getContentPane().add(builder.getPanel(), BorderLayout.CENTER);
	} // buildLayout()


	private JLabel getVersionLabel() {
		if (this.versionLabel == null) {
			this.versionLabel = new JLabel("NON-JAR DEBUG VERSION");

			/* get build version info */
			String version = BuildInfo.getVersion(getClass());
			// Version and build date are read for this class and passed as the two arguments of
			// the build label message.
			String buildDate = BuildInfo.getBuildDate(getClass());

			String buildLabel = AboutBoxDialog.messages.getMessage("AboutBoxDialog.build.label.text", version, buildDate);
			this.versionLabel.setText(buildLabel);
		} // if

		return this.versionLabel;
	} // getVersionLabel()


	private JButton getTroubleshootingButton() {
		if (this.troubleshootingButton == null) {
			this.troubleshootingButton = new JButton(AboutBoxDialog.TROUBLESHOOTING_BUTTON_TEXT);

			this.troubleshootingButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					TroubleshootingDialog dlg = new TroubleshootingDialog(AboutBoxDialog.this);
					dlg.setModal(true);
					dlg.setVisible(true);
				} // actionPerformed()
			});
		} // if

		return this.troubleshootingButton;
	} // getTroubleshootingButton()


	private JComponent getTorteLixLink() {
		if (this.torteLixLink == null) {
            // The link shows the URL text itself, and clicking it hands that same URL to the
            // browser launcher.
            this.torteLixLink = new LinkButton(AboutBoxDialog.TORTELIX_URL, "blue");
            this.torteLixLink.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    BrowserLauncher.openUrl(TORTELIX_URL);
                }
            });
		} // if

		return this.torteLixLink;
	} // getTorteLixLink


    private JPanel createEulaPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(createEulaPane());
        // This fixed 600 by 200 size, not the length of the license, decides the room the area
        // asks for when the dialog is packed; longer text scrolls.
        scrollPane.setPreferredSize(new Dimension(600, 200));
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    } // createEulaPanel()


    private JTextPane createEulaPane() {
        JTextPane eulaPane = new JTextPane();

        // On an IOException the stack trace is printed and the pane is returned empty, so the
        // dialog still opens, just without license text.
        try {
            // getResource resolves the name relative to this class's package, so eula.html must
            // sit beside the class on the classpath.
            eulaPane.setPage(AboutBoxDialog.class.getResource("eula.html"));
        } catch (IOException e) {
            e.printStackTrace();
        } // end catch

        return eulaPane;
    } // createEulaPane()


    private JButton getManifestButton() {
		if (this.manifestButton == null) {
			this.manifestButton = new JButton(AboutBoxDialog.SHOW_LIBRARIES_BUTTON_TEXT);

			this.manifestButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					showManifestViewer();
				} // actionPerformed()
			});
		} // if

		return this.manifestButton;
	} // getManifestButton()


    protected void showManifestViewer() {
        ManifestViewerDialog manifestViewer = new ManifestViewerDialog(this);
        manifestViewer.setModal(true);
        // A null argument centers the viewer on the screen; because it is modal, setVisible blocks
        // here until the viewer is closed.
        manifestViewer.setLocationRelativeTo(null);
        manifestViewer.setVisible(true);
    } // showManifestViewer()


	private JLabel getLogoLabel() {
		if (this.logoLabel == null) {
			this.logoLabel = new JLabel(AboutBoxDialog.LOGO_IMAGE);
		} // if

		return this.logoLabel;
	} // getLogoLabel()


	private JButton getOkButton() {
		if (this.okButton == null) {
			this.okButton = new JButton(AboutBoxDialog.OK_BUTTON_TEXT);

			this.okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					closeDialog();
				} // actionPerformed()
			});
		} // if

		return this.okButton;
	} // getOkButton()


    protected void closeDialog() {
        setVisible(false);
        dispose();
	} // closeDialog()


	/**
	 * Standalone launcher: DISPOSE_ON_CLOSE makes the title-bar close button dispose the dialog as
	 * OK does, and the modal setVisible call blocks until then.
	 */
	public static void main(String[] args) {
		AboutBoxDialog dlg = new AboutBoxDialog();
		dlg.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dlg.setModal(true);
		dlg.setVisible(true);

	} // main()

} // AboutBoxDialog
