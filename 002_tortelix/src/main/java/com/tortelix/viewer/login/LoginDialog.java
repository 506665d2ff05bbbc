package com.tortelix.viewer.login;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.tortelix.alerts.AlertStorage;
import com.tortelix.common.BrowserLauncher;
import com.tortelix.common.ButtonBar;
import com.tortelix.common.CollapsibleListener;
import com.tortelix.common.FeatureFlags;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.protocol.responses.MarketingMessageClientAlert;
import com.tortelix.protocol.responses.NCMCClientAlert;
import com.tortelix.viewer.ImagePanel;
import com.tortelix.viewer.LinkButton;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.missing.MissingChildAlertPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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

/**
 * Modal login dialog.
 * 
 */

public class LoginDialog extends JDialog {

    /**
     * messages
     */
    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer",
            true);

    /**
     * text constants
     */

    private static final String confirmExitText = messages.getMessage("LoginDialog.confirm.text.exit");
    /**
     * Like the other text constants, this reads messages and must stay below its declaration.
     */
    private static final String confirmExitTitle = messages.getMessage("LoginDialog.confirm.title.exit");
    private static final String connectionErrorText = messages.getMessage("LoginDialog.error.text.connection");
    private static final String evalConnectionErrorText = messages.getMessage("LoginDialog.error.eval.text.connection");
    private static final String fieldModeText = messages.getMessage("LoginDialog.label.text.fieldMode");
    private static final String evalModeText = messages.getMessage("LoginDialog.button.text.evalMode");
    private static final String loginButtonText = messages.getMessage("LoginDialog.button.text.login");
    private static final String serverAddressLabelText = messages.getMessage("LoginDialog.label.text.serverAddress");
    private static final String serverPortLabelText = messages.getMessage("LoginDialog.label.text.serverPort");
    private static final String usernameLabelText = messages.getMessage("LoginDialog.label.text.username");
    private static final String passwordLabelText = messages.getMessage("LoginDialog.label.text.password");
    private static final String exitButtonText = messages.getMessage("button.text.exit");

    private static final String expiredErrorTitle = messages.getMessage("LoginDialog.error.title.expired");
    /**
     * Public, so other classes can show the same expiry text.
     */
    public static final String expiredErrorText = messages.getMessage("LoginDialog.error.text.expired");

    public static final String helpLine1 = messages.getMessage("LoginDialog.label.text.help.1");
    public static final String helpLine2 = messages.getMessage("LoginDialog.label.text.help.2");
    public static final String helpLine3 = messages.getMessage("LoginDialog.label.text.help.3");
    public static final String helpUrl = messages.getMessage("LoginDialog.label.text.help.url");

    public static final String copyrightLine2 = messages.getMessage("LoginDialog.label.text.copyright.2");

    private static final String registerUrl = messages.getMessage("LoginDialog.label.text.register.url");
    private static final String registerLinkText = messages.getMessage("LoginDialog.label.text.register");
    private static final String registerPrompt1 = messages.getMessage("LoginDialog.label.text.register.prompt1");
    private static final String registerPrompt2 = messages.getMessage("LoginDialog.label.text.register.prompt2");

    /**
     * buttons
     */
    private JButton loginButton;
    private JButton cancelButton;
    private JButton exitButton;

    /**
     * username combo box
     */
    private JComboBox usernameCombo;

    /**
     * password field
     */
    private JPasswordField passwordField;

    /**
     * server address label
     */
    private JLabel addressLabel;

    /**
     * server address combo box
     */
    private JComboBox addressCombo;

    /**
     * server port label
     */
    private JLabel portLabel;

    /**
     * server port field
     */
    private JComboBox portCombo;

    /**
     * optional controls, shown with the down key in the password field.
     */
    private ButtonBar resizer;

    /**
     * user credential store
     */
    private CredentialStore credentials;

    /**
     * original password border
     */
    private Border passwordBorder;

    /**
     * eval mode flag
     */
    private boolean evalMode;

    /**
     * focuser to select all text
     * 
     */
    private FocusHandler focusHandler = new FocusHandler();

    /**
     * small font
     */
    private static final Font smallFont = new Font("Dialog", Font.PLAIN, 10);

    /**
     * header label font
     */
    private static final Font headingFont = new Font("Dialog", Font.BOLD, 12);

    /**
     * background image
     */
    private static final String backgroundImagePath = "/com/tortelix/viewer/images/login_screen.jpg";

    /**
     * cached help link button
     */
    private LinkButton registerLink;

    /**
     * header height
     */
    private static final int headerHeight = 76;

    /**
     * footer height
     */
    private static final int footerHeight = 16;

    /**
     * dimension for header
     */
    private static final Dimension headerSize = new Dimension(0, headerHeight);

    /**
     * dimension for footer
     */
    private static final Dimension footerSize = new Dimension(0, footerHeight);

    /**
     * Create the dialog for the given credential store.
     */
    public LoginDialog(CredentialStore credentials, boolean evalMode, boolean expired) {
        super();
        this.evalMode = evalMode;
        // Credentials must be set before buildLayout. The combo boxes read them once, when first
        // created, and a later setCredentials does not refill them.
        setCredentials(credentials);
        buildLayout();

        // show expired eval dialog
        if (expired && evalMode) {
            // Shown only when both flags are set. It comes after layout so the dialog has its
            // final size as the parent.
            JOptionPane.showMessageDialog(this, expiredErrorText, expiredErrorTitle, JOptionPane.ERROR_MESSAGE);
        }
        getUsernameCombo().requestFocus();
    }

    /**
     * add listener to login button
     * 
     * @param listener
     *            ActionListener
     */
    public void addLoginListener(ActionListener listener) {
        // The dialog does not handle logging in itself; callers attach the action here and then
        // read getLoginRequest and getServerEndpoint.
        this.getLoginButton().addActionListener(listener);
    }

    /**
     * add listener to cancel button
     * 
     * @param listener
     *            ActionListener
     */
    public void addCancelListener(ActionListener listener) {
        // Callers decide what the cancel action does; the button text changes with eval mode.
        this.getCancelButton().addActionListener(listener);
    }

    /**
     * Build the GUI
     */
    private void buildLayout() {
        // With closing disabled and no decorations, the only way out is the exit button or Escape.
        // Both go through confirmExit.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.setResizable(false);
        this.setUndecorated(true);

        // background image
        JPanel backgroundPanel = createBackground(backgroundImagePath);
        this.getContentPane().add(backgroundPanel);
        backgroundPanel.setLayout(new BorderLayout());

        // form panel
        JPanel formPanel = new JPanel();
        buildFormFields(formPanel);
        formPanel.setOpaque(false);
        // Fixes the form area at 580 by 500 pixels. Its opacity is off so the background image
        // shows through.
        formPanel.setPreferredSize(new Dimension(580, 500));
        backgroundPanel.add(formPanel, BorderLayout.CENTER);

        // copyright
        backgroundPanel.add(createCopyrightPanel(), BorderLayout.SOUTH);

        // pack must run before centring, so setLocationRelativeTo uses the final size. A null
        // argument centres on the screen.
        pack();
        this.setLocationRelativeTo(null);
    }

    /**
     * Create the copyright panel
     * 
     * @return JPanel copyright panel
     */
    private JPanel createCopyrightPanel() {
        // Columns are a 20dlu left margin, the text column and a 10dlu right margin. Rows are a
        // 2dlu gap, the two text lines and a 10dlu bottom gap.
        FormLayout layout = new FormLayout("20dlu, pref:grow, 10dlu", "2dlu, pref, pref, 10dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        // version info
        builder.addLabel(messages.getMessage("LoginDialog.label.text.copyright.1",
                FeatureFlags.getVersion(this.getClass())), cc.rc(2, 2));

        // copyright line 2
        builder.add(this.createLabel(copyrightLine2, smallFont), cc.rc(3, 2));

        JPanel copyrightPanel = builder.getPanel();
        copyrightPanel.setOpaque(false);

        return copyrightPanel;
    }

    /**
     * Build the form fields
     * 
     */
    private void buildFormFields(JPanel panel) {

        // The 11 columns and 21 rows are addressed by number below. Column 2 holds the labels,
        // columns 4 to 6 the fields, column 8 the resizer and column 10 the help panel. Changing
        // either spec shifts every placement.
        FormLayout layout = new FormLayout(
                "20dlu, pref, 3dlu, fill:pref:grow, 6dlu, fill:pref:grow, pref, 10dlu, 4dlu, pref:grow, 10dlu",
                "10dlu, 83dlu, 20dlu, 40dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 4dlu, pref, pref, pref, pref, pref, pref, 4dlu");

        // taller advertisement row for these modes
        if (FeatureFlags.getScreenMode() == FeatureFlags.ScreenMode.TALL ||
            FeatureFlags.isTallLayout()) {
            // Row 4 grows from 40dlu to 48dlu, moving everything from row 5 down.
            layout.setRowSpec(4, RowSpec.decode("48dlu"));
        }

        PanelBuilder builder = new PanelBuilder(layout, panel);

        CellConstraints cc = new CellConstraints();

        // advertisement panel
        ClientAlert alert = this.getAlert();
        if (alert != null) {
            // The casts through Object let this check and cast compile even when the compiler sees
            // the two types as unrelated. Alerts of any other type add nothing.
            if ((Object) alert instanceof NCMCClientAlert) {
                // Starts at row 1, column 1 and spans 2 rows and 10 columns, above the form rows
                // that begin at row 5.
                builder.add(new MissingChildAlertPanel((NCMCClientAlert) (Object) getAlert()), cc.rchw(1, 1, 2, 10));
            } else if (alert instanceof MarketingMessageClientAlert) {
                builder.add(new AlertImagePanel(getAlert()), cc.rchw(1, 1, 2, 10));
            }
        }

        // username
        builder.add(createBoldLabel(usernameLabelText),
                cc.rchw(5, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.RIGHT));
        // Spans columns 4 to 6, so the field covers both growing columns and the 6dlu gap between
        // them.
        builder.add(this.getUsernameCombo(), cc.rcw(5, 4, 3));

        // password
        builder.add(createBoldLabel(passwordLabelText),
                cc.rchw(7, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.RIGHT));
        builder.add(this.getPasswordField(), cc.rcw(7, 4, 3));

        // resizer
        builder.add(this.getResizer(), cc.rc(7, 8));

        // server address
        builder.add(this.getAddressLabel(), cc.rchw(9, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.RIGHT));
        // The address and port rows are registered as collapsible in their getters, so they start
        // hidden.
        builder.add(this.getAddressCombo(), cc.rcw(9, 4, 3));

        // server port
        builder.add(this.getPortLabel(), cc.rchw(11, 2, 1, 1, CellConstraints.DEFAULT, CellConstraints.RIGHT));
        // Row 11 is the last collapsible row. Expanding the resizer repacks the dialog to make
        // room for it.
        builder.add(this.getPortCombo(), cc.rcw(11, 4, 3));

        // login button
        builder.add(this.getLoginButton(), cc.rc(13, 4));

        // exit button
        builder.add(this.getExitButton(), cc.rc(13, 6));

        // cancel button
        builder.add(this.getCancelButton(), cc.rcw(15, 4, 3));

        // help panel
        builder.add(this.createHelpPanel(), cc.rchw(5, 10, 17, 1));

        // This must run after every collapsible above is added so they all start hidden. Expanding
        // is done from the password field.
        this.getResizer().collapse();
    }

    /**
     * Return the client alert to show on the login screen.
     * 
     * @return ClientAlert the alert, or null
     */
    private ClientAlert getAlert() {
        // May return null, in which case the advertisement area stays empty.
        return AlertStorage.loadAlert();
    }

    /**
     * Create the help panel.
     * 
     * @return JPanel help panel
     */
    private JPanel createHelpPanel() {
        // The 20dlu third row holds the help link at its top, leaving space before the register
        // prompts.
        FormLayout layout = new FormLayout("pref", "pref, pref, 20dlu, pref, pref, pref, pref, pref");

        PanelBuilder builder = new PanelBuilder(layout);

        CellConstraints cc = new CellConstraints();

        // help prompt line 1
        builder.addLabel(helpLine1, cc.rc(1, 1));

        // help prompt line 2
        builder.addLabel(helpLine2, cc.rc(2, 1));

        // help link line
        builder.add(this.getRegisterLink(helpLine3, helpUrl),
                cc.rchw(3, 1, 1, 1, CellConstraints.TOP, CellConstraints.LEFT));

        // register line 1
        builder.addLabel(registerPrompt1, cc.rc(4, 1));

        // register line 2
        builder.addLabel(registerPrompt2, cc.rc(5, 1));

        // register line
        builder.add(this.createLink(registerLinkText, registerUrl),
                cc.rchw(6, 1, 1, 1, CellConstraints.DEFAULT, CellConstraints.LEFT));

        JPanel helpPanel = builder.getPanel();
        helpPanel.setOpaque(false);

        return helpPanel;
    }

    /**
     * Create a link button.
     */
    private LinkButton createLink(String text, final String url, String color, String sizes) {
        LinkButton button = new LinkButton(text, color, sizes);

        // Links are not focusable, so keyboard focus moves only among the fields and buttons.
        button.setFocusable(false);

        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clicking opens the URL given at creation.
                BrowserLauncher.open(url);
            }
        });

        return button;
    }

    /**
     * Create a link button with default formatting.
     */
    private LinkButton createLink(String text, final String url) {
        // Defaults to white text with an empty sizes value.
        return createLink(text, url, "white", "");
    }

    /**
     * Return the cached link button, creating it on first use.
     * 
     * @param text
     *            String
     * @param url
     *            String
     * @return JComponent the link button.
     */
    private JComponent getRegisterLink(String text, final String url) {
        // Cached after the first call. Later calls return that button and ignore the text and URL
        // passed.
        if (registerLink == null) {
            registerLink = this.createLink(text, url);
        }

        return registerLink;
    }

    private JLabel createLabel(String text, Font font) {
        JLabel label = new JLabel(text);
        label.setFont(font);
        return label;
    }

    private JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(headingFont);
        return label;
    }

    /**
     * create a background panel
     * 
     * @param path
     *            String path to the background image
     * @return JPanel image panel
     */
    private JPanel createBackground(String path) {
        return new ImagePanel(path);
    }

    /**
     * Return the exit button.
     * 
     * @return JButton the exit button.
     */
    private JButton getExitButton() {
        // Exit asks for confirmation first; see confirmExit.
        if (exitButton == null) {
            exitButton = new JButton(exitButtonText);
            exitButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    confirmExit();
                }

            });

            exitButton.addKeyListener(new KeyAdapter() {

                public void keyReleased(KeyEvent e) {
                    // Enter on the focused button clicks it. This fires on key release, while the
                    // login button reacts on key press.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        ((JButton) e.getSource()).doClick();
                    }
                }

            });
        }

        return exitButton;
    }

    /**
     * Return the resizer button bar.
     * 
     * @return ButtonBar resizer button bar.
     */
    private ButtonBar getResizer() {
        if (resizer == null) {
            // Expanding or collapsing repacks the dialog, so its height grows or shrinks with the
            // shown rows.
            resizer = new ButtonBar(new CollapsibleListener() {

                /** pack the window */
                public void expanded() {
                    LoginDialog.this.pack();
                }

                /** pack the window */
                public void collapsed() {
                    LoginDialog.this.pack();
                }

                public void toggled(boolean collapsed) {
                }
            });
        }

        return resizer;
    }

    /**
     * Get the size of the header image.
     * 
     * @return java.awt.Dimension size of the header.
     */
    protected Dimension getHeaderSize() {
        // 76 pixels high; the width of 0 leaves the horizontal size to the layout.
        return headerSize;
    }

    /**
     * Get the size of the footer image.
     * 
     * @return java.awt.Dimension size of the footer.
     */
    protected Dimension getFooterSize() {
        // 16 pixels high; the width of 0 leaves the horizontal size to the layout.
        return footerSize;
    }

    /**
     * Return the API server port combo-box.
     * 
     * @return JComboBox server port combo-box.
     */
    private JComboBox getPortCombo() {
        if (portCombo == null) {
            // Items are the stored ports as Integer values, in the same order as the hosts in the
            // address combo.
            portCombo = new JComboBox(this.getCredentials() != null ? this.getCredentials().getEntryPorts() : null);

            portCombo.setEditable(true);
            portCombo.addFocusListener(focusHandler);

            // set as cell editor
            portCombo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);

            // auto-hide
            portCombo.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Closes the list as soon as a value is picked or typed.
                    portCombo.hidePopup();
                }
            });

            // Hidden and shown together with the address row by the resizer.
            this.getResizer().addCollapsible(portCombo);
        }

        return portCombo;
    }

    /**
     * Return the label for the port combo-box.
     * 
     * @return JLabel port label
     */
    private JLabel getPortLabel() {
        if (portLabel == null) {
            portLabel = this.createBoldLabel(serverPortLabelText);
            this.getResizer().addCollapsible(portLabel);
        }

        return portLabel;
    }

    /**
     * Return the API server address combo box.
     * 
     * @return JComboBox the server address
     */
    private JComboBox getAddressCombo() {
        if (addressCombo == null) {
            // Items are the stored host names. The port is linked by lookup in the listener below,
            // not by list index.
            addressCombo = new JComboBox(this.getCredentials() != null ? this.getCredentials().getEntryNames() : null);

            addressCombo.setEditable(true);

            addressCombo.addActionListener(new ActionListener() {

                /** update the server port */
                public void actionPerformed(ActionEvent e) {
                    // Picking or typing a host sets the port to that of the first stored entry
                    // with the same host, ignoring case.
                    String server = (String) ((JComboBox) e.getSource()).getSelectedItem();

                    // try to find server to automatically update port
                    ServerAddress selectedServer = findServer(server);

                    // With no stored match, the port comes from ServerAddress built from the host
                    // text alone; see findServer.
                    getPortCombo().setSelectedItem(selectedServer.getPort());

                    // hide popup now that we've made the selection
                    addressCombo.hidePopup();
                }

            });

            // set as cell editor
            addressCombo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);

            // focus automatically selects all text
            this.addressCombo.getEditor().getEditorComponent().addFocusListener(focusHandler);

            this.getResizer().addCollapsible(addressCombo);
        }

        return addressCombo;
    }

    /**
     * Use the current collection of ServerAddress to attempt to find ServerAddress.
     * 
     * @return ServerAddress
     */
    protected ServerAddress findServer(String address) {
        // Starts from an address built from the text alone. The first stored entry for the host
        // replaces it when one exists.
        ServerAddress selectedServer = new ServerAddress(address);
        List<ServerAddress> addressList = credentials.findEntries(address);

        if (addressList != null && addressList.size() > 0) {
            selectedServer = addressList.get(0);
        }

        return selectedServer;
    }

    /**
     * Return the label for the server address combo box.
     * 
     * @return JLabel
     */
    private JLabel getAddressLabel() {
        if (addressLabel == null) {
            addressLabel = this.createBoldLabel(serverAddressLabelText);
            this.getResizer().addCollapsible(addressLabel);
        }

        return addressLabel;
    }

    /**
     * Return the username combo box.
     * 
     * @return JComboBox username combo.
     */
    private JComboBox getUsernameCombo() {
        if (usernameCombo == null) {
            // Items are the stored usernames, in the order the logins were added.
            usernameCombo = new JComboBox(this.getCredentials() != null ? this.getCredentials().getUsernames() : null);

            // set as cell editor
            usernameCombo.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);

            // Editable so a name not in the history can be typed.
            usernameCombo.setEditable(true);

            // focus automatically selects all text
            this.usernameCombo.getEditor().getEditorComponent().addFocusListener(focusHandler);

        }

        return usernameCombo;
    }

    /**
     * Select all text in the specified text component.
     */
    protected void selectAllText(JTextComponent source) {
        source.selectAll();
    }

    /**
     * Return the password field.
     * 
     * @return JPasswordField password field.
     */
    private JPasswordField getPasswordField() {
        if (passwordField == null) {
            passwordField = new JPasswordField();

            // The original border is captured once, at creation, before any highlight.
            // setPasswordHighlight(false) restores it.
            this.passwordBorder = passwordField.getBorder();

            // focus automatically selects all text
            passwordField.addFocusListener(focusHandler);

            passwordField.addKeyListener(new KeyAdapter() {

                // Enter logs in and Escape goes to the exit confirmation. Down or Right shows the
                // server rows, and Up or Left hides them.
                public void keyPressed(KeyEvent e) {
                    super.keyPressed(e);

                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        getLoginButton().doClick();
                    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        getExitButton().doClick();
                    } else if (e.getKeyCode() == KeyEvent.VK_DOWN ||
                               e.getKeyCode() == KeyEvent.VK_RIGHT) {
                        getResizer().expand();
                    } else if (e.getKeyCode() == KeyEvent.VK_UP ||
                               e.getKeyCode() == KeyEvent.VK_LEFT) {
                        getResizer().collapse();
                    }
                }
            });
        }

        return passwordField;
    }

    /*
     * focus handler that selects all text
     */
    class FocusHandler implements FocusListener {

        /** select all text */
        public void focusGained(FocusEvent e) {
            // Focus events from anything other than a text component are ignored.
            if (e.getSource() instanceof JTextComponent) {
                selectAllText((JTextComponent) e.getSource());
            }
        }

        public void focusLost(FocusEvent e) {

        }

    }

    /**
     * Return the login button.
     * 
     * @return JButton login button.
     */
    private JButton getLoginButton() {
        if (loginButton == null) {
            loginButton = new JButton(loginButtonText);

            loginButton.addKeyListener(new KeyAdapter() {

                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        ((JButton) e.getSource()).doClick();
                    }
                }

            });
        }

        return loginButton;
    }

    /**
     * Return the cancel button.
     * 
     * @return JButton the cancel button.
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            // The button text depends on the eval flag passed to the constructor.
            cancelButton = new JButton(evalMode ? evalModeText : fieldModeText);

            cancelButton.addKeyListener(new KeyAdapter() {

                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        ((JButton) e.getSource()).doClick();
                    }
                }

            });

        }

        return cancelButton;
    }

    /**
     * Return the store of user credentials.
     * 
     * @return CredentialStore instance.
     */
    public CredentialStore getCredentials() {
        return credentials;
    }

    /**
     * Set the store of user credentials.
     * 
     * @param credentials
     *            CredentialStore instance.
     */
    public void setCredentials(CredentialStore credentials) {
        this.credentials = credentials;
    }

    /**
     * Set whether to highlight the password field.
     * 
     * @param isError
     *            Set to true for error highlighting, false otherwise.
     */
    protected void setPasswordHighlight(boolean isError) {
        if (isError) {
            // Error highlighting is a 2 pixel red line border.
            getPasswordField().setBorder(new LineBorder(Color.red, 2));
        } else {
            getPasswordField().setBorder(this.passwordBorder);
        }
    }

    /**
     * Return the selected server endpoint.
     * 
     * @return ServerAddress server address entry
     */
    public ServerAddress getServerEndpoint() {
        // Returns null unless both an address and a port are selected.
        ServerAddress result = null;

        // get server address
        String serverAddress = (String) this.getAddressCombo().getModel().getSelectedItem();

        // get server port; a typed port arrives as text
        Object portItem = this.getPortCombo().getModel().getSelectedItem();
        Integer serverPort = portItem instanceof String ? Integer.valueOf(((String) portItem).trim())
                : (Integer) portItem;

        if (serverAddress != null && serverPort != null) {
            result = new ServerAddress(serverAddress, serverPort.intValue());
        }

        return result;
    }

    /**
     * Return the login request corresponding to the user inputs.
     * 
     * @return LoginRequest login request data.
     */
    public LoginRequest getLoginRequest() {
        LoginRequest request = null;
        String username = (String) this.getUsernameCombo().getModel().getSelectedItem();

        String password = new String(getPasswordField().getPassword());

        // Returns null when the username is null or the password is empty. An empty username still
        // passes.
        if (username != null && password.length() > 0) {
            request = new LoginRequest(username, password);
        }

        return request;
    }

    /**
     * open modal dialog with the specified error message.
     * 
     * @param message
     *            String message to show
     */
    public void showError(String message) {
        // In offline mode, the given message is replaced with the eval connection text. The title
        // is always the connection-error text.
        if (Controller.isOfflineMode()) {
            message = evalConnectionErrorText;
        }
        JOptionPane.showMessageDialog(this, message, connectionErrorText, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show an error message dialog.
     * 
     * @param message
     *            String message
     * @param title
     *            String title
     */
    public void showMessage(String message, String title) {
        // Always uses the error icon, whatever the title.
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Confirm exit action via a modal option dialog.
     */
    private void confirmExit() {
        // A null parent centres the question on the screen rather than over the dialog.
        int option = JOptionPane.showConfirmDialog(null, confirmExitText, confirmExitTitle, JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            // Ends the whole JVM with status 0; declining leaves the dialog open.
            System.exit(0);
        }
    }

    /**
     * Panel class for prominently displaying advertisements on the login screen.
     * 
     */
    public class AlertImagePanel extends JPanel {

        /**
         * Construct an advertisement panel with the specified ClientAlert instance.
         * 
         * @param alert
         *            ClientAlert instance.
         */
        public AlertImagePanel(ClientAlert alert) {
            setLayout(new BorderLayout());
            // The label fills the panel through BorderLayout's centre.
            JLabel label = new JLabel(new ImageIcon(alert.getImage()));
            add(label);
        }
    }
}
