/*
 * Builds a Swing panel where the user picks a serial port, baud rate and address range, probes for
 * projectors, and lists the ones found in a table for selection. A refresh runs scanForData on the
 * event dispatch thread, which disables the controls and hands the settings to the shared serial
 * scanner. The scanner reports back through onScanFinished, which fills the table. On an empty
 * result it walks a fallback sequence held in currConnProtocol and retryDelta: the LCD protocol,
 * then the RLMW protocol twice at 38400 and once at 115200, then a direct CLM probe in
 * scanForCLMWHD. Callers read the chosen devices through getSelectedList, which maps selected
 * table rows back to the scanner's detected items by address, and call cleanUp to cancel the
 * scanner and drop its listeners.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import com.ralletor.afw.comm.ConnectionException;
import com.ralletor.afw.comm.ConnectionHandler;
import com.ralletor.afw.comm.Connector;
import com.ralletor.afw.comm.SerialConnector;
import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.ptoolset.core.scan.AbstractDeviceScanItemUtil;
import com.ralletor.ptoolset.core.scan.ProjectorSerialScanListener;
import com.ralletor.ptoolset.core.scan.ProjectorSerialScanner;
import com.ralletor.ptoolset.core.scan.SerialDeviceScanItem;
import com.ralletor.ptoolset.core.util.AbstractDeviceCreator;
import com.ralletor.ptoolset.core.util.EthernetDeviceCreator;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.toolset.core.comm.Barco_LCDDLP_Serial_Connector;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.toolset.plugin.AbstractPlugin;
import com.ralletor.toolset.plugin.PluginManager;
import com.ralletor.util.ui.ImageLoader;
import com.ralletor.util.ui.NumericValidatingTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * GUI Panel for scanning the serial network and configuring the address range.
 * 
 */
public class SerialPanel extends JPanel implements ProjectorSerialScanListener
{
    /**
     * Protocol used by the current scan step: LCD_PROTOCOL probes the whole address range with the
     * LCD/DLP connector, while RLMWHD_Protocol probes only the start address with the RLMW
     * connector.
     */
    public enum ConnectionProtocolState
    {
        LCD_PROTOCOL, RLMWHD_Protocol
    };
    
    private Logger logger = Logger.getInstanceFor(this);

    /**
     * Used for localization.
     */
    private Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);

    /**
     * Kept as a string because the baud combo box holds strings; it matches an entry of BAUDS, so
     * setSelectedItem can pick it.
     */
    private static final String DEFAULT_BAUDRATE = "115200";
    /**
     * Rate for the first two RLMW attempts, and the rate shown after an RLMW hit while retryDelta
     * is below 4.
     */
    private static final int BAUDRATE_RLMW6_W8 = 38400;
    /**
     * Rate for the RLMW attempt made while retryDelta equals 3, shown after later RLMW hits and
     * after a CLM device is added.
     */
    private static final int BAUDRATE_RLMW12 = 115200;
    /**
     * Entries of the baud combo box; getSerialBaudrate parses the chosen one back to an int.
     */
    private static final String[] BAUDS = { "9600", "19200", "38400", "57600", "115200" };
    
    /**
     * Scan item properties copied, in this order, into the first three table columns; a null or
     * "null" value is shown as "-". The plugin name goes into the fourth column.
     */
    private static final String[] PROPS_TO_SHOW = { "type", "ser-address", "sernr" };

    /**
     * Only set and returned here; no scan step reads it.
     */
    private String projectorType;

    /** to refresh the projector list */
    private JButton refresh;

    /**
     * Index of the address column; it matches the position of "ser-address" in PROPS_TO_SHOW, so
     * getSelectedAddressList reads the address from the column where onScanFinished wrote it.
     */
    private static int COL_ADDRESS = 1;
    private JTable table;
    private DeviceTableModel tableModel;

    /**
     * Shared scanner fetched lazily by getDeviceScanner; it stays null until the first scan, and
     * getSelectedList and cleanUp skip their work while it is null.
     */
    private ProjectorSerialScanner projectorScanner;
    private JLabel messageOutput;

    private int refreshButtonWidth = 118;

    // serial port combobox
    private JComboBox serialPortInput;

    /**
     * Start address, limited to 1..254, default 1; every protocol begins at it.
     */
    private NumericValidatingTextField detectionStartInput;
    /**
     * Number of addresses for the LCD scan, limited to 1..254, default 3; the RLMW and CLM steps
     * ignore it.
     */
    private NumericValidatingTextField detectionRangeInput;
    private JComboBox baudRateInput;

    /**
     * Protocol of the scan in progress; refreshUI resets it to LCD_PROTOCOL, and onScanFinished
     * switches it to RLMWHD_Protocol after an empty LCD scan.
     */
    ConnectionProtocolState currConnProtocol = ConnectionProtocolState.LCD_PROTOCOL;
    /**
     * Counts fallback steps within one refresh: 1 after the LCD miss, then raised by each RLMW
     * miss. scanForData uses 115200 only while it equals 3, and onScanFinished moves on to the CLM
     * probe once three RLMW scans have come back empty.
     */
    int retryDelta = 0;
    
    /**
     * Create a new <code>SerialPanel</code> which discovers devices and provides GUI for allowing the user to select
     * which devices should be displayed in the UI.
     */
    public SerialPanel()
    {
        // Builds every control at once, so table, baudRateInput, serialPortInput and the detection
        // fields exist before any public method runs.
        initUI();
    }

    private void initUI()
    {
        this.setLayout(new BorderLayout());

        this.add(getLookupPanel(), BorderLayout.CENTER);

    }

    /**
     * Get the type of the projector which is added
     * 
     * @return The type of the projector.
     */
    public String getProjectorType()
    {
        return this.projectorType;
    }

    /**
     * Set the type of the Projector
     * 
     * @param projectorType Type of the projector.
     */
    public void setProjectorType(String projectorType)
    {
        this.projectorType = projectorType;
    }

    /**
     * Lays out a two-column grid: communication and detection settings side by side on top, the
     * refresh button and status label across both columns below, and the table last. The table
     * takes all extra space through its 2.0 weights. row is pre-incremented from 0, giving grid
     * rows 1, 1, 2, 3; GridBagLayout only uses their relative order.
     */
    private JPanel getLookupPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        int row = 0;
        panel.setBorder(BorderFactory.createTitledBorder(translationCore.translate("discovered.serial.devices")));

        JPanel communicationSettingsPanel = createCommunicationSettingsPanel();
        panel.add(communicationSettingsPanel, new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(createDetectSettingsPanel(), new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        JPanel refreshPanel = createRefreshPanel();
        panel.add(refreshPanel, new GridBagConstraints(0, ++row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));

        JComponent tablePanel = getTablePanel();
        panel.add(tablePanel, new GridBagConstraints(0, ++row, 2, 1, 2.0, 2.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    private JPanel createRefreshPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(getRefreshInput(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(getMessageOutput(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        return panel;
    }

    private JComponent getTablePanel()
    {
        // The scroll pane and its viewport are non-opaque, so the panel background shows through
        // any area the rows do not fill; 650 by 310 is only a preferred size.
        JScrollPane scrollPane = new JScrollPane(getTable());
        scrollPane.setPreferredSize(new Dimension(650, 310));
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        return scrollPane;
    }

    private JPanel createCommunicationSettingsPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(translationCore.translate("communication.settings")));
        panel.setPreferredSize(new Dimension(200, 100));

        // -- serial port
        JLabel serialPort = new JLabel(translationCore.translate("serial.port"));
        serialPort.setPreferredSize(new Dimension(100, 25));
        JLabel baudRate = new JLabel(translationCore.translate("baud.rate"));
        baudRate.setPreferredSize(new Dimension(100, 25));

        serialPortInput = new JComboBox();
        serialPortInput.setPreferredSize(new Dimension(100, 25));
        // The port list is filled only here, when the panel is built; a refresh does not re-read
        // it.
        for (String port : SerialConnector.GetAvailablePorts(false))
        {
            serialPortInput.addItem(port);
       }
        baudRateInput = new JComboBox(BAUDS);
        baudRateInput.setPreferredSize(new Dimension(100, 25));
        baudRateInput.setSelectedItem(DEFAULT_BAUDRATE);

        int row = 0;
        row++;
        panel.add(serialPort, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(serialPortInput, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));

        // -- com port baudrate
        row++;
        panel.add(baudRate, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(baudRateInput, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        return panel;
    }

    private Component createDetectSettingsPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(translationCore.translate("detection.settings")));
        panel.setPreferredSize(new Dimension(200, 100));

        // -- start address and range
        JLabel start = new JLabel(translationCore.translate("start.address"));
        start.setPreferredSize(new Dimension(100, 25));
        JLabel range = new JLabel(translationCore.translate("range"));
        range.setPreferredSize(new Dimension(100, 25));

        detectionStartInput = new NumericValidatingTextField();
        detectionStartInput.setPreferredSize(new Dimension(100, 25));
        detectionStartInput.setMinValue(1);
        detectionStartInput.setMaxValue(254);
        detectionStartInput.setValue(1);

        detectionRangeInput = new NumericValidatingTextField();
        detectionRangeInput.setPreferredSize(new Dimension(100, 25));
        detectionRangeInput.setMinValue(1);
        detectionRangeInput.setMaxValue(254);
        detectionRangeInput.setValue(3);

        int row = 0;

        row++;
        panel.add(start, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
        panel.add(detectionStartInput, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));

        row++;
        panel.add(range, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        panel.add(detectionRangeInput, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        return panel;
    }

    private JButton getRefreshInput()
    {
        // Created once and reused; setControlsEnabled also reaches the button through this getter.
        if (refresh == null)
        {
            refresh = new JButton(translationCore.translate("refresh"), ImageLoader.getImageIcon("/images/service_refresh.png"));
            refresh.setPreferredSize(new Dimension(refreshButtonWidth, 25));
            refresh.setToolTipText(translationCore.translate("refresh.tooltiptext"));
            // Each click restarts the whole fallback sequence through refreshUI.
            refresh.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    refreshUI();
                }
            });
        }
        return refresh;
    }

    /**
     * A message that should inform the user whether searching is in progress or finished.
     * 
     * @return The message label.
     */
    private JLabel getMessageOutput()
    {
        // Created empty on first use; scanForData and onScanFinished set its text and icon.
        if (messageOutput == null)
        {
            messageOutput = new JLabel();
           
        }
        return messageOutput;
    }

    private JTable getTable()
    {
        if (table == null)
        {
            table = new JTable();
            table.setModel(getModel());
                        
            TableColumn column = null;
            // Only the first column gets a fixed minimum of 45 pixels; the other columns share the
            // remaining width.
            column = table.getColumnModel().getColumn(0);
            column.setPreferredWidth(45);
            column.setMinWidth(45);
            
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // Acts only once a selection gesture has settled; events sent while a drag is
                    // still adjusting are ignored.
                    if (!e.getValueIsAdjusting())
                    {
                        // With several rows selected, getSelectedRow gives the lowest selected
                        // index.
                        int selectedRow = table.getSelectedRow();
                        doSelectedRow(selectedRow);
                    }
                }
            });
        }
        return table;
    }

    /**
     * When a row is clicked/selected
     * 
     * @param selectedRow
     */
    private void doSelectedRow(int selectedRow)
    {
        // Column 3 is the plugin column filled by onScanFinished and scanForCLMWHD.
        String pluginName = (String) getModel().getValueAt(selectedRow, 3);
    }

    private DeviceTableModel getModel()
    {
        if (tableModel == null)
        {
            // Column order is type, address, serial number, plugin; the first three follow
            // PROPS_TO_SHOW and the last holds the plugin name appended after them.
            tableModel = new DeviceTableModel();
            List<String> colNames = new ArrayList<String>();
            colNames.add(translationCore.translate("column.projector.type"));
            colNames.add(translationCore.translate("column.device.address"));
            colNames.add(translationCore.translate("column.serial.number"));
            colNames.add(translationCore.translate("column.plugin"));
            tableModel.setColumns(colNames, null);
        }
        return tableModel;
    }

    /**
     * Refresh the UI by re-detecting the network.
     */
    public void refreshUI()
    {
        // Resets the fallback state, so every refresh starts again with an LCD scan at the user's
        // settings.
        currConnProtocol = ConnectionProtocolState.LCD_PROTOCOL;
        retryDelta = 0;
        startGettingData();
    }

    private void startGettingData()
    {
        Thread scanData = new Thread()
        {
            public void run()
            {
                scanForData();
            }
        };
        // The Thread is never started. invokeLater runs its run() on the event dispatch thread,
        // where scanForData updates the label and the table.
        SwingUtilities.invokeLater(scanData);
    }

    /**
     * Gets the start address chosen by the user.
     * 
     * @return The start serial address
     */
    public int getDetectionStart()
    {
        // Read by scanForData and by scanForCLMWHD, which both start probing at this address.
        return detectionStartInput.getValueAsInt();
    }
    
    /**
     * Gets the range (number of addresses to try) to use in the detection.
     * 
     * @return The number of addresses to try.
     */
    public int getDetectionRange()
    {
        return detectionRangeInput.getValueAsInt();
    }

    private void setSerialBaudrate(int baud)
    {
        // The int becomes a string such as "38400", matching an entry of BAUDS, so the combo box
        // shows the rate the devices answered at and the next LCD scan starts at it.
        baudRateInput.setSelectedItem("" + baud);
        baudRateInput.updateUI();
    }        
        
    /** 
     * Gets baudrate used in the detection.
     * 
     * @return The selected baudrate.
     */
    private int getSerialBaudrate() 
    {
        // Fallback used when nothing is selected or the text does not parse; a parse error is only
        // logged.
        int baudrate = 115200; // Default value

        String strValue = (String) baudRateInput.getSelectedItem();
        if (strValue != null)
        {
            try 
            {
                baudrate = Integer.parseInt(strValue);
            }
            catch (NumberFormatException ex)
            {
                 logger.error(ex.toString());
            }
        }
        return baudrate;
    }
    
    /**
     * Starts the serial detection with the current protocol settings.
     */
    private void scanForData()
    {
        this.logger.debug("Getting data...");
        getMessageOutput().setText(translationCore.translate("getting.data"));
        getMessageOutput().setIcon(ImageLoader.getImageIcon("/images/wait.gif"));
        // The controls stay disabled until onScanFinished, or the failure to start the scan below,
        // re-enables them, so the settings cannot change during a scan.
        setControlsEnabled(false);
        // Cleared on every call, so each attempt in the fallback sequence starts from an empty
        // table.
        getModel().clear();

        // Copied once, so the whole setup below sees a single protocol value.
        ConnectionProtocolState connProtocol = currConnProtocol;

        try
        {
            String comPort = getSelectedComPort();
            int baudrate = getSerialBaudrate();
            int startAddress = getDetectionStart();
            // Inclusive end address: start 1 with range 3 gives 1 + 3 - 1 = 3, so addresses 1, 2
            // and 3 are probed.
            int stopAddress = startAddress + getDetectionRange() - 1;
            // The scanner is given the connector by this id string; the RLMW branch swaps in its
            // own id.
            String serialConnId = "Barco_LCDDLP_Serial_Connector";
            if (connProtocol == ConnectionProtocolState.RLMWHD_Protocol)    
            {
                serialConnId = "RLMWSerialConnector";
                // RLMW probes only the start address and ignores the combo box rate: 38400
                // normally, and 115200 on the attempt where retryDelta is 3.
                stopAddress = startAddress;
                baudrate = BAUDRATE_RLMW6_W8;
                if (retryDelta == 3)
                {
                    baudrate = BAUDRATE_RLMW12;
                }
            }
            // The result arrives later through onScanFinished; until then the controls stay
            // disabled and the wait icon stays shown.
            getDeviceScanner().detect(comPort, baudrate, startAddress, stopAddress, serialConnId);
        }
        catch (Exception e)
        {
            // If setting up the scan throws, the exception message replaces the wait text and the
            // controls are re-enabled here.
            e.printStackTrace();
            getMessageOutput().setIcon(null);
            getMessageOutput().setText(e.getMessage());
            setControlsEnabled(true);
        }
    }

    /**
     * get the selected com port
     */
    private String getSelectedComPort()
    {
        return (String) serialPortInput.getSelectedItem();
    }
    
    /**
     * Get the instance of the device scanner and return it.
     * 
     * @return The instance of the device scanner.
     */
    private ProjectorSerialScanner getDeviceScanner()
    {
        if (projectorScanner == null)
        {
            // The scanner is a shared instance; clearListeners drops any listener registered
            // elsewhere, so only this panel receives onScanFinished. This runs once per panel,
            // because projectorScanner stays set afterwards.
            projectorScanner = ProjectorSerialScanner.getInstance();
            projectorScanner.clearListeners();
            projectorScanner.addListener(this);
        }
        return projectorScanner;
    }

    private SerialDeviceScanItem getItemWithAddress(List<SerialDeviceScanItem> list, String address)
    {
        // Addresses come from the table as strings and are compared as numbers with each item's
        // Integer address; the first match wins, and null means no detected item has that address.
        Integer wantedAddress = Integer.parseInt(address);

        for (SerialDeviceScanItem item : list)
        {
            Integer itemAddr = item.getAddress();
            if (itemAddr.equals(wantedAddress))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Gets a list of the selected projectors.
     * 
     * @return The list of <code>DeviceScanItem</code> representing all the selected items.
     */
    public List<DeviceScanItem> getSelectedList()
    {
        // Results follow ascending table row order. Rows with no matching detected item are
        // skipped, and before the first scan the list is empty.
        List<DeviceScanItem> listSelectedItems = new ArrayList<DeviceScanItem>();
        List<String> listSelectedAddress = getSelectedAddressList();

        if (projectorScanner != null)
        {
            List<SerialDeviceScanItem> listAllItems = projectorScanner.getDetectedDevices();
            for (String address : listSelectedAddress)
            {
                SerialDeviceScanItem selItem = getItemWithAddress(listAllItems, address);
                if (selItem != null)
                {
                    listSelectedItems.add(selItem);
                }
            }
        }
        return listSelectedItems;
    }

    private List<String> getSelectedAddressList()
    {
        List<String> selectedAddresses = new ArrayList<String>();
        for (int r : table.getSelectedRows())
        {
            String address = (String) table.getModel().getValueAt(r, COL_ADDRESS);
            selectedAddresses.add(address);
        }
        return selectedAddresses;
    }

    /**
     * Toggles every user input, so neither the settings nor refresh can change mid-scan; the table
     * itself stays enabled.
     */
    private void setControlsEnabled(boolean b)
    {
        getRefreshInput().setEnabled(b);
        serialPortInput.setEnabled(b);
        baudRateInput.setEnabled(b);
        detectionStartInput.setEnabled(b);
        detectionRangeInput.setEnabled(b);
    }

    /**
     * Called by the scanner when a scan ends, from whatever thread it uses; all work moves onto
     * the event dispatch thread. The error argument is not read: the outcome is judged only from
     * the detected device list.
     */
    @Override
    public void onScanFinished(Exception error)
    {
        SwingUtilities.invokeLater(new Thread()
        {
            public void run()
            {
                setControlsEnabled(true);
                getMessageOutput().setIcon(null);
                // The scanner's list may be null; that counts the same as no devices found.
                List<SerialDeviceScanItem> list = projectorScanner.getDetectedDevices();
                if (list != null && list.size() > 0)
                {
                    getMessageOutput().setText("Found " + list.size() + " projectors on the serial port.");
                    for (SerialDeviceScanItem item : list)
                    {
                        List<Object> row = new ArrayList<Object>();
                        for (int i = 0; i < PROPS_TO_SHOW.length; i++)
                        {
                            String data = item.getPropertyAsString(PROPS_TO_SHOW[i]);
                            if (data == null || data.equals("null"))
                            {
                                row.add("-");
                            }
                            else
                            {
                                row.add(data);
                            }
                        }
                        // The plugin comes from EthernetDeviceCreator.getSupportedPlugin; "No
                        // Plugin" fills the column when none matches.
                        AbstractPlugin plugin = EthernetDeviceCreator.getSupportedPlugin(item);
                        row.add(plugin != null ? plugin.getDescription().getName() : "No Plugin");
                        logger.debug("Adding row: " + row);
                        getModel().addRow(row);
                    }
                    // Listeners are notified once, after all rows are added.
                    getModel().fireTableDataChanged();
                    // After an RLMW hit, the combo box shows the rate that found it. Attempts with
                    // retryDelta 1 or 2 used 38400. The 115200 attempt is seen here with
                    // retryDelta already 4, because its increment ran before this queued runnable.
                    if (currConnProtocol == ConnectionProtocolState.RLMWHD_Protocol)
                    {
                        if (retryDelta < 4)
                        {
                            setSerialBaudrate(BAUDRATE_RLMW6_W8);
                        }
                        else
                        {
                            setSerialBaudrate(BAUDRATE_RLMW12);
                        }
                    }
                }
                else
                {
                    getMessageOutput().setText(translationCore.translate("no.devices.found"));
                    // After an LCD miss, the protocol switches, retryDelta becomes 1, and the
                    // first RLMW scan starts directly, since this code already runs on the event
                    // dispatch thread.
                    if (currConnProtocol == ConnectionProtocolState.LCD_PROTOCOL)
                    {
                        currConnProtocol = ConnectionProtocolState.RLMWHD_Protocol;
                        retryDelta++;
                        scanForData();
                    }
                    else if (currConnProtocol == ConnectionProtocolState.RLMWHD_Protocol)
                    {
                        // Retry the RLMW scan, then once more at the higher baudrate, then fall back to CLM
                        if (retryDelta++ < 2)
                        {
                            // The post-increment compares the old value: an old value of 1 becomes
                            // 2 and retries at 38400, while an old value of 2 becomes 3 and goes
                            // on to the next test.
                            scanForData();
                        }
                        else if (retryDelta == 3) 
                        {
                            // The test above has already raised retryDelta to 3. scanForData must
                            // run before the increment below, because it picks BAUDRATE_RLMW12
                            // only while retryDelta equals 3. Afterwards retryDelta is 4, so the
                            // next miss falls through to scanForCLMWHD.
                            scanForData();
                            retryDelta++;
                        }
                        else
                        {
                            // Reached when retryDelta was 4 before this miss, so it is now 5; the
                            // CLM probe runs synchronously here, using the baud rate currently
                            // shown in the combo box.
                            scanForCLMWHD();
                        }
                    }
                }
            }
        });
    }
 
    /**
     * Probes one device at the start address through an LCD/DLP serial connector opened directly,
     * without the scanner. A reply yields a type and serial number that become a scan item. It
     * runs on the event dispatch thread, so the UI waits until the probe ends.
     */
    private void scanForCLMWHD()
    {
        logger.debug("Scanning for CLMWHD ");

        Barco_LCDDLP_Serial_Connector clmwhdConn = null;
        try
        {
            Connector conn = ConnectionHandler.getInstance().createConnector("Barco_LCDDLP_Serial_Connector");
            if (conn instanceof Barco_LCDDLP_Serial_Connector) 
            {
                clmwhdConn = (Barco_LCDDLP_Serial_Connector)conn;
            }
            else
            {
                this.logger.error("Unexpected connector ID '" + conn.getID() + "'! Expected 'Barco_LCDDLP_Serial_Connector'.");
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to create the CLM connector: " + e.getMessage());
        }
        // Creation failures are logged above. Without a connector the probe ends here, leaving
        // the no-devices message on screen.
        if (clmwhdConn == null)
        {
            return;
        }
        // An open connector is disconnected first, so connect below opens the port with this
        // probe's settings.
        if (clmwhdConn.isConnected())
        {
            try
            {
                clmwhdConn.disconnect();
            }
            catch (ConnectionException e)
            {
                logger.error("Failed to disconnect");
            }
        }
        
        // Connection string in the form "port,baud,8,1,None", for example "COM1,38400,8,1,None"
        // when COM1 and 38400 are selected.
        StringBuilder sb = new StringBuilder();
        sb.append(this.getSelectedComPort());
        sb.append(",");
        sb.append(getSerialBaudrate());
        sb.append(",8,1,None");
        try
        {
            clmwhdConn.connect(sb.toString());
        }
        catch (Exception e)
        {
            // A connect failure is only logged; the reads below still run, and any exception they
            // throw is caught further down.
            logger.error("Failed to connect to serial port '" + sb.toString() + "'", e);
        }
    
        int address = getDetectionStart();
        // The same three-value command is sent to the start address for both reads below.
        int[] clmwhdCommand = new int[3];
        clmwhdCommand[0] = 0x2A;
        clmwhdCommand[1] = 0x01;
        clmwhdCommand[2] = -94;
        
        try 
        {
            int[] deviceInfo = clmwhdConn.readData(address, clmwhdCommand);
            
            if (deviceInfo.length > 0) 
            {
                String typeDevice = "";
                // The first reply value picks the type: 1 gives "CLM W6", 2 gives "CLM HD6", and
                // any other value leaves it empty.
                if (deviceInfo[0] == 1)
                {
                    typeDevice = "CLM W6";
                }
                else if (deviceInfo[0] == 2)
                {
                    typeDevice = "CLM HD6";
                }

                String serialInfo = clmwhdConn.readString(address, clmwhdCommand);
                // Only a reply longer than 10 characters counts; its first 10 characters become
                // the serial number, so a 12-character reply keeps characters 0 to 9.
                if (serialInfo != null && serialInfo.length() > 10) 
                {
                    String serialNumber = serialInfo.substring(0, 10);

                    SerialDeviceScanItem item = new SerialDeviceScanItem(address, typeDevice,
                            serialNumber, getSelectedComPort(), getSerialBaudrate());

                    // Save the information
                    getDeviceScanner().getDetectedDevices().add(item);

                    // check if plugin can handle the scanned device
                    AbstractPlugin plugin = PluginManager.getInstance().getPlugin("plugin.barco.projector.clmwhd");
                    // The item is already in the scanner's detected list at this point; it reaches
                    // the table only if this plugin's scan utility supports it.
                    AbstractDeviceScanItemUtil util = AbstractDeviceCreator.getScanUtilFromPlugin(plugin);
                    if (util.isSupported(item))
                    {
                        // onScanFinished has already re-enabled the controls; this repeats that
                        // and clears the wait icon.
                        setControlsEnabled(true);
                        getMessageOutput().setIcon(null);
 
                        List<Object> row = new ArrayList<Object>();
                        for (int i = 0; i < PROPS_TO_SHOW.length; i++)
                        {
                            String data = item.getPropertyAsString(PROPS_TO_SHOW[i]);
                            if (data == null || data.equals("null"))
                            {
                                row.add("-");
                            }
                            else
                            {
                                row.add(data);
                            }
                        }
                        row.add(plugin != null ? plugin.getDescription().getName() : "No Plugin");
                        // The combo box is set to 115200, so the next refresh starts its LCD scan
                        // at that rate.
                        setSerialBaudrate(BAUDRATE_RLMW12);
                        getModel().addRow(row);
                        getModel().fireTableDataChanged();
                    }
                 }
            }
        }
        catch (Exception e) 
        {
            // Any failure during the reads or item handling is logged at debug level only, and the
            // no-devices message stays shown.
            logger.debug("Could not read data.");
        }
        finally  
        {
            try {
                // Runs after every probe that got a connector, whether the reads succeeded or not.
                clmwhdConn.disconnect();
            }
            catch (ConnectionException e1)
            {
                logger.debug("Could not disconnect.");
            }
       }
    }

    public void cleanUp()
    {
        // Cancels the shared scanner and removes all its listeners, this panel included, so a
        // running scan no longer reports here. getDeviceScanner will not re-register the panel,
        // because projectorScanner stays set.
        if (projectorScanner != null)
        {
            projectorScanner.setCancelled(true);
            projectorScanner.clearListeners();
        }
    }

    /**
     * Installs a <code>DoubleClickSelector</code> so that, whenever a double-click on the table occurs, the selector is called.
     * 
     * @param sel The selector to install.
     */
    public void installDoubleClickSelector(DoubleClickSelector sel)
    {
        // The constructor builds the table, so on a constructed panel the listener is always
        // attached; each call adds one more listener.
        if (table != null)
        {
            table.addMouseListener(sel);
        }
    }
}
