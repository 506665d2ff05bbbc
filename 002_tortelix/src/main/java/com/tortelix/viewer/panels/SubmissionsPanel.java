/*
 * Lists the submission records of the selected scan result in a single-selection table, leaving
 * out records with an unknown category or no submitter. Four numeric columns are drawn as small
 * horizontal bar charts by ChartCellRenderer, each with its own axis range. One action button is
 * enabled only when an admin or the record's submitter selects a row. It opens a category-change
 * dialog for crawler-submitted records and posts a SubmissionRecordEvent for the rest. Scan and
 * category selection callbacks reload or clear the table, and changes are broadcast on the shared
 * EventBus.
 */
package com.tortelix.viewer.panels;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.scan.ScanResult;
import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.events.MultipleImagesCategorizedEvent;
import com.tortelix.viewer.events.SubmissionRecordEvent;
import com.tortelix.viewer.events.SubmissionRecordDeletedEvent;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.dockingwindows.Cancellable;
import com.tortelix.viewer.status.CategoryListener;
import com.tortelix.viewer.status.SeedListener;
import com.tortelix.viewer.submitters.SubmitterDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.resources.Messages;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class SubmissionsPanel extends JPanel implements Cancellable, SeedListener, CategoryListener
{
    private static Messages messages = ResourcesSingleton.getResources(
        "com.tortelix.viewer.resources.clientViewer",true);
    private static final String changeCategoryText = messages.getMessage(
        "ViewSubmissionsPanel.button.text.changeCategory");
    private static final String totalKeywordLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.totalKeyword");
    private static final String tldLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.tld");
    private static final String submitterLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.submitter");
    private static final String keywordDensityLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.keyworkDensity");
    private static final String categoryLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.category");
    private static final String imageNameLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.imageName");
    private static final String maxKeywordLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.maxKeyword");
    private static final String averageKeywordLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.averageKeyword");    
    private static final String dateLabel = messages.getMessage(
        "ViewSubmissionsPanel.label.text.date");
    private static final String deleteButtonText = messages.getMessage(
        "button.text.delete");
    
    /**
     * Batch whose records fill the table; set by onResultSelected, possibly to null, and read by
     * removeRecord and editCategory.
     */
    private ScanResult submissionBatch;
    private JPanel buttonPanel;
    private JButton actionButton;
    private JTable recordTable;
    private ObjectTableModel<SubmissionRecord> recordModel;
    /**
     * Built in the field initializer, before the constructor runs getTablePanel, so the renderers
     * can take it. A zero bar on a 0 to 100 axis with a white plot marks cells that hold no
     * number.
     */
    private JFreeChart defaultChart =  createChart(0, 0, 100, false);
    
    public SubmissionsPanel()
    {
        initialize();
    }
    
    private void initialize()
    {
        setLayout(new BorderLayout());
        add(getTablePanel(),BorderLayout.CENTER);
        add(getButtonPanel(),BorderLayout.SOUTH);
    }
    
    private JPanel getButtonPanel()
    {
        if(buttonPanel == null)
        {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(getActionButton());
        }
        return buttonPanel;
    }
    
    private JButton getActionButton() 
    {
        if(actionButton == null)
        {
            actionButton = new JButton(deleteButtonText);
            // The click handler branches on the same crawlerSubmitted test the selection listener
            // uses to set the button text, so the label names the action taken.
            actionButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    SubmissionRecord record = getSelectedRecord();
                    if(record != null)
                    {
                       if(record.crawlerSubmitted())
                        {
                           editCategory(record);
                        }
                        else
                        {
                            // Records that are not crawler-submitted are not changed here; the
                            // event is left for bus subscribers to handle.
                            EventBus.getInstance().post(new SubmissionRecordEvent(record));
                        }
                    }
                }
            });
            // Disabled until the selection listener sees a row the user may act on.
            actionButton.setEnabled(false);
        }
        return actionButton;
    }
    
    /**
     * Shows the modal CategoryChangeDialog and blocks until it closes. An event is posted only
     * when the dialog was not cancelled and a different category was chosen, and it carries the
     * whole current submission batch rather than just the chosen record.
     */
    protected void editCategory(SubmissionRecord record)
    {
        CategoryChangeDialog c = new CategoryChangeDialog(record);
        c.setModal(true);
        c.setVisible(true);
        if(!c.isCanceled())
        {
            Category category = c.getSelectedCategory();
            if(!category.equals(record.getCategory()))
            {
                MultipleImagesCategorizedEvent imagesEvent = new MultipleImagesCategorizedEvent(category);
                imagesEvent.addImage(getSubmissionBatch());                
                EventBus.getInstance().post(imagesEvent);
            }
        }
    }
    
    protected SubmissionRecord getSelectedRecord()
    {
        SubmissionRecord record = null;
        // The table has no row sorter, so the view row index is also the model row index; -1 means
        // nothing is selected.
        int selectedRow = recordTable.getSelectedRow();
        if(selectedRow != -1)
        {
            record = recordModel.getRow(selectedRow);
        }
        return record;
    }
    
    private JScrollPane getTablePanel()
    {
        // Header order must match the column indexes in getValueAt and the chart renderers placed
        // on columns 5 to 8 below.
        String[] headers = {
                dateLabel,
                submitterLabel,
                categoryLabel,
                tldLabel,
                imageNameLabel,               
                keywordDensityLabel,
                averageKeywordLabel,                
                maxKeywordLabel,
                totalKeywordLabel,
                };
        recordModel = new ObjectTableModel<SubmissionRecord>()
        {
            {
                // Instance initializer of the anonymous subclass; columnNames and rows are fields
                // inherited from ObjectTableModel.
                columnNames = headers;
            }            
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                if(rowIndex > rows.size())
                {
                    return null;
                }
                SubmissionRecord record = rows.get(rowIndex);
                switch (columnIndex)
                {
                    case 0:
                        return record.getSubmittedDate();
                    case 1:
                        // The submitter text depends on the logged-in user's status as well as on
                        // the record.
                        return SubmitterDisplay.getDisplayName(record.getSubmitter(),Controller.getUserStatus());
                    case 2:
                        return record.getCategory();
                    case 3:
                        return record.getTopLevelDomain();
                    case 4:
                        return record.getImageName();
                    case 5:
                        return record.getKeywordDensityString();
                    case 6:
                        return record.getAverageKeywordString();
                    case 7:
                        return record.getMaxKeywordString();
                    case 8:
                        return record.getTotalKeywordString();                                            
                }
                return null;
            }
        };
        recordTable = new JTable(recordModel);        
        recordTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);        
        // Each chart column gets its own renderer because the bounds are stored in the renderer;
        // all of them start from defaultChart.
        TableCellRenderer renderer; 
        renderer = new ChartCellRenderer(defaultChart);
        ((ChartCellRenderer) renderer).setRange(100, 125);
        // Keyword density is drawn on a 100 to 125 axis, so a value of 110 ends 10 units into that
        // 25-unit span.
        recordTable.getColumnModel().getColumn(5).setCellRenderer(renderer);

        renderer = new ChartCellRenderer(defaultChart);
        ((ChartCellRenderer) renderer).setRange(1, 4);
        // Columns 6 and 7 share the 1 to 4 scale, so a value of 2.5 ends halfway across.
        recordTable.getColumnModel().getColumn(6).setCellRenderer(renderer);
        
        renderer = new ChartCellRenderer(defaultChart);
        ((ChartCellRenderer) renderer).setRange(1, 4);
        recordTable.getColumnModel().getColumn(7).setCellRenderer(renderer);

        renderer = new ChartCellRenderer(defaultChart);
        ((ChartCellRenderer) renderer).setRange(0, 35);
        // Total keywords are scaled from 0 to 35.
        recordTable.getColumnModel().getColumn(8).setCellRenderer(renderer);
        
        recordTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            // Last record acted on, compared by identity, so selecting the same object again skips
            // the work.
            private SubmissionRecord lastRecord;
            public void valueChanged(ListSelectionEvent e)
            {
                if(e.getValueIsAdjusting())
                {
                    //Don't need multiple events for one selection.
                    return;
                }
                int index = -1;
                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if(!lsm.isSelectionEmpty())
                {
                    //Only one item selectable at a time.
                    index = lsm.getMinSelectionIndex();
                }
                if(index != -1)
                {
                    SubmissionRecord record = recordModel.getRow(index);
                    //If user clicks the same record, there is no need to double process.
                    if(record == lastRecord)
                    {
                        return;
                    }
                    lastRecord = record;
                    // getSubmitter() is non-null here because onResultSelected never adds a record
                    // without a submitter.
                    if(!Controller.isAdminUser() && !Controller.isCurrentUser(record.getSubmitter().getId()))
                    {
                        //Only users with admin privs or the record creator can act on records.
                        getActionButton().setEnabled(false);
                    }
                    else
                    {
                        getActionButton().setEnabled(true);
                        
                        if(record.crawlerSubmitted())
                        {
                            getActionButton().setText(changeCategoryText);
                        }
                        else
                        {
                            getActionButton().setText(deleteButtonText);
                            
                        }
                    }
                }
            }
        });
        
        // Only the table is wrapped; initialize places the scroll pane in the center of the panel.
        return new JScrollPane(recordTable);
    }


    public ScanResult getSubmissionBatch()
    {
        return  submissionBatch;
    }
    
    /**
     * Replaces all rows with the batch's records. A null batch or a null record list leaves the
     * table empty, while submissionBatch still takes the new value.
     */
    public void onResultSelected(ScanResult batch)
    {
        submissionBatch = batch;        
        recordModel.clearRows();
        if(batch != null && batch.getSubmissionRecords() != null)
        {
            // The list is cast unchecked, so each element has to be a SubmissionRecord or the loop
            // throws ClassCastException.
            for(SubmissionRecord record : (List<SubmissionRecord>) batch.getSubmissionRecords())
            {
                // Records in the UNKNOWN category and records with no submitter stay in the batch
                // but are not shown.
                if(record.getCategory().equals(Category.UNKNOWN))
                {
                    continue;
                }
                if(record.getSubmitter() == null)
                {
                    continue;
                }
                recordModel.addRow(record);
            }            
        }
    }    
    
    /**
     * Removes the record from the table and from the batch, then announces the removal together
     * with the batch. A batch must already be loaded, or removeSubmissionRecord is called on null;
     * a null record is ignored.
     */
    public void removeRecord(SubmissionRecord record)
    {
        if(record != null)
        {
            recordModel.removeItem(record);
            submissionBatch.removeSubmissionRecord(record);
            EventBus.getInstance().post(new SubmissionRecordDeletedEvent(submissionBatch,record));
        }
    }
    
    
    public void setSubmissionBatchFor(ScanResult batch, Category category)
    {
        onResultSelected(batch);
    }

    /**
     * A category selection clears the table and forgets the current batch.
     */
    public void onCategorySelected(Category category)
    {
        onResultSelected(null);
    }
    
    /**
     * Reports true while at least one record is listed and false for an empty table.
     */
    public boolean isCancelled()
    {        
        return recordModel.getRowCount() > 0;
    }
    
    /**
     * Grey-background variant used for every rendered cell that holds a number, which sets those
     * cells apart from the white default chart.
     */
    private JFreeChart createChart(float val, float lowRange, float maxRange)
    {
        return createChart(val,lowRange,maxRange,true);
    }
    /**
     * Creates a horizontal bar chart showing a single value.
     *
     * @param val the value to show.
     * @param lowRange the lower bound of the range axis.
     * @param maxRange the upper bound of the range axis.
     * @param background whether the plot background is grey.
     *
     * @return A chart.
     */
    private JFreeChart createChart(float val,float lowRange, float maxRange, boolean background)
    {

        // One value under empty row and column keys gives a chart with a single bar.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        dataset.addValue(val, "", "");

        // No title, axis labels, legend, tooltips or URLs, so the chart fits inside a table cell.
        JFreeChart chart = ChartFactory.createBarChart(
            null,
            null,
            null,
            dataset,
            PlotOrientation.HORIZONTAL,
            false,
            false,
            false
        );

        chart.setBackgroundPaint(Color.white);
        
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        if(background)
        {
            plot.setBackgroundPaint(Color.lightGray);
        }
        else
        {
            plot.setBackgroundPaint(Color.white);
        }
        plot.setDomainGridlinePaint(Color.white);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.white);

        // Hiding the range axis leaves only the bar length; the range set here fixes the scale the
        // bar is measured against.
        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setRange(lowRange, maxRange);
        rangeAxis.setVisible(false);

        // Series 0 is the only series in the dataset, so this paint colours the one bar.
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setDrawBarOutline(false);
        GradientPaint gp = new GradientPaint(
            0.0f, 0.0f, Color.red, 0.0f, 0.0f, new Color(64, 0, 0)
        );
        renderer.setSeriesPaint(0, gp);
        return chart;

    }
    
    /**
     * One ChartPanel per column serves as the stamp for every cell: each call swaps in a chart and
     * returns itself, so nothing from one cell carries over to the next. As an inner class it uses
     * the panel's defaultChart and createChart.
     */
    private class ChartCellRenderer extends ChartPanel implements TableCellRenderer
    {
        /**
         * Both stay 0 until setRange is called; getTablePanel sets them right after construction.
         */
        private float lowerBound, upperBound;

        public ChartCellRenderer(JFreeChart chart)
        {
            super(chart); 
        }
        
        public void setRange(float lowerBound, float upperBound)
        {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;            
        }

        /**
         * Only non-empty String values that parse as floats get a fresh chart. Other types, empty
         * text or text such as "n/a" fall back to defaultChart. A new JFreeChart is built each
         * time a numeric cell is painted.
         */
        public Component getTableCellRendererComponent(
            JTable table,Object value,boolean isSelected,boolean hasFocus,
            int row,int column)
        {
            JFreeChart chart = defaultChart;
            if(value instanceof String)
            {
                String s = (String)value;
                if(s.length() > 0)
                {
                    float val = 0;
                    try
                    {
                        val = Float.parseFloat(s);
                        chart = createChart(val,lowerBound,upperBound);
                    }
                    catch (NumberFormatException ex)
                    {
                        
                    }
                }
            }
            setChart(chart);
            return this;
        }

    }

}
