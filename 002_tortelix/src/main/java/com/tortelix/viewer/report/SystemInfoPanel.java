/*
 * Shows read-only computer, network and environment details from a SessionState in a form with
 * three separated sections. The constructor stores the state, lays out labels and text fields with
 * a JGoodies FormLayout through a PanelBuilder, and then fills the fields. Each text field is
 * created lazily by its getter and cached, so the layout code and fillFields work on the same
 * instances.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.resources.Messages;

public class SystemInfoPanel extends JPanel {
	/**
	 * Loaded once at class initialization, and all the label texts below are read from it at that
	 * time.
	 */
	private static Messages resources = ResourcesSingleton.getResources(
			"com.tortelix.viewer.resources.clientViewer", true);

	private final static String homeDirectoryLabelText = resources.getMessage("SystemInfoPanel.label.text.homeDirectory");
	private final static String userLabelText = resources.getMessage("SystemInfoPanel.label.text.user");
	private final static String javaVersionLabelText = resources.getMessage("SystemInfoPanel.label.text.javaVersion");
	private final static String environmentInfoLabelText = resources.getMessage("SystemInfoPanel.label.text.info.environment");
	private final static String macAddressLabelText = resources.getMessage("SystemInfoPanel.label.text.macAddress");
	private final static String ipAddressLabelText = resources.getMessage("SystemInfoPanel.label.text.ipAddress");
	private final static String networkInfoLabelText = resources.getMessage("SystemInfoPanel.label.text.info.network");
	private final static String architectureLabelText = resources.getMessage("SystemInfoPanel.label.text.architecture");
	private final static String osVersionLabelText = resources.getMessage("SystemInfoPanel.label.text.os.version");
	private final static String osLabelText = resources.getMessage("SystemInfoPanel.label.text.os");
	private final static String computerNameLabelText = resources.getMessage("SystemInfoPanel.label.text.computer.name");
	private final static String computerInfoLabelText = resources.getMessage("SystemInfoPanel.label.text.computer.info");
	private com.tortelix.viewer.model.SessionState systemInfo;
	private JTextField computerNameField;
	private JTextField javaVersionField;
	private JTextField macAddressField;
	private JTextField ipAddressField;
	private JTextField osVersionField;
	private JTextField osField;
	private JTextField userField;
	private JTextField homeDirectoryField;
	private JTextField architectureField;
	
    
    public SystemInfoPanel(com.tortelix.viewer.model.SessionState systemInfo) {
		super();
		setSystemInfo(systemInfo);
        // Columns alternate 2dlu gaps with content, with right-aligned labels in columns 2, 6 and
        // 10 and growing fields in 4 and 8. Content sits only on the even rows 2 to 22. Rows 9 and
        // 15 add a 6dlu gap before the network and environment separators, and rows 3, 11 and 17
        // add a 4dlu gap after each separator.
        FormLayout layout = new FormLayout("2dlu, right:pref, 2dlu, pref:grow, 2dlu, right:pref, 2dlu, pref:grow, 2dlu, right:pref, 2dlu",     // cols
        "2dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu, pref, 6dlu, pref, 4dlu, pref, 2dlu, pref, 6dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu");   // rows
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        // This separator spans columns 1 to 10, while the two later separators stop at column 8.
        builder.addSeparator(computerInfoLabelText, cc.xyw(1, 2, 10));
        builder.add(new JLabel(computerNameLabelText), cc.xy(2, 4));
        // Spanning five columns from column 4 lets one field stretch over both growing columns and
        // the middle label column, whereas the OS row below splits that width into two fields with
        // a label in column 6.
        builder.add(getComputerNameField(), cc.xyw(4, 4, 5));
        builder.add(new JLabel(osLabelText), cc.xy(2, 6));
        builder.add(getOsField(), cc.xy(4, 6));
        builder.add(new JLabel(osVersionLabelText), cc.xy(6, 6));
        builder.add(getOsVersionField(), cc.xy(8, 6));
        builder.add(new JLabel(architectureLabelText), cc.xy(2, 8));
        builder.add(getArchitectureField(), cc.xy(4, 8));

        builder.addSeparator(networkInfoLabelText, cc.xyw(1, 10, 8));
        builder.add(new JLabel(ipAddressLabelText), cc.xy(2, 12));
        builder.add(getIpAddressField(), cc.xyw(4, 12, 5));
        builder.add(new JLabel(macAddressLabelText), cc.xy(2, 14));
        builder.add(getMacAddressField(), cc.xyw(4, 14, 5));
 
        builder.addSeparator(environmentInfoLabelText, cc.xyw(1, 16, 8));
        builder.add(new JLabel(javaVersionLabelText), cc.xy(2, 18));
        builder.add(getJavaVersionField(), cc.xyw(4, 18, 5));
        builder.add(new JLabel(userLabelText), cc.xy(2, 20));
        builder.add(getUserField(), cc.xyw(4, 20, 5));
        builder.add(new JLabel(homeDirectoryLabelText), cc.xy(2, 22));
        builder.add(getHomeDirectoryField(), cc.xyw(4, 22, 5));
        // The whole form is nested as a single child of this panel, which keeps JPanel's default
        // FlowLayout and shows the form at its preferred size.
        add(builder.getPanel());
        // This must follow setSystemInfo at the top of the constructor, because it reads every
        // value through getSystemInfo; it is the only place the fields are filled.
        fillFields();
	}

	/**
	 * Every field getter follows this pattern: it creates the field once, makes it read-only so
	 * the shown values cannot be edited, and returns the cached instance on later calls.
	 */
	private JTextField getArchitectureField() {
		if (architectureField==null) {
			architectureField = new JTextField();
			architectureField.setEditable(false);
		}
		return architectureField;
	}

	private JTextField getUserField() {
		if (userField==null) {
			userField = new JTextField();
			userField.setEditable(false);
		}
		return userField;
	}

	private JTextField getHomeDirectoryField() {
		if (homeDirectoryField==null) {
			homeDirectoryField = new JTextField();
			homeDirectoryField.setEditable(false);
		}
		return homeDirectoryField;
	}

	/**
	 * A null state, or a null OS, network or environment part of it, raises a NullPointerException
	 * here, while a null string only leaves its field empty, because JTextField.setText treats
	 * null like an empty string.
	 */
	private void fillFields() {
		getComputerNameField().setText(getSystemInfo().getOsInfo().getHostname());
		getOsField().setText(getSystemInfo().getOsInfo().getOsName());
		getOsVersionField().setText(getSystemInfo().getOsInfo().getOsVersion());
		getArchitectureField().setText(getSystemInfo().getOsInfo().getOsArch());
		getIpAddressField().setText(getSystemInfo().getNetworkInfo().getAddress());
		getMacAddressField().setText(getSystemInfo().getNetworkInfo().getMacAddress());
		getJavaVersionField().setText(getSystemInfo().getEnvironmentInfo().getJavaVersion());
		getUserField().setText(getSystemInfo().getEnvironmentInfo().getUserName());
		getHomeDirectoryField().setText(getSystemInfo().getEnvironmentInfo().getUserHome());
	}

	private JTextField getOsVersionField() {
		if (osVersionField==null) {
			osVersionField = new JTextField();
			osVersionField.setEditable(false);
		}
		return osVersionField;
	}

	private JTextField getOsField() {
		if (osField==null) {
			osField = new JTextField();
			osField.setEditable(false);
		}
		return osField;
	}

	private JTextField getIpAddressField() {
		if (ipAddressField==null) {
			ipAddressField = new JTextField();
			ipAddressField.setEditable(false);
		}
		return ipAddressField;
	}

	private JTextField getMacAddressField() {
		if (macAddressField==null) {
			macAddressField = new JTextField();
			macAddressField.setEditable(false);
		}
		return macAddressField;
	}

	private JTextField getJavaVersionField() {
		if (javaVersionField==null) {
			javaVersionField = new JTextField();
			javaVersionField.setEditable(false);
		}
		return javaVersionField;
	}

	private JTextField getComputerNameField() {
		if (computerNameField==null) {
			computerNameField = new JTextField();
			computerNameField.setEditable(false);
		}
		return computerNameField;
	}

	/**
	 * @return the systemInfo
	 */
	public com.tortelix.viewer.model.SessionState getSystemInfo() {
		return systemInfo;
	}

	/**
	 * @param systemInfo the systemInfo to set
	 */
	public void setSystemInfo(com.tortelix.viewer.model.SessionState systemInfo) {
		// Only the reference is replaced, so the fields keep the values copied in by the
		// constructor.
		this.systemInfo = systemInfo;
	}
	
	/**
	 * Standalone preview that shows the panel in a dialog with a new SessionState after
	 * resetDefaults, and disposes the dialog when it is closed.
	 */
	public static void main(String[] args) {
		JDialog dialog = new JDialog();
		com.tortelix.viewer.model.SessionState systemInfo = new com.tortelix.viewer.model.SessionState();
		systemInfo.resetDefaults();
		dialog.getContentPane().add(new SystemInfoPanel(systemInfo));
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setVisible(true);
	}

}
