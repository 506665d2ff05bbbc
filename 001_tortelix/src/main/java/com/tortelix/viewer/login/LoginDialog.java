/*
 * Builds the undecorated, fixed-size login window: a background image, optional sample case
 * details, username, password, server and port fields, and help and register links. The
 * constructor stores the LoginRecords and the mode flag before building the layout, because the
 * widget getters read them to fill combo boxes and pick captions. Most widgets are created lazily
 * by getters that cache them in fields, so layout code and listeners always get the same instance.
 * Outside code attaches listeners to the login and mode buttons, then reads the entered values
 * back through getSelectedServer and getLoginRequest.
 */
package com.tortelix.viewer.login;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.tortelix.client.ClientInfo;
import com.tortelix.common.BuildInfo;
import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.LinkButton;
import com.tortelix.viewer.actions2.BrowserLauncher;
import com.tortelix.viewer.missing.MissingChild;
import com.tortelix.viewer.missing.SampleCaseFactory;
import com.tortelix.viewer.toggle.ToggleListener;
import com.tortelix.viewer.toggle.ToggleSwitch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import org.apache.commons.resources.Messages;

@SuppressWarnings("serial")
public class LoginDialog extends JDialog {

	private static final String moreInfoCaption = "More Info >>>";
	private static final String eyeColorCaption = "Eye Color:";
	private static final String hairColorCaption = "Hair Color:";
	private static final String weightCaption = "Weight:";
	private static final String heightCaption = "Height:";
	private static final String raceCaption = "Race:";
	private static final String sexCaption = "Sex:";
	private static final String caseNumberCaption = "Case Number:";
	private static final String missingCountryCaption = "Missing Country:";
	private static final String missingStateCaption = "Missing State:";
	private static final String missingCityCaption = "Missing City:";
	private static final String ageNowCaption = "Age Now:";
	private static final String missingDateCaption = "Missing Date:";
	private static final String dobCaption = "DOB:";
	private static final String caseTypeCaption = "Case Type:";
	/**
	 * Static fields initialise in textual order, so this must stay above every constant that calls
	 * messages.getMessage; moved lower, those initialisers would see null.
	 */
	private static Messages messages = ResourceLoader.getMessages(
			"com.tortelix.viewer.resources.clientViewer", true);
	private static final String exitConfirmText = messages.getMessage("LoginDialog.confirm.text.exit");
	private static final String exitConfirmTitle = messages.getMessage("LoginDialog.confirm.title.exit");
	private static final String connectionErrorText = messages.getMessage("LoginDialog.error.text.connection");
	private static final String fieldModeText = messages.getMessage("LoginDialog.label.text.fieldMode");
	private static final String evalModeText = messages.getMessage("LoginDialog.button.text.evalMode");
	private static final String loginButtonText = messages.getMessage("LoginDialog.button.text.login");
	private static final String serverAddressText = messages.getMessage("LoginDialog.label.text.serverAddress");
	private static final String serverPortText = messages.getMessage("LoginDialog.label.text.serverPort");
	private static final String usernameText = messages.getMessage("LoginDialog.label.text.username");
	private static final String passwordText = messages.getMessage("LoginDialog.label.text.password");
	private static final String exitButtonText = messages.getMessage("button.text.exit");
	private static final String expiredErrorTitle = messages.getMessage("LoginDialog.error.title.expired");
	public static final String expiredErrorText = messages.getMessage("LoginDialog.error.text.expired");
	public static final String helpLine1 = messages.getMessage("LoginDialog.label.text.help.1");
	public static final String helpLine2 = messages.getMessage("LoginDialog.label.text.help.2");
	public static final String helpLine3 = messages.getMessage("LoginDialog.label.text.help.3");
	public static final String helpUrl = messages.getMessage("LoginDialog.label.text.help.url");
	public static final String copyrightLine2 = messages.getMessage("LoginDialog.label.text.copyright.2");
	
	private static final String registerUrl = messages.getMessage("LoginDialog.label.text.register.url");
	private static final String registerText = messages.getMessage("LoginDialog.label.text.register");
	private static final String registerPromptText = messages.getMessage("LoginDialog.label.text.register.prompt");
	private JButton loginButton;
	private JButton modeButton;
	private JButton exitButton;
	private JComboBox usernameBox;
	private JPasswordField passwordField;
	private JLabel serverAddressLabel;
	private JComboBox serverAddressBox;
	private JLabel serverPortLabel;
	private JComboBox portBox;
	/**
	 * The server address and port labels and boxes are registered with it through addControlled;
	 * both select and deselect repack the dialog.
	 */
	private ToggleSwitch resizer;
	/**
	 * May be null; each combo-box getter checks it before asking for stored usernames, servers or
	 * ports.
	 */
	private LoginRecords records;
	/**
	 * Captured when the password field is first built, so setPasswordError(false) can put back the
	 * look-and-feel border after a red one.
	 */
	private Border defaultBorder;
	/**
	 * Chooses the mode button caption, so it has to be set before getModeButton first runs.
	 */
	private boolean evalMode;
	/**
	 * One shared listener that selects a field's text when the field gains focus.
	 */
	private FocusHandler focusHandler = new FocusHandler();
	private static final Font smallFont = new Font("Dialog", Font.PLAIN, 10);
	private static final Font titleFont = new Font("Dialog", Font.BOLD, 12);
	private static final String backgroundImagePath = "images/login_screen.jpg";
	private static final ImageIcon logoIcon = IconUtils.loadScaledIcon(
			"images/ncmc/logo.gif", 67, 108);
	private ImageIcon backgroundIcon;
	private LinkButton linkButton;
	private JLabel imageLabel;
	private JLabel logoLabel;
	private static final int headerHeight = 76;
	private static final int footerHeight = 16;
	/**
	 * Width 0 leaves only the height meaningful; both sizes are exposed through the protected
	 * getters below.
	 */
	private static final Dimension headerSize = new Dimension(0, headerHeight);
	private static final Dimension footerSize = new Dimension(0, footerHeight);

	/**
	 * evalMode and records are set before buildLayout because the lazy getters read them while the
	 * form is laid out. The expired-licence error is shown only when both showErrors and
	 * isEvalMode are true, and focus goes to the username box last, once it is part of the layout.
	 */
	public LoginDialog(LoginRecords theRecords, boolean isEvalMode,
			boolean showErrors, boolean showCase) {
		evalMode = isEvalMode;
		setRecords(theRecords);
		buildLayout(showCase);
		if (showErrors && isEvalMode) {
			JOptionPane.showMessageDialog(this, expiredErrorText,
					expiredErrorTitle, JOptionPane.ERROR_MESSAGE);
		}
		getUsernameBox().requestFocus();
	}

	/**
	 * Same as the four-argument form with the sample case hidden.
	 */
	public LoginDialog(LoginRecords theRecords, boolean isEvalMode,
			boolean showErrors) {
		this(theRecords, isEvalMode, showErrors, false);
	}

	/**
	 * The login button also fires when Enter is pressed in the password field or on the focused
	 * button, so this listener sees those presses too.
	 */
	public void addLoginListener(ActionListener l) {
		getLoginButton().addActionListener(l);
	}

	public void addModeListener(ActionListener l) {
		getModeButton().addActionListener(l);
	}

	/**
	 * The dialog cannot be closed from the frame, so leaving goes through the exit button and its
	 * confirmation. pack must run before setLocationRelativeTo(null), which centres the window on
	 * screen using the packed size.
	 */
	private void buildLayout(boolean showCase) {
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setUndecorated(true);
		backgroundIcon = IconUtils.loadIcon(backgroundImagePath);
		JPanel background = createBackgroundPanel(backgroundIcon);
		getContentPane().add(background);
		background.setLayout(new BorderLayout());
		JPanel formPanel = new JPanel();
		buildForm(formPanel, showCase);
		formPanel.setOpaque(false);
		formPanel.setPreferredSize(new Dimension(580, 500));
		background.add(formPanel, BorderLayout.CENTER);
		background.add(createCopyrightPanel(), BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	private JPanel createCopyrightPanel() {
		FormLayout layout = new FormLayout("20dlu, pref:grow, 10dlu",
				"2dlu, pref, pref, 10dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addLabel(messages.getMessage("LoginDialog.label.text.copyright.1", BuildInfo.getVersion(getClass())), cc
				.rc(2, 2));
		builder.add(createLabel(copyrightLine2, smallFont), cc.rc(3, 2));
		JPanel panel = builder.getPanel();
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * Column 4 through 6 hold the inputs, and column 10 holds the help panel, which spans rows 5
	 * to 19. Rows 1 and 2 receive case details only when showCase is true; otherwise they stay as
	 * fixed empty space.
	 */
	private void buildForm(JPanel container, boolean showCase) {
		FormLayout layout = new FormLayout(
				"20dlu, pref, 3dlu, fill:pref:grow, 6dlu, fill:pref:grow, pref, 10dlu, 4dlu, pref:grow, 10dlu",
				"10dlu, 83dlu, 20dlu, 40dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, "
						+ "2dlu, pref, 4dlu, pref, pref, pref, pref, 4dlu");
		// Row 4 is the gap between the case area and the username row; it grows from 40dlu to
		// 48dlu for short-header builds.
		if (BuildInfo.getEdition() == BuildInfo.Edition.SHORT_HEADER || BuildInfo.usesShortHeader()) {
			layout.setRowSpec(4, RowSpec.decode("48dlu"));
		}
		PanelBuilder builder = new PanelBuilder(layout, container);
		CellConstraints cc = new CellConstraints();
		if (showCase) {
			addCaseDetails(getCase(), builder, cc);
		}
		builder.add(createBoldLabel(usernameText), cc.rchw(5, 2, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.RIGHT));
		builder.add(getUsernameBox(), cc.rcw(5, 4, 3));
		builder.add(createBoldLabel(passwordText), cc.rchw(7, 2, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.RIGHT));
		builder.add(getPasswordField(), cc.rcw(7, 4, 3));
		builder.add(getResizer(), cc.rc(7, 8));
		builder.add(getServerAddressLabel(), cc.rchw(9, 2, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.RIGHT));
		builder.add(getServerAddressBox(), cc.rcw(9, 4, 3));
		builder.add(getServerPortLabel(), cc.rchw(11, 2, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.RIGHT));
		builder.add(getPortBox(), cc.rcw(11, 4, 3));
		builder.add(getLoginButton(), cc.rc(13, 4));
		builder.add(getExitButton(), cc.rc(13, 6));
		builder.add(getModeButton(), cc.rcw(15, 4, 3));
		builder.add(createHelpPanel(), cc.rchw(5, 10, 15, 1));
		// Runs after the server label, address box, port label and port box have all been added
		// with addControlled.
		getResizer().deselect();
	}

	private MissingChild getCase() {
		return SampleCaseFactory.getSampleCase();
	}

	/**
	 * The status spans 9 columns of row 1, centred. The case panel starts at row 2, column 4, and
	 * spans 2 rows and 7 columns, sitting between the photo on the left and the logo at the top
	 * right.
	 */
	private void addCaseDetails(MissingChild child, PanelBuilder builder,
			CellConstraints cc) {
		builder.add(createBoldLabel(child.getStatus()), cc.rcw(1, 2, 9,
				CellConstraints.DEFAULT, CellConstraints.CENTER));
		builder.add(getImageLabel(child.getPhoto()), cc.rchw(2, 2, 1, 1,
				CellConstraints.DEFAULT, CellConstraints.LEFT));
		builder.add(createCasePanel(child), cc.rchw(2, 4, 2, 7,
				CellConstraints.DEFAULT, CellConstraints.LEFT));
		builder.add(getLogoLabel(), cc.rchw(2, 10, 1, 1, CellConstraints.TOP,
				CellConstraints.RIGHT));
	}

	/**
	 * The panel starts with no rows and grows one 10dlu row per entry: the upper-cased full name
	 * first, then one row per addRow call. Captions sit in column 1 and values in column 3.
	 */
	private JPanel createCasePanel(MissingChild child) {
		FormLayout layout = new FormLayout("pref, 4dlu, pref", "");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.appendRow("10dlu");
		builder.add(new FieldLabelPanel(child.getFullName().toUpperCase()), cc
				.rc(builder.getRow(), 1));
		addRow(builder, cc, new FieldLabelPanel(caseTypeCaption, child
				.getCircumstance()), null);
		addRow(builder, cc, new FieldLabelPanel(dobCaption, child
				.getFormattedBirthDate()), new FieldLabelPanel(sexCaption,
				child.getGender()));
		addRow(builder, cc, new FieldLabelPanel(missingDateCaption, child
				.getFormattedLastSeenDate()), new FieldLabelPanel(raceCaption,
				child.getEthnicity()));
		addRow(builder, cc, new FieldLabelPanel(ageNowCaption, child.getAge()),
				new FieldLabelPanel(heightCaption, child.formatHeight()));
		addRow(builder, cc, new FieldLabelPanel(missingCityCaption, child
				.getCity().toUpperCase()), new FieldLabelPanel(weightCaption,
				child.formatWeight()));
		addRow(builder, cc, new FieldLabelPanel(missingStateCaption, child
				.getState().toUpperCase()), new FieldLabelPanel(hairColorCaption,
				child.getHairColor()));
		addRow(builder, cc, new FieldLabelPanel(missingCountryCaption, child
				.getCountry().toUpperCase()), new FieldLabelPanel(
				eyeColorCaption, child.getEyeColor()));
		// The last row pairs the case number with a small blue link that opens the case page in
		// the browser.
		addRow(builder, cc, new FieldLabelPanel(caseNumberCaption, child
				.getCaseNumber()), createLinkButton(moreInfoCaption, child
				.getCaseUrl(), "blue", "-2"));
		builder.getPanel().setOpaque(false);
		return builder.getPanel();
	}

	/**
	 * nextRow moves the builder's cursor and appendRow creates the row it now points to, so the
	 * nth call fills row n+1. A null right leaves column 3 empty, as on the case type row.
	 */
	private void addRow(PanelBuilder builder, CellConstraints cc,
			Component left, Component right) {
		builder.nextRow();
		builder.appendRow("10dlu");
		builder.add(left, cc.rc(builder.getRow(), 1));
		if (right != null) {
			builder.add(right, cc.rc(builder.getRow(), 3));
		}
	}

	private JLabel getLogoLabel() {
		if (logoLabel == null) {
			logoLabel = new JLabel(logoIcon);
		}
		return logoLabel;
	}

	/**
	 * The icon is used only on the first call; later calls return the first label whatever icon
	 * they are given.
	 */
	private JLabel getImageLabel(ImageIcon icon) {
		if (imageLabel == null) {
			imageLabel = new JLabel(icon);
		}
		return imageLabel;
	}

	/**
	 * The 18dlu fourth row separates the three help lines from the register prompt and its link.
	 */
	private JPanel createHelpPanel() {
		FormLayout layout = new FormLayout("pref", "pref, pref, pref, 18dlu, pref, pref");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addLabel(helpLine1,cc.rc(1,1));
		builder.addLabel(helpLine2,cc.rc(2,1));	
		builder.add(getLinkButton(helpLine3,helpUrl), cc.rchw(3,1,1,1,CellConstraints.DEFAULT,CellConstraints.LEFT));
		builder.addLabel(registerPromptText,cc.rc(5,1));
		builder.add(createWhiteLinkButton(registerText, registerUrl),
				cc.rchw(6,1,1,1,CellConstraints.DEFAULT,CellConstraints.LEFT));
		JPanel panel = builder.getPanel();
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * The button is not focusable, so tabbing skips it. urlString is final so the anonymous
	 * listener can read it when the link is clicked.
	 */
	private LinkButton createLinkButton(String label, final String urlString,
			String color, String horizontalAlignment) {
		LinkButton button = new LinkButton(label, color, horizontalAlignment);
		button.setFocusable(false);
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				BrowserLauncher.openUrl(urlString);
			}

		});
		return button;
	}

	private LinkButton createWhiteLinkButton(String value, String url) {
		return createLinkButton(value, url, "white", "");
	}

	/**
	 * Cached like the other getters, so only the label and URL of the first call are ever used.
	 */
	private JComponent getLinkButton(String label, final String urlString) {
		if (linkButton == null) {
			linkButton = createWhiteLinkButton(label, urlString);
		}
		return linkButton;
	}

	private JLabel createLabel(String value, Font f) {
		JLabel label = new JLabel(value);
		label.setFont(f);
		return label;
	}

	private JLabel createBoldLabel(String labelText) {
		JLabel label = new JLabel(labelText);
		label.setFont(titleFont);
		return label;
	}

	/**
	 * The image is drawn before super.paintComponent, and the panel is not opaque, so Swing does
	 * not fill its background over the image. The preferred size is the image's own width and
	 * height, which sets the dialog size after pack.
	 */
	private JPanel createBackgroundPanel(final ImageIcon imageIcon) {
		JPanel panel = new JPanel() {

			@Override
			protected void paintComponent(Graphics g) {
				Image image = imageIcon.getImage();
				g.drawImage(image, 0, 0, null);
				super.paintComponent(g);
			}

		};
		Image image = imageIcon.getImage();
		int imageHeight = image.getHeight(null);
		int imageWidth = image.getWidth(null);
		panel.setOpaque(false);
		panel.setPreferredSize(new Dimension(imageWidth, imageHeight));
		return panel;
	}

	/**
	 * Enter on release clicks the button, so keyboard users reach the same exit confirmation as a
	 * mouse click.
	 */
	private JButton getExitButton() {
		if (exitButton == null) {
			exitButton = new JButton(exitButtonText);
			exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					confirmExit();
				}
			});

			exitButton.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						JButton source = (JButton) e.getSource();
						source.doClick();
					}
				}
			});

		}
		return exitButton;
	}

	/**
	 * Both state changes call pack, so the dialog resizes to fit whichever controlled widgets are
	 * showing.
	 */
	private ToggleSwitch getResizer() {
		if (resizer == null) {
			resizer = new ToggleSwitch(new ToggleListener() {

				public void onDeselected() {
					LoginDialog.this.pack();

				}

				public void onSelected() {
					LoginDialog.this.pack();
				}

				public void onStateChanged(boolean selected) {
				}

			});
		}
		return resizer;
	}

	protected Dimension getHeaderSize() {
		return headerSize;
	}

	protected Dimension getFooterSize() {
		return footerSize;
	}

	/**
	 * Editable so a port not in the stored list can be typed; getSelectedServer then receives the
	 * typed text as a String.
	 */
	private JComboBox getPortBox() {
		if (portBox == null) {
			portBox = new JComboBox(getRecords() != null ? getRecords()
					.getServerPorts() : null);
			portBox.setEditable(true);
			portBox.addFocusListener(focusHandler);
			getResizer().addControlled(portBox);
		}
		return portBox;
	}

	private JLabel getServerPortLabel() {
		if (serverPortLabel == null) {
			serverPortLabel = createBoldLabel(serverPortText);
			getResizer().addControlled(serverPortLabel);
		}
		return serverPortLabel;
	}

	/**
	 * Choosing or typing a server name copies that server's port into the port box, using
	 * findServer to resolve the name.
	 */
	private JComboBox getServerAddressBox() {
		if (serverAddressBox == null) {
			serverAddressBox = new JComboBox(getRecords() != null ? getRecords()
					.getServerNames() : null);
			serverAddressBox.setEditable(true);
			serverAddressBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String selection = (String) ((JComboBox) e.getSource())
							.getSelectedItem();
					// When no stored server matches, this is a new ClientInfo built from the name
					// alone, and its port becomes the selection.
					ClientInfo foundServer = findServer(selection);
					getPortBox().setSelectedItem(foundServer.getPort());
				}
			});
			serverAddressBox.getEditor().getEditorComponent().addFocusListener(
					focusHandler);
			getResizer().addControlled(serverAddressBox);
		}
		return serverAddressBox;
	}

	/**
	 * The first match from the records wins; with no match or an empty list, it falls back to a
	 * ClientInfo made only from the text.
	 */
	protected ClientInfo findServer(String selection) {
		ClientInfo foundServer = new ClientInfo(selection);
		List<ClientInfo> servers = records.findServers(selection);
		if (servers != null && servers.size() > 0) {
			foundServer = servers.get(0);
		}
		return foundServer;
	}

	private JLabel getServerAddressLabel() {
		if (serverAddressLabel == null) {
			serverAddressLabel = createBoldLabel(serverAddressText);
			getResizer().addControlled(serverAddressLabel);
		}
		return serverAddressLabel;
	}

	/**
	 * Not registered with the resizer, so the username row stays on screen whatever the toggle
	 * state.
	 */
	private JComboBox getUsernameBox() {
		if (usernameBox == null) {
			usernameBox = new JComboBox(getRecords() != null ? getRecords()
					.getUsernames() : null);
			usernameBox.setEditable(true);
			usernameBox.getEditor().getEditorComponent().addFocusListener(
					focusHandler);
		}
		return usernameBox;
	}

	/**
	 * Protected so a subclass can change what happens when a text field gains focus.
	 */
	protected void selectAllText(JTextComponent source) {
		source.selectAll();
	}

	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			defaultBorder = passwordField.getBorder();
			passwordField.addFocusListener(focusHandler);
			// Enter submits through the login button and Escape goes through the exit button, so
			// both paths run the same listeners as the buttons.
			passwordField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyPressed(KeyEvent e) {
					super.keyPressed(e);
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						getLoginButton().doClick();
					} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						getExitButton().doClick();
					}
				}
			});
		}
		return passwordField;
	}

	/**
	 * Unlike the exit and mode buttons, this one reacts to Enter on key press rather than release.
	 */
	private JButton getLoginButton() {
		if (loginButton == null) {
			loginButton = new JButton(loginButtonText);
			loginButton.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						JButton source = (JButton) e.getSource();
						source.doClick();
					}
				}
			});
		}
		return loginButton;
	}

	private JButton getModeButton() {
		if (modeButton == null) {
			modeButton = new JButton(evalMode ? evalModeText : fieldModeText);
			modeButton.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						JButton source = (JButton) e.getSource();
						source.doClick();
					}
				}
			});
		}
		return modeButton;
	}

	public LoginRecords getRecords() {
		return records;
	}

	public void setRecords(LoginRecords records) {
		this.records = records;
	}

	/**
	 * true shows a 2 px red border on the password field; false restores the border captured when
	 * the field was built.
	 */
	protected void setPasswordError(boolean showError) {
		if (showError) {
			getPasswordField().setBorder(new LineBorder(Color.red, 2));
		} else {
			getPasswordField().setBorder(defaultBorder);
		}
	}

	/**
	 * Returns null unless both a name and a port are selected. A typed port arrives as text and is
	 * read as an Integer, as the stored items are.
	 */
	public ClientInfo getSelectedServer() {
		ClientInfo server = null;
		String name = (String) getServerAddressBox().getModel()
				.getSelectedItem();
		Object portItem = getPortBox().getModel().getSelectedItem();
		// Typed text such as " 8080 " is trimmed and parsed to 8080; text that is not a whole
		// number makes Integer.valueOf throw NumberFormatException.
		Integer port = portItem instanceof String ? Integer.valueOf(((String) portItem).trim())
				: (Integer) portItem;
		if (name != null && port != null) {
			server = new ClientInfo(name, port);
		}
		return server;
	}

	/**
	 * Returns null when no username is selected or the password is empty. The password's char
	 * array is copied into a String for the request.
	 */
	public LoginRequest getLoginRequest() {
		LoginRequest login = null;
		String username = (String) getUsernameBox().getModel()
				.getSelectedItem();
		String password = new String(getPasswordField().getPassword());
		if (username != null && password.length() > 0) {
			login = new LoginRequest(username, password);
		}
		return login;
	}

	/**
	 * Always uses the connection-error title, whatever the message says.
	 */
	public void showError(String message) {
		JOptionPane.showMessageDialog(this, message, connectionErrorText,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The caller chooses the caption, but the dialog still shows the error icon.
	 */
	public void showMessage(String message, String caption) {
		JOptionPane.showMessageDialog(this, message, caption,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * The prompt has no parent window. Only a Yes answer ends the JVM with status 0; No or closing
	 * the prompt leaves the login dialog open.
	 */
	private void confirmExit() {
		if (JOptionPane.showConfirmDialog(null, exitConfirmText,
				exitConfirmTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			System.exit(0);
		}
	}

	/**
	 * Shows a bold 9-point caption followed by an optional plain value on one left-aligned line.
	 * The single-argument form shows the caption alone, as used for the child's name. It is
	 * transparent so the background image shows through.
	 */
	public static class FieldLabelPanel extends JPanel {
		private static final Font boldFont = new Font("Dialog", Font.BOLD, 9);
		private static final Font plainFont = new Font("Dialog", Font.PLAIN, 9);
		private JLabel captionLabel;
		private JLabel valueLabel;

		public FieldLabelPanel(String caption) {
			this(caption, null);
		}

		public FieldLabelPanel(String caption, String value) {
			super(new FlowLayout(FlowLayout.LEFT));
			captionLabel = new JLabel(caption);
			captionLabel.setFont(boldFont);
			add(captionLabel);
			captionLabel.setOpaque(false);
			if (value != null) {
				valueLabel = new JLabel(value);
				valueLabel.setFont(plainFont);
				add(valueLabel);
				valueLabel.setOpaque(false);
			}
			setOpaque(false);
		}
	}

	/**
	 * Non-static so it can call the dialog's selectAllText hook; events from components that are
	 * not text components are ignored.
	 */
	class FocusHandler implements FocusListener {

		public void focusGained(FocusEvent e) {
			if (e.getSource() instanceof JTextComponent) {
				selectAllText((JTextComponent) e.getSource());
			}
		}

		public void focusLost(FocusEvent e) {
		}

	}

}
