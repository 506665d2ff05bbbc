/*
 * A read-only Swing panel showing the OS, network and environment values of a SessionState. The
 * constructor stores the state, lays out labels and lazily created text fields on a JGoodies
 * FormLayout, then copies the values into the fields once. Each field getter creates its field on
 * first call as non-editable and returns the same instance afterwards. This lets the layout code
 * and populateFields share the fields in either order. main shows the panel with default values in
 * a standalone dialog.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.model.SessionState;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.resources.Messages;

public class SystemInfoPanel extends JPanel
{
   /**
    * The bundle is loaded when the class is loaded, and all label texts below are looked up once
    * at that point.
    */
   static private Messages messages = ResourceLoader.load( "com.tortelix.viewer.resources.clientViewer", true );

   static private final String homeDirectoryLabel = messages.getMessage( "SystemInfoPanel.label.text.homeDirectory" );

   static private final String userLabel = messages.getMessage( "SystemInfoPanel.label.text.user" );

   static private final String javaVersionLabel = messages.getMessage( "SystemInfoPanel.label.text.javaVersion" );

   static private final String infoEnvironmentLabel = messages.getMessage( "SystemInfoPanel.label.text.info.environment" );

   static private final String macAddressLabel = messages.getMessage( "SystemInfoPanel.label.text.macAddress" );

   static private final String ipAddressLabel = messages.getMessage( "SystemInfoPanel.label.text.ipAddress" );

   static private final String infoNetworkLabel = messages.getMessage( "SystemInfoPanel.label.text.info.network" );

   static private final String architectureLabel = messages.getMessage( "SystemInfoPanel.label.text.architecture" );

   static private final String osVersionLabel = messages.getMessage( "SystemInfoPanel.label.text.os.version" );

   static private final String osLabel = messages.getMessage( "SystemInfoPanel.label.text.os" );

   static private final String computerNameLabel = messages.getMessage( "SystemInfoPanel.label.text.computer.name" );

   static private final String computerInfoLabel = messages.getMessage( "SystemInfoPanel.label.text.computer.info" );

   private SessionState systemInfo;

   private JTextField computerNameField;

   private JTextField javaVersionField;

   private JTextField macAddressField;

   private JTextField ipAddressField;

   private JTextField osVersionField;

   private JTextField osField;

   private JTextField userField;

   private JTextField architectureField;

   private JTextField homeDirectoryField;

   public SystemInfoPanel( final SessionState systemInfo )
   {
      super();

      setSystemInfo( systemInfo );

      // There are 11 columns and 23 rows; the odd-numbered ones are dlu gaps and the even-numbered
      // ones hold content. For example, cc.xyw(4, 4, 5) spans columns 4 through 8, so the field
      // covers both value columns and the label column between them.
      FormLayout layout = new FormLayout(
            "2dlu, right:pref, 2dlu, pref:grow, 2dlu, right:pref, 2dlu, pref:grow, 2dlu, right:pref, 2dlu", // Columns
            "2dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu, pref, 6dlu, pref, 4dlu, pref, 2dlu, pref, 6dlu, pref, 4dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu" ); // Rows

      PanelBuilder builder = new PanelBuilder( layout );
      CellConstraints cc = new CellConstraints();

      // This separator spans columns 1 to 10, while the two later separators span columns 1 to 8.
      builder.addSeparator( computerInfoLabel, cc.xyw( 1, 2, 10 ) );
      builder.add( new JLabel( computerNameLabel ), cc.xy( 2, 4 ) );
      builder.add( getComputerNameField(), cc.xyw( 4, 4, 5 ) );
      builder.add( new JLabel( osLabel ), cc.xy( 2, 6 ) );
      builder.add( getOsField(), cc.xy( 4, 6 ) );
      builder.add( new JLabel( osVersionLabel ), cc.xy( 6, 6 ) );
      builder.add( getOsVersionField(), cc.xy( 8, 6 ) );
      builder.add( new JLabel( architectureLabel ), cc.xy( 2, 8 ) );
      builder.add( getArchitectureField(), cc.xy( 4, 8 ) );

      builder.addSeparator( infoNetworkLabel, cc.xyw( 1, 10, 8 ) );
      builder.add( new JLabel( ipAddressLabel ), cc.xy( 2, 12 ) );
      builder.add( getIpAddressField(), cc.xyw( 4, 12, 5 ) );
      builder.add( new JLabel( macAddressLabel ), cc.xy( 2, 14 ) );
      builder.add( getMacAddressField(), cc.xyw( 4, 14, 5 ) );

      builder.addSeparator( infoEnvironmentLabel, cc.xyw( 1, 16, 8 ) );
      builder.add( new JLabel( javaVersionLabel ), cc.xy( 2, 18 ) );
      builder.add( getJavaVersionField(), cc.xyw( 4, 18, 5 ) );
      builder.add( new JLabel( userLabel ), cc.xy( 2, 20 ) );
      builder.add( getUserField(), cc.xyw( 4, 20, 5 ) );
      builder.add( new JLabel( homeDirectoryLabel ), cc.xy( 2, 22 ) );
      builder.add( getHomeDirectoryField(), cc.xyw( 4, 22, 5 ) );

      // The built form is nested inside this panel rather than replacing its layout.
      this.add( builder.getPanel() );
      
      // Must run after layout; the getters return the same fields the builder placed, so the text
      // lands in the visible components.
      populateFields();
   }

   /**
    * Lazily created on first call and made non-editable, because the panel only displays values.
    */
   private JTextField getArchitectureField()
   {
      if ( architectureField == null )
      {
         architectureField = new JTextField();
         architectureField.setEditable( false );
      }
      return architectureField;
   }

   private JTextField getUserField()
   {
      if ( userField == null )
      {
         userField = new JTextField();
         userField.setEditable( false );
      }
      return userField;
   }

   private JTextField getHomeDirectoryField()
   {
      if ( homeDirectoryField == null )
      {
         homeDirectoryField = new JTextField();
         homeDirectoryField.setEditable( false );
      }
      return homeDirectoryField;
   }

   /**
    * Scan settings supply host and OS values, view settings supply address and MAC, and system
    * info supplies Java version, user and home. All three parts must be non-null.
    */
   private void populateFields()
   {
      getComputerNameField().setText( getSystemInfo().getScanSettings().getHostname() );
      getOsField().setText( getSystemInfo().getScanSettings().getOsName() );
      getOsVersionField().setText( getSystemInfo().getScanSettings().getOsVersion() );
      getArchitectureField().setText( getSystemInfo().getScanSettings().getOsArch() );
      
      getIpAddressField().setText( getSystemInfo().getViewSettings().getAddress() );
      getMacAddressField().setText( getSystemInfo().getViewSettings().getMacAddress() );
      
      getJavaVersionField().setText( getSystemInfo().getSystemInfo().getJavaVersion() );
      getUserField().setText( getSystemInfo().getSystemInfo().getUserName() );
      getHomeDirectoryField().setText( getSystemInfo().getSystemInfo().getUserHome() );
   }

   private JTextField getOsVersionField()
   {
      if ( osVersionField == null )
      {
         osVersionField = new JTextField();
         osVersionField.setEditable( false );
      }
      return osVersionField;
   }

   private JTextField getOsField()
   {
      if ( osField == null )
      {
         osField = new JTextField();
         osField.setEditable( false );
      }
      return osField;
   }

   private JTextField getIpAddressField()
   {
      if ( ipAddressField == null )
      {
         ipAddressField = new JTextField();
         ipAddressField.setEditable( false );
      }
      return ipAddressField;
   }

   private JTextField getMacAddressField()
   {
      if ( macAddressField == null )
      {
         macAddressField = new JTextField();
         macAddressField.setEditable( false );
      }
      return macAddressField;
   }

   private JTextField getJavaVersionField()
   {
      if ( javaVersionField == null )
      {
         javaVersionField = new JTextField();
         javaVersionField.setEditable( false );
      }
      return javaVersionField;
   }

   private JTextField getComputerNameField()
   {
      if ( computerNameField == null )
      {
         computerNameField = new JTextField();
         computerNameField.setEditable( false );
      }
      return computerNameField;
   }

   public SessionState getSystemInfo()
   {
      return systemInfo;
   }

   /**
    * Replacing the state after construction does not refresh the fields, because only the
    * constructor calls populateFields.
    */
   public void setSystemInfo( SessionState systemInfo )
   {
      this.systemInfo = systemInfo;
   }

   public static void main( String[] args )
   {
      JDialog dialog = new JDialog();
      
      final SessionState systemInfo = new SessionState();
      // Filled with default values so every field has something to show in this standalone dialog.
      systemInfo.resetDefaults();
      
      dialog.getContentPane().add( new SystemInfoPanel( systemInfo ) );
      
      dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
      
      dialog.pack();
      dialog.setVisible( true );
   }
}
