/*
 * Shows an image submission's metadata tags as a scrolling three-column table of directory, name
 * and description. The constructor builds the table model and the table once. setSubmission, the
 * SubmissionListener entry point, then replaces the model's rows with the submission's tag list,
 * or empties them when there is no submission or no tags.
 */
package com.tortelix.viewer.localimage;

import com.tortelix.model.ImageSubmission;
import com.tortelix.common.ResourceLoader;
import com.tortelix.common.metadata.TagEntry;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.viewer.listeners.SubmissionListener;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.resources.Messages;

/**
 * This panel is used to display image metadata tags in a table.
 *
 *
 */
public class ExifViewerPanel extends JPanel implements SubmissionListener
{
    /**
     * Column headings are looked up once, when the class loads, and every panel shares them.
     */
    private static Messages messages = ResourceLoader.getMessages( "com.tortelix.viewer.resources.clientViewer", true );
    private static final String directoryLabel     = messages.getMessage( "EXIFViewerPanel.label.text.directory" );
    private static final String nameLabel          = messages.getMessage( "EXIFViewerPanel.label.text.name" );
    private static final String descriptionLabel   = messages.getMessage( "EXIFViewerPanel.label.text.description" );
    
    private ObjectTableModel<TagEntry>    tagModel;
    private JTable                        tagTable;
    
    
    
    
    
    public ExifViewerPanel()
    {
        setLayout( new BorderLayout() );
        
        add( buildTagPane(), BorderLayout.CENTER );
    }
    
    
    private JScrollPane buildTagPane()
    {
        // The anonymous subclass sets the inherited columnNames in an instance initializer. That
        // initializer runs before the model is handed to the JTable, so the table is created with
        // three columns.
        tagModel = new ObjectTableModel<TagEntry>() {
                                                           {
                                                               columnNames = new String[] { directoryLabel, nameLabel, descriptionLabel };
                                                           }
                                                           
                                                           @Override
                                                           public Object getValueAt( int row, int col )
                                                           {
                                                                // Rows at or beyond the list size, and column
                                                                // indexes other than 0 to 2, yield null instead of
                                                                // throwing.
                                                                if ( row < getRows().size() )
                                                                {
                                                                    TagEntry entry = getRows().get( row );
                                                                    
                                                                    switch ( col )
                                                                    {
                                                                        case 0:
                                                                            return entry.getDirectory();
                                                                        case 1:
                                                                            return entry.getName();
                                                                        case 2:
                                                                            return entry.getDescription();
                                                                    }
                                                                }
                                                            
                                                                return null;
                                                           }
                                                       };
        
        tagTable = new JTable( tagModel );
        // With auto-resize off, the widths 50, 100 and 500 stay as set, 650 pixels in total. The
        // scroll pane shows a horizontal bar whenever the view is narrower than that.
        tagTable.getColumnModel().getColumn( 0 ).setPreferredWidth( 50 );
        tagTable.getColumnModel().getColumn( 1 ).setPreferredWidth( 100 );
        tagTable.getColumnModel().getColumn( 2 ).setPreferredWidth( 500 );
        tagTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
        
        JScrollPane    scrollPane = new JScrollPane( tagTable );
        scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        
        return scrollPane;
    }
    
    
    /**
     * Clearing first makes the table show exactly the given list instead of appending it to the
     * previous submission's tags.
     */
    private void setTags( List<TagEntry> tags )
    {
        tagModel.clearRows();
        tagModel.addRows( tags );
    }
    
    
    public void setSubmission( ImageSubmission submission )
    {
        // A null submission, a null tag list and an empty tag list all leave the table empty.
        if ( submission == null )
        {
            tagModel.clearRows();
        }
        else
        {
            List<TagEntry>    tags = submission.getTagList();
            
            if ( tags != null && tags.size() > 0 )
                setTags( tags );
            else
                tagModel.clearRows();
         }
    }
}
