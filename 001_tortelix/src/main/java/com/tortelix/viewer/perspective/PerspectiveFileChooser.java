/*
 * Save dialog for perspective files that adds an accessory panel holding a name field and a
 * description area. The constructor installs an extension-based file filter and a single edit
 * panel, which registers itself as a property listener on the chooser. When the user selects an
 * existing file while the dialog is showing, the panel reads it through
 * PerspectiveData.readFromFile and fills its fields. After the dialog closes, callers read the
 * entered text through getPerspectiveName and getPerspectiveDescription.
 */
package com.tortelix.viewer.perspective;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.resources.Messages;

/**
 * A JFileChooser implementation to select saving a perspective file. 
 * It adds Swing components to set a name and a description for a perspective.
 */
public class PerspectiveFileChooser extends JFileChooser {

    private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer",true);
	
    private String extension;
	
    private PerspectiveEditPanel descriptionPanel;
    	
    /**
     * The extension is stored before the filter is installed because the filter reads it on each
     * accept call. pi may be null, in which case both fields start empty.
     */
    public PerspectiveFileChooser( File initialDir, String extension, PerspectiveData pi ) {
        super(initialDir);
        this.setExtension(extension);
        this.setFileFilter(new PerspectiveFileFilter());
        this.setAccessory(getDescriptionPanel(this,pi));
    }
    
    /**
     * Returns null only when no edit panel is held; the constructor always creates one, so null
     * arises only after setDescriptionPanel(null).
     */
    public String getPerspectiveName() {
    	String rv = null;
    	if ( descriptionPanel != null ) {
			rv = descriptionPanel.getNameText();
		}
    	return rv;
    }

    public String getPerspectiveDescription() {
    	String rv = null;
    	
		if ( descriptionPanel != null ) {
			rv = descriptionPanel.getDescriptionText();
		} 
		
		return rv;
	}
    
    /**
     * Creates the panel on the first call only; later calls return the same instance and ignore
     * both arguments.
     */
    public PerspectiveEditPanel getDescriptionPanel(PerspectiveFileChooser chooser, PerspectiveData pi) {
		if ( descriptionPanel == null ) {
			descriptionPanel = new PerspectiveEditPanel(chooser,pi);
		}
		return descriptionPanel;
	}

	/**
	 * Replacing the panel here changes neither the chooser's accessory nor the old panel's
	 * property listener.
	 */
	public void setDescriptionPanel(PerspectiveEditPanel panel) {
		descriptionPanel = panel;
	}

    class PerspectiveFileFilter extends FileFilter {    	
        public boolean accept(File file) {
            
        	if(file.isDirectory()) {
                return true;
            }
        	
            // A plain, case-sensitive suffix test on the file name: with extension "xyz", "a.xyz"
            // passes but "a.XYZ" does not.
            if ( file.getName().endsWith( getExtension() ) ) {
                return true;
            } else {
                return false;
            }

        }


        public String getDescription() {
            return messages.getMessage("SavePerspectiveDlg.label.text.perspectiveDescription");
        }
    }
    
    public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
	
    static class PerspectiveEditPanel extends JPanel implements PropertyChangeListener {
		
		/**
		 * Both labels are looked up once, when the nested class initialises, from the outer
		 * class's message bundle.
		 */
		private static final String descriptionLabelText = messages.getMessage("SavePerspectiveDlg.label.text.description");
		private static final String nameLabelText = messages.getMessage("SavePerspectiveDlg.label.text.name");
		
		private JTextField nameField;
		private JTextArea descriptionArea;
		
		public PerspectiveEditPanel(PerspectiveFileChooser chooser, PerspectiveData pi) {
			if ( pi != null ) {
				buildLayout(pi.getDescription(),pi.getName());
			} else {
				buildLayout(null,null);
			}
			// Listening on the chooser lets the panel follow selection changes for the chooser's
			// whole lifetime.
			chooser.addPropertyChangeListener(this);
		}
		
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent event) {
			// A directory change loads nothing. Only a selected-file change with a non-null new
			// file triggers a load, and only while the panel is on screen, so selections made
			// before the dialog appears are ignored.
			boolean shouldUpdate = false;
			String propName = event.getPropertyName();
			File f = null;
			if ( JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(propName) ) {
				f = null;
				shouldUpdate = false;
			} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(propName)){
				f = (File)event.getNewValue();
				shouldUpdate = true;
			}
			if ( shouldUpdate && isShowing() && f != null ) {
				loadFromFile(f);
			}
		}
		
		/**
		 * readFromFile returns null when the file cannot be read or holds unexpected classes; in
		 * that case the fields keep whatever the user has typed.
		 */
		private void loadFromFile( File f ) {
			PerspectiveData data = PerspectiveData.readFromFile( f );
			if ( data != null ) {
				setDescriptionText( data.getName() );
				setNameText( data.getDescription() );
			}
		}

		/**
		 * Passing null is harmless here: buildLayout has already created both components, so the
		 * argument only matters on a first, creating call.
		 */
		public void setDescriptionText( String text ) {
			getDescriptionArea((String)null).setText(text);
		}
		
		public String getDescriptionText() {
			return getDescriptionArea((String)null).getText();
		}
		
		public void setNameText( String text ) {
			getNameField((String)null).setText(text);
		}
		
		public String getNameText() {
			return getNameField((String)null).getText();
		}
		
		/**
		 * The form places labels in a right-aligned first column and editors in the third. The
		 * description row grows vertically, and its label is aligned to the top.
		 */
		private void buildLayout(String description, String name) {
			setLayout( new BorderLayout() );
			
			FormLayout layout = new FormLayout(
					"right:pref, 2dlu, pref" ,
					"pref, 2dlu, pref:grow");
			PanelBuilder builder = new PanelBuilder(layout);
			builder.setDefaultDialogBorder();
			CellConstraints cc = new CellConstraints();
			builder.addLabel(nameLabelText, cc.xy(1,1),getNameField(description),((CellConstraints)cc.clone()).xy(3,1));
			builder.addLabel(descriptionLabelText, cc.xy(1,3,"r, t"),new JScrollPane(getDescriptionArea(name)),((CellConstraints)cc.clone()).xy(3,3));
			
			add( builder.getPanel(), BorderLayout.CENTER );
		}
		
		
		/**
		 * Built once, so the initial text applies only on the first call. Word wrapping keeps long
		 * text inside the 15-column width, and gaining focus selects all text so typing replaces
		 * it.
		 */
		private JTextArea getDescriptionArea( String name ) {
			if ( descriptionArea == null ) {
				descriptionArea = new JTextArea(10,15);
				if ( descriptionArea != null ) {
					descriptionArea.setText(name);
					descriptionArea.setLineWrap(true);
					descriptionArea.setWrapStyleWord(true);
					descriptionArea.addFocusListener( new FocusListener() {
						public void focusGained(FocusEvent e) {
							descriptionArea.selectAll();
						}
						public void focusLost(FocusEvent e) {}
					});
				}
			}
			return descriptionArea;
		}
		
		private JTextField getNameField( String desc ) {
			if ( nameField == null ) {
				// Null initial text leaves the field empty, and gaining focus selects all text so
				// typing replaces it.
				nameField = new JTextField(15);
				if ( desc != null ) {
					nameField.setText(desc);
				}
				nameField.addFocusListener( new FocusListener() {
					public void focusGained(FocusEvent e) {
						nameField.selectAll();
					}
					public void focusLost(FocusEvent e) {
					}
				});
			}
			return nameField;
		}
		
	}
}
