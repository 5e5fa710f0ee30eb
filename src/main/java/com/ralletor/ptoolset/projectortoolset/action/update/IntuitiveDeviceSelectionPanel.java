/*
 * Lets the user choose a device to update, either by picking a row from a network scan table or by
 * typing an IP and pressing a check button. The constructor builds the layout and then queues a
 * scan. The scanner calls back `onScanFinished`, which fills the table, re-enables refresh and
 * enables the IP field. Picking a row or pressing check runs `searchForProjectorType`, which looks
 * the type up in the table rows first and then probes the device on two ports. The result is
 * stored in `projectorIP` and `projectorType`, and the listener is told which later panels to
 * enable or disable.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.ptoolset.projectortoolset.action.adddevice.DeviceTableModel;
import com.ralletor.toolset.core.scan.DeviceScanListener;
import com.ralletor.toolset.core.scan.DeviceScanner;
import com.ralletor.toolset.core.scan.EthernetDeviceScanItem;
import com.ralletor.util.ui.ImageLoader;
import com.ralletor.util.ui.JIPChangeListener;
import com.ralletor.util.ui.JIPPanel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * The panel registers itself with its own scanner; of the four scan callbacks only
 * `onScanFinished` does any work, and the others are empty.
 */
public class IntuitiveDeviceSelectionPanel extends JPanel implements DeviceScanListener {

    private Logger logger = Logger.getInstanceFor(this);

    private Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);

    /**
     * Receives the `PANEL_02`/`PANEL_03` enable and disable calls, and is passed on to
     * `readProjectorTypeFromDevice` when the type is read over the network.
     */
    private IntuitiveUpdateListener listener;

    private UpdaterUtil updaterUtil;

    /**
     * Holds the IP of the last check. It is written at the end of every lookup that gets past the
     * empty-IP test, even when the type could not be found.
     */
    private String projectorIP;
    /**
     * Set to `null` when the last lookup found no type.
     */
    private String projectorType;

    private JIPPanel projectorIPInput;
    private JLabel projectorTypeOutput;
    private JButton checkIP;

    private JButton refresh;

    private JTable table;
    private DeviceTableModel tableModel;

    private DeviceScanner projectorScanner;

    private JLabel messageOutput;

    /**
     * Scan properties copied into each table row; their order must match the column names in
     * `getModel`, since `readProjectorTypeFromTable` reads the type from index 0 and the IP from
     * index 3.
     */
    private static final String[] PROPS_TO_SHOW = {"type", "broadcast", "hostname", "ip-address", "mac-address"};

    /**
     * `initUI` must run before `getData`, because `onScanFinished` calls `setEnabled` on
     * `projectorIPInput`, which `initUI` creates.
     */
    public IntuitiveDeviceSelectionPanel(IntuitiveUpdateListener listener) {
        this.listener = listener;
        updaterUtil = new UpdaterUtil();
        setOpaque(false);

        initUI();

        getData();
    }

    private void initUI() {
        setLayout(new GridBagLayout());

        int row = 0;

        JLabel ipAddress = new JLabel(translationCore.translate("the ip address of device to update"));
        projectorIPInput = new JIPPanel();
        projectorIPInput.setAlignment(0);
        // Editing the IP only enables the check button; the lookup itself waits until the button
        // is pressed.
        projectorIPInput.setJIPChangeListener(new JIPChangeListener() {
            @Override
            public void dataChanged(String data) {
                try {
                    doIPWasManuallyChanged(data);
                } catch (UpdaterException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        });
        // Kept disabled until the first scan completes, and `onScanFinished` enables it.
        projectorIPInput.setEnabled(false);

        JLabel typeDevice = new JLabel(translationCore.translate("type of projector"));
        projectorTypeOutput = new JLabel(translationCore.translate("none selected"));


        row++;
        add(ipAddress,
                new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 25, 0, 0), 0, 0));
        add(projectorIPInput,
                new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        add(getCheckIP(),
                new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        row++;
        add(typeDevice,
                new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        add(projectorTypeOutput,
                new GridBagConstraints(1, row, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

        JPanel tablePanel = getTablePanel();
        row++;
        // The weight of 2.0 and the `BOTH` fill give all extra space to the table panel, which
        // spans the three columns above it.
        add(tablePanel,
                new GridBagConstraints(0, row, 3, 1, 2.0, 2.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(15, 0, 0, 0), 0, 0));
    }

    /**
     * Get the current projector IP.
     *
     * @return the current projector IP.
     */
    public String getProjectorIP() {
        return projectorIP;
    }

    public void setProjectorIP(String projectorIP) {
        // Rejects `null` or empty input with an unchecked exception rather than storing it.
        if (projectorIP == null || projectorIP.length() == 0) throw new IllegalArgumentException("Projector IP should not be empty or null.");
        this.projectorIP = projectorIP;
    }

    public String getProjectorType() {
        return projectorType;
    }

    public void setProjectorType(String projectorType) {
        this.projectorType = projectorType;
    }

    private void doIPWasManuallyChanged(String data) throws UpdaterException {
        getCheckIP().setEnabled(true);
    }

    private void searchForProjectorType() throws UpdaterException {
        projectorTypeOutput.setText("-");

        String checkedType = getProjectorTypeForSelectedIP(projectorIPInput.getIP());
        // A failed lookup disables both `PANEL_02` and `PANEL_03`; a successful one enables only
        // `PANEL_02`.
        if (checkedType == null) {
            projectorTypeOutput.setText("Could not read type for " + projectorIPInput.getIP());
            listener.changePanelState(IntuitiveUpdatePanel.PANEL_02, false);
            listener.changePanelState(IntuitiveUpdatePanel.PANEL_03, false);
        } else {
            projectorTypeOutput.setText(checkedType);
            listener.changePanelState(IntuitiveUpdatePanel.PANEL_02, true);
        }

        // Reached only with a non-empty IP, since `getProjectorTypeForSelectedIP` throws on an
        // empty one before this point.
        setProjectorIP(projectorIPInput.getIP());
        setProjectorType(checkedType);
    }

    private String getProjectorTypeForSelectedIP(String ipToTest) throws UpdaterException {
        // This is an `IllegalArgumentException`, which is unchecked, so it is not caught by the
        // callers' `UpdaterException` handlers.
        if (ipToTest == null || ipToTest.length() == 0) throw new IllegalArgumentException("The IP should not be empty or null.");
        logger.debug("Getting type for '" + ipToTest + "'");

        // The scanned rows are consulted first, so an IP already seen by the scan needs no network
        // probe.
        String projectorType = readProjectorTypeFromTable(ipToTest);

        if (projectorType == null) {
            // try the newer port first, then fall back to the older one
            if (updaterUtil.checkIfDeviceIsReachable(ipToTest, "43728")) {
                projectorType = updaterUtil.readProjectorTypeFromDevice(ipToTest, "43728", listener);
            } else if (updaterUtil.checkIfDeviceIsReachable(ipToTest, "43680")) {
                projectorType = updaterUtil.readProjectorTypeFromDevice(ipToTest, "43680", listener);
            } else {
                // When neither port answers, the type stays `null`, and the caller reports that
                // the type could not be read.
                logger.debug("The IP '" + ipToTest + "' is not reachable.");
            }
        }

        logger.debug("The type for '" + ipToTest + "' is '" + projectorType + "'");
        return projectorType;
    }

    private String readProjectorTypeFromTable(String ipToTest) {
        String projectorTypeFromTable = null;
        // Indices of the "ip-address" and "type" entries in `PROPS_TO_SHOW`.
        int IP_COL = 3;
        int TYPE_COL = 0;
        String rowIP;

        for (int i = 0; i < getModel().getRowCount(); i++) {
            rowIP = (String) getModel().getValueAt(i, IP_COL);
            // The first matching row wins. Scan rows hold "-" instead of `null`, so `rowIP` always
            // has a value here.
            if (rowIP.equals(ipToTest)) {
                projectorTypeFromTable = (String) getModel().getValueAt(i, TYPE_COL);
                break;
            }
        }

        if (projectorTypeFromTable == null) {
            logger.debug("Could not get type via scanned projectors.");
        }
        return projectorTypeFromTable;
    }

    private JPanel getTablePanel() {
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new GridBagLayout());
        tablePanel.setOpaque(false);

        int row = 0;

        // The scroll pane and its viewport are made non-opaque so the panel's own background shows
        // through.
        JScrollPane scrollPane = new JScrollPane(getTable());
        scrollPane.setPreferredSize(new Dimension(750, 400));
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        row++;
        JButton refreshInput = getRefreshInput();
        tablePanel.add(refreshInput,
                new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        tablePanel.add(getMessageOutput(),
                new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 5, 0), 0, 0));
        row++;
        tablePanel.add(scrollPane,
                new GridBagConstraints(0, row, 2, 1, 2.0, 2.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return tablePanel;
    }

    private JButton getCheckIP() {
        // Created lazily, so `initUI` and `doIPWasManuallyChanged` get the same button no matter
        // which calls first.
        if (checkIP == null) {
            checkIP = new JButton(ImageLoader.getImageIcon("/images/client_network.png"));
            checkIP.setPreferredSize(new Dimension(40, 24));
            checkIP.setToolTipText(translationCore.translate("checks the IP"));
            // Starts disabled and is enabled only by an edit to the IP field.
            checkIP.setEnabled(false);
            checkIP.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doCheckIP();
                }
            });
        }
        return checkIP;
    }

    private void doCheckIP() {
        // The wait cursor covers the whole synchronous lookup, which may include network probes on
        // both ports.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            searchForProjectorType();
        } catch (UpdaterException e) {
            logger.error(e.getMessage());
            return;
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            getCheckIP().setEnabled(false);
        }
    }

    private JButton getRefreshInput() {
        if (refresh == null) {
            refresh = new JButton(translationCore.translate("refresh"), ImageLoader.getImageIcon("/images/service_refresh.png"));
            // `refreshButtonWidth` is already 118 here, because field initializers run before the
            // constructor body.
            refresh.setPreferredSize(new Dimension(refreshButtonWidth, 25));
            refresh.setToolTipText(translationCore.translate("refresh tooltiptext"));
            refresh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refreshUI();
                }
            });
        }
        return refresh;
    }

    private JLabel getMessageOutput() {
        if (messageOutput == null) {
            messageOutput = new JLabel();
        }
        return messageOutput;
    }

    /**
     * Get the table.
     *
     * @return the table
     */
    private JTable getTable() {
        if (table == null) {
            table = new JTable();
            table.setModel(getModel());

            // Single selection lets `getSelectedRow` name the one row that was chosen.
            table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

            TableColumn column = null;

            // Minimum widths are fixed for the first three columns; `AUTO_RESIZE_LAST_COLUMN`
            // makes the last column absorb any resizing.
            column = table.getColumnModel().getColumn(0);
            column.setPreferredWidth(50);
            column.setMinWidth(50);

            column = table.getColumnModel().getColumn(1);
            column.setPreferredWidth(46);
            column.setMinWidth(46);

            column = table.getColumnModel().getColumn(2);
            column.setPreferredWidth(240);
            column.setMinWidth(240);

            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Events that are still adjusting are skipped, so the lookup runs once per
                    // finished selection. `PANEL_03` is then disabled whatever the lookup found.
                    if (!e.getValueIsAdjusting()) {
                        int selectedRow = table.getSelectedRow();
                        doSelectedRow(selectedRow);
                        listener.changePanelState(IntuitiveUpdatePanel.PANEL_03, false);
                    }
                }
            });
        }

        return table;
    }

    private void doSelectedRow(int selectedRow) {
        // Column 3 holds the "ip-address" property of the scanned row.
        String ipData = (String) getModel().getValueAt(selectedRow, 3);
        if (ipData != null) {
            projectorIPInput.setIP(ipData);

            try {
                searchForProjectorType();
            } catch (UpdaterException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Get the table model.
     *
     * @return the table model
     */
    private DeviceTableModel getModel() {
        // The column names are added in the same order as `PROPS_TO_SHOW`, so each header sits
        // over its property.
        if (tableModel == null) {
            tableModel = new DeviceTableModel();

            List<String> colNames = new ArrayList<String>();
            colNames.add(translationCore.translate("Projector type"));
            colNames.add(translationCore.translate("Broadcast"));
            colNames.add(translationCore.translate("Hostname"));
            colNames.add(translationCore.translate("IP address"));
            colNames.add(translationCore.translate("MAC address"));
            tableModel.setColumns(colNames, null);
        }
        return tableModel;
    }

    /**
     * Public entry point for a rescan; it clears the table and starts the scanner again.
     */
    public void refreshUI() {
        getData();
    }

    private void getData() {
        Thread scanData = new Thread() {
            @Override
            public void run() {
                scanForData();
            }
        };

        // This runs from the constructor, yet refreshButtonWidth already holds 118 here. Field
        // initializers run before the constructor body, wherever they sit in the class.
        getRefreshInput().setPreferredSize(new Dimension(refreshButtonWidth, 25));
        // invokeLater runs the Thread object's run() on the event dispatch thread as a plain
        // Runnable, so scanForData and startScan run there too. This also happens only after the
        // constructor has returned.
        SwingUtilities.invokeLater(scanData);
    }

    private void scanForData() {
        logger.debug("Getting data...");

        // The status text and wait icon stay until `onScanFinished` replaces them, and refresh
        // stays disabled until then so that scans do not overlap.
        getMessageOutput().setText(translationCore.translate("Getting data..."));
        getMessageOutput().setIcon(ImageLoader.getImageIcon("/images/wait.gif"));
        getRefreshInput().setEnabled(false);

        // Emptied before scanning so rows from the previous scan are not left showing;
        // `onScanFinished` clears it again before refilling.
        getModel().clear();
        getDeviceScanner().startScan();
    }

    private DeviceScanner getDeviceScanner() {
        // Created and registered only once, so repeated refreshes reuse the same scanner and this
        // panel is never added as a listener twice.
        if (projectorScanner == null) {
            projectorScanner = new DeviceScanner();
            projectorScanner.addScanListener(this);
        }
        return projectorScanner;
    }

    /**
     * Width of the refresh button; `onScanFinished` switches between it and
     * `narrowRefreshButtonWidth`.
     */
    private int refreshButtonWidth = 118;
    /**
     * Derived once from refreshButtonWidth (118 - 3 = 115). A later change to refreshButtonWidth
     * is not carried over.
     */
    private int narrowRefreshButtonWidth = refreshButtonWidth - 3;

    public void onScanFinished(DeviceScanner scanner, Exception error) {
        getMessageOutput().setIcon(null);
        // The list is read from the `projectorScanner` field, not from the `scanner` argument.
        List<EthernetDeviceScanItem> list = projectorScanner.getList();
        logger.debug("got data, nbr in list: " + list.size());

        // For example, 23 devices give a button 118 wide, while 24 or more give 115.
        if (list.size() < 24) getRefreshInput().setPreferredSize(new Dimension(refreshButtonWidth, 25));
        else getRefreshInput().setPreferredSize(new Dimension(narrowRefreshButtonWidth, 25));
        getRefreshInput().setEnabled(true);

        // An error is logged, but any devices that were found are still listed; the error text
        // replaces the status message only when the list is empty.
        if (error != null) {
            logger.error("Network scan failed: " + error.getMessage(), error);
        }
        if (list.isEmpty()) {
            getMessageOutput().setText(error != null ? error.getMessage() : translationCore.translate("No projectors found on network."));
        } else {
            getMessageOutput().setText("Found " + list.size() + " projectors on network.");
        }

        //Create the table here
        getModel().clear();
        for (EthernetDeviceScanItem item : list) {
            List<Object> row = new ArrayList<Object>();
            for (int i = 0; i < PROPS_TO_SHOW.length; i++) {
                String data = item.getPropertyAsString(PROPS_TO_SHOW[i]);
                // Missing properties, including the literal text "null", are shown as "-".
                if (data == null || data.equals("null")) row.add("-");
                else row.add(data);
            }
            logger.debug("Adding row: " + row);
            getModel().addRow(row);
        }
        // Refreshes the table once, after all rows are added.
        getModel().fireTableDataChanged();

        // From the first finished scan on, the IP field stays enabled.
        projectorIPInput.setEnabled(true);
    }

    /**
     * Progress callbacks are required by the listener interface and ignored here.
     */
    public void onScanEstimatedEffort(int totalEffort) {
    }

    public void onScanEstimatedDone(int done) {
    }

    public void onScanIntermediate(DeviceScanner scanner, Exception error) {
    }

}
