/*
 * Extends the Swing file chooser for perspective files: a filter lists directories and files
 * ending in the configured extension, and an accessory panel holds a name field and a description
 * area. The panel listens to the chooser's property changes; when the selected file changes while
 * it is showing, it reads that file as a SavedPerspective and copies its name and description into
 * the fields. Callers read the fields back through getPerspectiveName and
 * getPerspectiveDescription.
 */
package com.tortelix.viewer.perspective;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;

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

public class PerspectiveFileChooser extends JFileChooser
{
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private String extension;
	
	private AccessoryPanel accessoryPanel;
	
	/**
	 * The extension is set before the filter is installed because the filter reads getExtension on
	 * every accept call; createAccessory then builds the panel, which registers itself as this
	 * chooser's listener.
	 */
	public PerspectiveFileChooser(File currentDirectory, String extension, SavedPerspective template)
	{
		super(currentDirectory);
		setExtension(extension);
		setFileFilter(new PerspectiveFileFilter());
		setAccessory(createAccessory(this, template));
	}
	
	public String getPerspectiveName()
	{
		String name = null;
		
		if (accessoryPanel != null)
		{
			name = accessoryPanel.getNameText();
		}
		
		return name;
	}
	
	public String getPerspectiveDescription()
	{
		String description = null;
		
		if (accessoryPanel != null)
		{
			description = accessoryPanel.getDescriptionText();
		}
		
		return description;
	}
	
	/**
	 * Inner class so it can call the enclosing chooser's getExtension; matching is a
	 * case-sensitive suffix test, so with extension ".xml" a file "a.XML" is hidden while
	 * directories always show.
	 */
	class PerspectiveFileFilter extends FileFilter
	{
		@Override
		public boolean accept(File pathname)
		{
			boolean include = false;
			
			// Always allow directories to be viewed.
			if (pathname.isDirectory())
			{
				include = true;
			}
			else if (pathname.getName().endsWith(getExtension()))
			{
				include = true;
			}
			
			return include;
		}

		@Override
		public String getDescription()
		{
			return messages.getMessage("SavePerspectiveDlg.label.text.perspectiveDescription");
		}
	}
	
    /**
     * Builds the panel only on the first call and returns it afterwards, so repeated calls do not
     * register extra listeners on the parent.
     */
    public AccessoryPanel createAccessory(PerspectiveFileChooser parent, SavedPerspective template)
    {
    	if (accessoryPanel == null)
    	{
    		accessoryPanel = new AccessoryPanel(parent, template);
    	}
    	
    	return accessoryPanel;
    }
    
	public void setAccessoryPanel(AccessoryPanel accessoryPanel)
	{
		this.accessoryPanel = accessoryPanel;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	/**
	 * Static nested class, so it reaches the chooser only through the constructor's parent
	 * argument.
	 */
	static class AccessoryPanel extends JPanel implements PropertyChangeListener
	{
		private static final String descriptionLabel = messages.getMessage("SavePerspectiveDlg.label.text.description");
		private static final String nameLabel = messages.getMessage("SavePerspectiveDlg.label.text.name");

		private JTextField nameField;
		
		private JTextArea descriptionArea;
		
		public AccessoryPanel(PerspectiveFileChooser parent, SavedPerspective template)
		{
			if (template != null)
			{
				buildLayout(template.getName(), template.getDescription());
			}
			else
			{
				buildLayout(null, null);
			}
			parent.addPropertyChangeListener(this);
		}
		
	    /**
	     * Runs for every chooser property; only a selected-file change sets update, and isShowing
	     * skips loading while the panel is off screen.
	     */
	    public void propertyChange(PropertyChangeEvent e)
	    {
	        boolean update = false;
	        String propertyName = e.getPropertyName();
	        File file = null;

	        // A directory change selects no file and leaves the fields as they are.
	        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(propertyName))
	        {
	            file = null;

	            // If a file became selected, find out which one.
	        }
	        else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(propertyName))
	        {
	            file = (File) e.getNewValue();
	            update = true;
	        }

	        // Update the fields accordingly.
	        if (update && isShowing())
	        {
	        	loadPerspective(file);
	        }
	    }
		
		/**
		 * readFromFile returns null for a file that cannot be read or deserialised, and then the
		 * fields keep what the user typed.
		 */
		private void loadPerspective(File file)
		{
			// A cleared selection has no file to read.
			SavedPerspective perspective = file != null ? SavedPerspective.readFromFile(file) : null;
			
			if (perspective != null)
			{
				setDescription(perspective.getDescription());
				setNameText(perspective.getName());
			}			
		}
		
		/**
		 * The null argument has no effect, since buildLayout created the area already and the
		 * default only applies on first creation.
		 */
		public void setDescription(String description)
		{
			getDescriptionArea(null).setText(description);
		}
		
		public String getDescriptionText()
		{
			return getDescriptionArea(null).getText();
		}
		
		public void setNameText(String name)
		{
			getNameField(null).setText(name);
		}
		
		public String getNameText()
		{
			return getNameField(null).getText();
		}
		
		/**
		 * Labels sit right-aligned in column 1 and fields in column 3 after a 2dlu gap; the
		 * description row grows with the panel and its label is top-aligned.
		 */
		private void buildLayout(String defaultName, String defaultDescription)
		{
			setLayout(new BorderLayout());
			
			FormLayout layout = new FormLayout(
					"right:pref, 2dlu, pref",				// Columns
					"pref, 2dlu, pref:grow");				// Rows
			PanelBuilder builder = new PanelBuilder(layout);
			
			builder.setDefaultDialogBorder();
			CellConstraints cc = new CellConstraints();
			// CellConstraints.xy changes and returns the same object, so the field gets a clone;
			// without it the label would also move to column 3.
			builder.addLabel(nameLabel, cc.xy(1, 1), getNameField(defaultName), ((CellConstraints) cc.clone()).xy(3, 1));
			builder.addLabel(descriptionLabel, cc.xy(1, 3, "r, t"),
					new JScrollPane(getDescriptionArea(defaultDescription)), ((CellConstraints) cc.clone()).xy(3, 3));
			
			add(builder.getPanel(), BorderLayout.CENTER);
		}
		
		/**
		 * Creates the 10-row, 15-column word-wrapping area on the first call only, applying
		 * defaultDescription then; later calls return the same instance.
		 */
		private JTextArea getDescriptionArea(String defaultDescription)
		{
			if (descriptionArea == null)
			{
				descriptionArea = new JTextArea(10, 15);
				
				if (descriptionArea != null)
				{
					descriptionArea.setText(defaultDescription);
					descriptionArea.setLineWrap(true);
					descriptionArea.setWrapStyleWord(true);
					descriptionArea.addFocusListener(new FocusListener()
					{

						public void focusGained(FocusEvent e)
						{
							descriptionArea.selectAll();
						}

						public void focusLost(FocusEvent e)
						{
						}
					});
				}
			}
			
			
			return descriptionArea;
		}
		
		/**
		 * Same lazy pattern: the 15-column field takes defaultName only on creation and only when
		 * it is non-null.
		 */
		private JTextField getNameField(String defaultName)
		{
			if (nameField == null)
			{
				nameField = new JTextField(15);
				
				if (defaultName != null)
				{
					nameField.setText(defaultName);
				}
				
				nameField.addFocusListener(new FocusListener()
				{

					public void focusGained(FocusEvent e)
					{
						nameField.selectAll();
					}

					public void focusLost(FocusEvent e)
					{
					}
				});
			}
			
			return nameField;
		}
	}
}
