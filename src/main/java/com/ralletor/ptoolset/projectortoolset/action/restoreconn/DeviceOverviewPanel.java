/*
 * Shows the devices stored in the active configuration in a four-column table and checks them
 * against the projectors a network scan finds. The constructor builds the table, fills one row per
 * configured device, then starts a scan; onScanFinished matches each device by MAC address and
 * writes a status text into the fourth column. The code relies on row N being the Nth device of
 * the configuration list, so rows and list must stay in the same order. getDevicesToBeRestored and
 * checkAllConnectionsOk read those status texts back, and the renderer colours cells by the same
 * texts.
 */
package com.ralletor.ptoolset.projectortoolset.action.restoreconn;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.ptoolset.projectortoolset.action.adddevice.DeviceTableModel;
import com.ralletor.toolset.core.configmngt.Configuration;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.data.bean.ToolsetConfigurationDataBean;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.toolset.core.scan.DeviceScanListener;
import com.ralletor.toolset.core.scan.DeviceScanner;
import com.ralletor.toolset.core.scan.EthernetDeviceScanItem;
import com.ralletor.util.ui.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * It scans for projectors and matches them with the ones that are stored in configuration
 */
public class DeviceOverviewPanel extends JPanel implements DeviceScanListener
{
    private Logger logger = Logger.getInstanceFor(this);
    
    private Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);

    private JButton refresh;
    private JTable table;
    private DeviceTableModel tableModel;
    private JLabel messageOutput;
    private static final int refreshButtonWidth = 118;

    private DeviceScanner projectorScanner ;
    private JProgressBar progressBar ;
    /**
     * Property keys for the first three columns, in column order; fillTableWithDevices walks this
     * array to build each row, and the status column follows at index 3.
     */
    private static final String[] PROPS_TO_SHOW = { "name", "ip-address", "mac-address" };
    private static final int COL_STATUS_MSG = 3;

    /**
     * These untranslated texts are written into status cells and compared by equals in the
     * renderer, getDevicesToBeRestored and checkAllConnectionsOk, so changing one changes all four
     * places at once.
     */
    public static final String STATUS_MSG_SAME_IP = "Same IP address.";
    public static final String STATUS_MSG_DIFF_IP = "Different IP address!";
    public static final String STATUS_MSG_DEV_NOT_FOUND = "Device not found!";

    /**
     * Order matters: initUI creates the table that refreshUI fills, and getData needs those rows
     * in place to mark them "Checking..." before the scan result arrives.
     */
    public DeviceOverviewPanel()
    {
        this.initUI();
        this.refreshUI();
        this.getData();
    }

    private void initUI()
    {
        this.setLayout(new BorderLayout());
        // getTablePanel also creates the table, model, refresh button, label and progress bar, so
        // every lazy getter has its object from here on.
        JPanel tablePanel = this.getTablePanel();
        this.add(tablePanel, BorderLayout.CENTER);

        JLabel lbInfo = new JLabel( translationCore.translate("restore.connections.press.ok") );
        JPanel southPanel = new JPanel();
        southPanel.add(lbInfo);
        this.add(southPanel,BorderLayout.SOUTH);
    }//initUI
    
    private JProgressBar getProgressBar()
    {
        if( progressBar == null )
        {
            progressBar = new JProgressBar();
        }
        return progressBar;
    }//getProgressBar

    private JPanel getTablePanel()
    {
        JPanel tablePanel = new JPanel();
        // Grid row 0 is left empty; the button, label and progress bar share grid row 1 and the
        // scroll pane spans all three columns in grid row 2, taking the extra space through its
        // weights.
        tablePanel.setLayout( new GridBagLayout() );

        JScrollPane scrollPane = new JScrollPane(this.getTable());
        scrollPane.setPreferredSize(new Dimension(650, 160));

        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        int row = 0;

        tablePanel.setBorder( new TitledBorder( translationCore.translate("restore.connections.discovered.devices") ) );
        JButton refreshInput = this.getRefreshInput();
        row++;
        tablePanel.add(refreshInput, new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        tablePanel.add( this.getMessageOutput(), new GridBagConstraints( 1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 0), 0, 0));
        tablePanel.add( this.getProgressBar(), new GridBagConstraints( 2, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 30, 10, 0), 0, 0));

        // This second setBorder replaces the one set above, so the visible title is the
        // "check.current.devices" text.
        tablePanel.setBorder(new TitledBorder(translationCore.translate("restore.connections.check.current.devices") ));
        row++;
        tablePanel.add(scrollPane, new GridBagConstraints(0, row, 3, 1, 2.0, 2.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return tablePanel;
    }//getTablePanel

    private JButton getRefreshInput()
    {
        // Created once; the listener is attached only on creation, so each click runs getData
        // exactly once.
        if (refresh == null)
        {
        	
        	refresh = new JButton(translationCore.translate("restore.connections.refresh"),ImageLoader.getImageIcon("/images/service_refresh.png"));
            refresh.setPreferredSize(new Dimension(refreshButtonWidth, 25));// height 25
            refresh.setToolTipText(translationCore.translate("restore.connections.refresh.tooltip"));
            refresh.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DeviceOverviewPanel.this.getData();
				}
			});
        }
        return refresh;
    }//getRefreshInput

    private JLabel getMessageOutput()
    {
        if (messageOutput == null)
        {
            messageOutput = new JLabel();
        }
        return messageOutput;
    }//getMessageOutput

    private JTable getTable()
    {
        if (table == null)
        {
            table = new JTable();
            // The model must already have its four columns, because setting it builds the column
            // model that getColumn(0..3) reads below.
            table.setModel(this.getModel());

            // field size
            TableColumn column = null;

            column = table.getColumnModel().getColumn(0);
            column.setPreferredWidth(40);
            column.setMinWidth(40); //device name

            column = table.getColumnModel().getColumn(1);
            column.setPreferredWidth(30); //ip address

            column = table.getColumnModel().getColumn(2);
            column.setPreferredWidth(60);

            TableColumnModel tableColModel = table.getColumnModel();
            // Only the status column gets the colouring renderer; the other columns keep the
            // default one.
            tableColModel.getColumn(COL_STATUS_MSG).setCellRenderer(new HighlightRenderer()); //status

        }
        return table;
    }//getTable

    private DeviceTableModel getModel()
    {
        if (tableModel == null)
        {
            tableModel = new DeviceTableModel();
            List<String> colNames = new ArrayList<String>();
            colNames.add( translationCore.translate("restore.connections.device.name") );
            colNames.add( translationCore.translate("restore.connections.ip") );
            colNames.add( translationCore.translate("restore.connections.mac") );
            colNames.add( translationCore.translate("restore.connections.status") );

            // Only the column names are set here; rows are appended later by fillTableWithDevices.
            tableModel.setColumns(colNames, null);
        }
        return tableModel;
    }//getModel

    private void getData()
    {
        // The Thread is never started: invokeLater only calls its run method later on the event
        // dispatch thread, after the status cells below have been set.
        Thread scanData = new Thread()
        {
            @Override
            public void run()
            {
                DeviceOverviewPanel.this.scanForData();
            }
        };
        this.getRefreshInput().setPreferredSize( new Dimension(refreshButtonWidth, 25));// height 25
        // "Checking..." matches no renderer key, so those cells show the default black-on-white
        // colours until the scan finishes.
        this.setAllStatusMessages("Checking...");

        SwingUtilities.invokeLater(scanData);
    }
    
    /**
     * Uses the table field directly, so it must run after getTable has created it; rows with no
     * data are skipped.
     */
    private void setAllStatusMessages( String statusMsg )
    {
    	//set all messages in status column
        for (int rowInd = 0; rowInd < table.getRowCount(); rowInd++)
        {
            List<Object> rowData = this.getModel().getRow(rowInd);
            if (rowData != null)
            {
                rowData.set(COL_STATUS_MSG, statusMsg);
            }
        }//for
        this.getModel().fireTableDataChanged();
        // Notifies the table after all rows are changed, so it repaints once instead of once per
        // row.
        table.updateUI();
    }//setAllStatusMessages

    private void scanForData()
    {
        logger.debug("Getting data...");

        // The label text and the wait icon stay until onScanFinished replaces the text and clears
        // the icon.
        this.getMessageOutput().setText( translationCore.translate("restore.connections.get.data") );
        this.getMessageOutput().setIcon(ImageLoader.getImageIcon("/images/wait.gif"));
        // The button stays disabled until onScanFinished enables it, which keeps a second scan
        // from starting while one runs.
        this.getRefreshInput().setEnabled(false);

        this.getDeviceScanner().startScan();
    }//scanForData
    
    public DeviceScanner getDeviceScanner()
    {
    	// Created on first use and registered once, so this panel gets each scan callback only
    	// once, however often the scan is restarted.
    	if( projectorScanner == null )
    	{
    		projectorScanner = new DeviceScanner();
    		projectorScanner.addScanListener(this);
    	}
    	return projectorScanner;
    }
    
    public void refreshUI()
    {
    	fillTableWithDevices();
    }//refreshUI
    
    /**
     * Returns null when there is no active configuration; callers check for null before using the
     * list.
     */
    private List<AbstractDeviceDataObject> getDevicesFromConfig()
    {
        List<AbstractDeviceDataObject> list = null;
        Configuration conf = WorkspaceManager.getInstance().getActiveConfiguration();
        if( conf != null)
        {
        	ToolsetConfigurationDataBean bean = conf.getBean();
        	list = bean.getDevices();
        }
        return list;
    }//getDevicesFromConfig
    
    private void fillTableWithDevices()
    {
        List<AbstractDeviceDataObject> devList = this.getDevicesFromConfig();
        if( devList != null )
        {
        	for( AbstractDeviceDataObject dev : devList )
        	{
        		List<Object> row = new ArrayList<Object>();
        		for( int i=0; i<PROPS_TO_SHOW.length; i++)
        		{
        			String prop = PROPS_TO_SHOW[i];
        			String data = null;
        			if( prop.equals("ip-address" ) )
        			{
        				// Without a network DAO the IP cell stays "-", even when a communication
        				// DAO exists.
        				if( dev.getNetworkDAO() != null )
        				{
        					// When both DAOs exist, the communication address is shown instead of
        					// the network DAO's IP.
        					if( dev.getCommunicationDAO() != null )
        					{
        						data = dev.getCommunicationDAO().getEthernetAddress();
        					}
        					else
        					{
        						data = dev.getNetworkDAO().getIPAddress();
        					}        					
        					
        				}
        			}
        			else if( prop.equals("mac-address" ) )
        			{
        				if( dev.getNetworkDAO() != null )
        				{
        					data = dev.getNetworkDAO().getMACAddress();
        				}
        			}
        			else
        			{
        				data = dev.getAttributeValue( prop );
        			}
        			// The literal text "null" is treated like a missing value, so both display as
        			// "-".
        			if( data == null || data.equals("null"))
        			{
        				data = "-";
        			}
        			row.add( data );
        		}//for
        		// The empty status fits no renderer key and is drawn in the default colours until
        		// a scan fills it.
        		row.add("");//status msg
        		logger.debug("Adding row: " + row );
        		this.getModel().addRow( row );
        	}//for
        	getModel().fireTableDataChanged();
        }
    }//fillTableWithDevices
    
    /**
     * Collects the configured devices whose row says "Different IP address!", turning a row index
     * into a list position. This only works while the configuration list still has the order and
     * size used to fill the table.
     */
    public List<AbstractDeviceDataObject> getDevicesToBeRestored()
    {
    	List<AbstractDeviceDataObject> devList = this.getDevicesFromConfig();
    	List<AbstractDeviceDataObject> restoreDevList = new ArrayList<AbstractDeviceDataObject>();
        
        for( int rowInd=0; rowInd<table.getRowCount();rowInd++)
        {
            List<Object> rowData = this.getModel().getRow(rowInd);
            if( rowData != null)
            {
            	String statusMsg = (String)rowData.get(COL_STATUS_MSG);
            	if( statusMsg.equals( STATUS_MSG_DIFF_IP ) )
            	{
            		restoreDevList.add( devList.get( rowInd ) );
            	}
            }//if
        }//for
        
    	return restoreDevList;
    }//getDevicesToBeRestored
    
    /**
     * Stops at the first row whose status isn't "Same IP address."; an empty table gives true,
     * while "", "Checking..." or a not-found device give false.
     */
    public boolean checkAllConnectionsOk()
    {
    	boolean ok = true;
    	
    	int rowInd=0;
        while( (rowInd<table.getRowCount()) && (ok==true))
        {
           List<Object> rowData = this.getModel().getRow(rowInd);
           if( rowData != null)
           {
           	 	String statusMsg = (String)rowData.get(COL_STATUS_MSG);
           	 	if( !statusMsg.equals( STATUS_MSG_SAME_IP ) )
           	 	{
           	 		ok = false;
           	 	}           	 	
           }//if
           rowInd++;
        }//while
    	return ok;
    }//checkAllConnectionsOk
    
    /**
     * Matches each device by its network DAO IP among the last scan's items and leaves out devices
     * with no match, so the result can be shorter than devList. It reads the scanner field
     * directly and needs a network DAO on every device.
     */
    public List<DeviceScanItem> getScanItemList( List<AbstractDeviceDataObject> devList )
    {
    	List<DeviceScanItem> scanItemList = new ArrayList<DeviceScanItem>();
    	List<EthernetDeviceScanItem> listAllItems = this.projectorScanner.getList();
        for( AbstractDeviceDataObject dev : devList)
    	{
            EthernetDeviceScanItem selItem = this.getItemWithIpAddress(listAllItems, dev.getNetworkDAO().getIPAddress() );
            if( selItem != null)
            {
            	scanItemList.add( selItem );
            }
    	}//for
    	return scanItemList;
    }//getScanItemList
    
    /**
     * Matches by MAC address rather than IP and returns null when no scanned item has that MAC.
     */
    public DeviceScanItem getScanItem( AbstractDeviceDataObject dev )
    {
    	List<EthernetDeviceScanItem> listAllItems = this.projectorScanner.getList();
    	//use mac address to get the scanitem
    	EthernetDeviceScanItem selItem = this.getItemWithMacAddress(listAllItems, dev.getNetworkDAO().getMACAddress());
    	return selItem;
    }//getScanItem
    
    /**
     * Returns the first item whose IP equals ipAddress, or null when none does.
     */
    private EthernetDeviceScanItem getItemWithIpAddress(List<EthernetDeviceScanItem> list, String ipAddress )
    {
    	for( EthernetDeviceScanItem item : list)
    	{
    		if( item.getIPAddress().equals( ipAddress))
    		{
    			return item;
    		}
    	}//for
    	return null;
    }//getItemWithIpAddress
    
    /**
     * Null items and items without a MAC are skipped, and the first exact match wins; a null
     * macAddress never matches a non-null MAC, so the result is then null.
     */
    private EthernetDeviceScanItem getItemWithMacAddress(List<EthernetDeviceScanItem> list, String macAddress )
    {
    	for( EthernetDeviceScanItem item : list)
    	{
    		if( item != null )
    		{
    			String itemMacAddress = item.getMACAddress();
    			if( itemMacAddress != null )
    			{
    				if( itemMacAddress.equals( macAddress) )
    				{
    					return item;
    				}
    			}
    		}
    	}//for
    	return null;
    }//getItemWithMacAddress

    public void onScanIntermediate(final DeviceScanner scanner, Exception error)
    {
        // nothing to do
    }

    /**
     * Only Swing label changes and the final table refresh are posted to the event dispatch
     * thread; the button state and the row data are changed directly in the calling thread.
     */
    public void onScanFinished(final DeviceScanner scanner, Exception error)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                DeviceOverviewPanel.this.getMessageOutput().setIcon(null);
            }
        });
        final List<EthernetDeviceScanItem> list = scanner.getList();
        logger.debug("got data, nbr in list: "+list.size());
        this.getRefreshInput().setEnabled(true);

        if(list.isEmpty())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    DeviceOverviewPanel.this.getMessageOutput().setText( translationCore.translate("restore.connections.no.projectors"));
                }
            });

        }//if
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // This count text is built here and not translated, unlike the empty-list
                    // message above.
                    DeviceOverviewPanel.this.getMessageOutput().setText( "Found " +list.size() + " projectors on network." );
                }
            });
        }//else

        String statusMsg = "";
        int rowInd = 0;
        // Rows are taken by position, so the Nth configured device writes its status into row N;
        // rowInd advances even when a row is missing, which keeps later devices in step with their
        // rows.
        List<AbstractDeviceDataObject> devList = this.getDevicesFromConfig();
        if( devList != null )
        {
        for (AbstractDeviceDataObject dev : devList )
        {
        	EthernetDeviceScanItem foundItem = null;
        	String devMacAddress = null;
        	String devIPAddress = null;
        	
        	if( dev.getNetworkDAO() != null )
        	{
        		devMacAddress = dev.getNetworkDAO().getMACAddress();
        		devIPAddress = dev.getNetworkDAO().getIPAddress();
        		// Matching is by MAC address, so a projector whose IP has changed is still found.
        		foundItem = getItemWithMacAddress( list, devMacAddress);
                //if the network new is found with mac and ip address, we must get the address from communication
        		if( foundItem != null 
        				&& foundItem.getIPAddress().equals( devIPAddress )
        					&& dev.getCommunicationDAO() != null )
        		{
        			String devCommIPAddress = dev.getCommunicationDAO().getEthernetAddress();
        			if( devCommIPAddress != null && devCommIPAddress.length() > 0
        					&& !foundItem.getIPAddress().equals( devCommIPAddress  )  )
        			{
        				devIPAddress = devCommIPAddress;
        			} 
        		}
        		
        	}//if
        	if( foundItem != null )
        	{
        		if( foundItem.getIPAddress().equals( devIPAddress )  )
        		{
        			statusMsg = STATUS_MSG_SAME_IP;
        		}
        		else
        		{
        			statusMsg = STATUS_MSG_DIFF_IP;
        		}
        	}
        	else
        	{
        		// Also reached for devices without a network DAO, since foundItem then stays null.
        		statusMsg = STATUS_MSG_DEV_NOT_FOUND;
        	}
        	List<Object> rowData = this.getModel().getRow(rowInd++);
        	if( rowData != null)
        	{
        		rowData.set( COL_STATUS_MSG, statusMsg );
        	}
        	
        }//for
        }//if
        
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
            	// A single refresh after all rows are written, posted so that it runs after the
            	// label updates queued above.
            	getModel().fireTableDataChanged();
            }
        });
        
    }//onScanFinished

    public void cleanUp()
    {
        if( projectorScanner != null)
        {
        }
    }//cleanUp

    /**
     * Colours the status cell by its text through a table of entries, each holding a key text, a
     * text colour and a background colour.
     */
    class HighlightRenderer extends DefaultTableCellRenderer
    {

		protected TableCellRenderer targetRenderer;

        private Color COLOR_TXT_NORMAL = Color.black;
        private Color COLOR_BKG_NORMAL = Color.white;
        private Color COLOR_TXT_CONN_OK = Color.white;
        private Color COLOR_BKG_CONN_OK = Color.green.darker();
        private Color COLOR_TXT_CONN_LOST = Color.white;
        private Color COLOR_BKG_CONN_LOST = new Color( 0xf74f5b );

        private Color COLOR_TXT_ERROR = Color.black;
        private Color COLOR_BKG_ERROR = Color.orange;

        private static final String VALUE_NORMAL = "Normal";

        /**
         * Cells hold the untranslated constants, and so do the keys here. A cell is coloured only
         * when both strings are equal. Any other text, including "" and "Checking...", falls back
         * to the first entry.
         */
        private HightlightItem[] hightLightItemArray = { new HightlightItem( VALUE_NORMAL, COLOR_TXT_NORMAL, COLOR_BKG_NORMAL),
                new HightlightItem( STATUS_MSG_SAME_IP, COLOR_TXT_CONN_OK, COLOR_BKG_CONN_OK),
                new HightlightItem( STATUS_MSG_DEV_NOT_FOUND, COLOR_TXT_CONN_LOST, COLOR_BKG_CONN_LOST),
                new HightlightItem( STATUS_MSG_DIFF_IP, COLOR_TXT_ERROR, COLOR_BKG_ERROR)
        };

        public HighlightRenderer()
        {
        }

        @Override
        public Component getTableCellRendererComponent( JTable tbl, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {

            // The colours below are set after this call, so they replace the selection colours
            // that the superclass applied for selected rows.
            Component comp = super.getTableCellRendererComponent(tbl,value,isSelected,hasFocus,row,column);

            // The cell value must be a String; every status cell is filled with one by
            // fillTableWithDevices, setAllStatusMessages or onScanFinished.
            String strVal = (String)value;
            HightlightItem item = this.getItem( strVal );
            Color txtColor = item.getTxtColor();
            Color bkgColor = item.getBkgColor();
            	Icon icon = item.getIcon();
                ((JLabel)comp).setIcon(icon);
                ((JLabel)comp).updateUI();

                // Text and background colours are set on every call, because the one renderer
                // component is reused for all cells and would otherwise keep the last cell's
                // colours.
                comp.setForeground(txtColor);
                comp.setBackground(bkgColor);
            return comp;
        }//getTableCellRendererComponent

        /**
         * A linear search by exact text; when nothing matches it returns the first entry, the
         * black-on-white "Normal" colours.
         */
        private HightlightItem getItem( String str )
        {
            HightlightItem defaultItem = this.hightLightItemArray[0]; //normal
            for( HightlightItem item : hightLightItemArray )
            {
            	if( str.equals( item.getTxt() ) )
            	{
            		return item;
            	}            	
            }//for
            return defaultItem;
        }//getItem

        /**
         * Holds the fixed colours and icon for one status text; its fields are set only through
         * the constructors.
         */
        class HightlightItem
        {
            String txt = null;
            Color txtColor = null;
            Color bkgColor = null;
            Icon icon = null;
            
            public HightlightItem( String txt, Color txtColor, Color bkgColor )
            {
                // Delegates with a null icon, so an entry built this way shows no icon.
                this( txt, txtColor, bkgColor, null );
            }
            public HightlightItem( String txt, Color txtColor, Color bkgColor, Icon icon )
            {
                this.txt = txt;
                this.txtColor = txtColor;
                this.bkgColor = bkgColor;
                this.icon = icon;
            }
            public Icon getIcon()
            {
            	return this.icon;
            }
            public String getTxt()
            {
                return txt;
            }
            public Color getTxtColor()
            {
                return txtColor;
            }
            public Color getBkgColor()
            {
                return bkgColor;
            }
        }//inner class Highlight Item
    }

    /**
     * A positive estimate gives a determinate bar from 0 to totalEffort; zero or a negative
     * estimate switches the bar to indeterminate. The change is posted to the event dispatch
     * thread because the caller's thread is not known here.
     */
    public void onScanEstimatedEffort(final int totalEffort )
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                if( totalEffort > 0 )
                {
                    getProgressBar().setIndeterminate(false);
                    getProgressBar().setMinimum(0);
                    getProgressBar().setMaximum(totalEffort);
                }
                else
                {
                    getProgressBar().setIndeterminate(true);
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }//onScanEstimatedEffort

    public void onScanEstimatedDone(final int done)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                // Values of zero or less are ignored, so the bar is never moved back to its start;
                // JProgressBar keeps values above the maximum at the maximum.
                if( done > 0 )
                {
                    getProgressBar().setValue(done);
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }//onScanEstimatedDone

}//DeviceOverviewPanel
