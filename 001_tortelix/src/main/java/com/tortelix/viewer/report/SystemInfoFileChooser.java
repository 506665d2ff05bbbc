/*
 * A JFileChooser with a ReportSpecificationPanel attached as its accessory, built over the given
 * FlagSet; getAccessoryOptions returns the panel's options.
 */
package com.tortelix.viewer.report;

import com.tortelix.viewer.model.FlagSet;

import java.io.File;

import javax.swing.JFileChooser;

public class SystemInfoFileChooser extends JFileChooser
{
   private ReportSpecificationPanel accessory = null;

   public SystemInfoFileChooser( File file, FlagSet options )
   {
      super( file );
      
      // Sets dry-run on the caller's own FlagSet object before the panel is built on it.
      options.setDryRun( true );
      accessory = new ReportSpecificationPanel( options, true );
      setAccessory( accessory );
   }


   public FlagSet getAccessoryOptions()
   {
      return accessory.getOptions();
   }

   public File getChosenFile()
   {
      return getSelectedFile();
   }

}
