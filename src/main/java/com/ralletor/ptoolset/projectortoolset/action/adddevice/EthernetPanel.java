/*
 * Shows, in a Swing panel, the devices that a DeviceScanner finds on the network, and lets the
 * caller read back which of them the user selected. Construction builds the layout and schedules a
 * first scan, and the refresh button schedules another. Each scan disables the button and the
 * table and clears the rows. The panel registers itself as the scanner's listener, and each
 * callback hands its work to the event dispatch thread, which updates the progress bar or rebuilds
 * the whole table from the scanner's current list. getSelectedList maps the selected rows back to
 * scan items by matching their IP address column.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.ptoolset.core.util.EthernetDeviceCreator;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.toolset.core.scan.DeviceScanListener;
import com.ralletor.toolset.core.scan.DeviceScanner;
import com.ralletor.toolset.core.scan.EthernetDeviceScanItem;
import com.ralletor.toolset.plugin.AbstractPlugin;
import com.ralletor.util.ui.ImageLoader;

import java.awt.BorderLayout;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Acts as its own scan listener, so the scanner it creates reports progress and results straight
 * back into this panel's components.
 */
public class EthernetPanel extends JPanel implements DeviceScanListener
{
    /**
     * Property keys read from each scan item, in the order of the first four table columns; a
     * fifth column holding the plugin name is appended after them.
     */
    private static final String[] PROPS_TO_SHOW = {"type", "hostname", "ip-address", "mac-address"};
    /**
     * Index of the IP address column, the third entry of PROPS_TO_SHOW; getSelectedIpAddressList
     * reads this column to find scan items again.
     */
    private static int COL_IPADDRESS = 2;
    private Logger logger = Logger.getInstanceFor(this);
    private Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);
    private String projectorIP;
    private String projectorType;
    private JButton refresh;
    private JTable table;
    private DeviceTableModel tableModel;
    private DeviceScanner projectorScanner;
    private JLabel messageOutput;
    private JProgressBar progressBar;
    private int refreshButtonWidth = 118;
    /**
     * Three pixels narrower than the normal refresh button (118 - 3 = 115), used once the list
     * reaches 24 devices.
     */
    private int narrowRefreshButtonWidth = refreshButtonWidth - 3;

    public EthernetPanel()
    {
        // The table and its components must exist before getData, because the scheduled scan
        // clears the model and disables the button and table.
        this.initUI();
        this.getData();
    }

    private void initUI()
    {
        this.setLayout(new BorderLayout());
        JLabel lbInfo = new JLabel(translationCore.translate("select.devices"));
        JPanel infoPanel = new JPanel();
        infoPanel.add(lbInfo);

        this.add(getTablePanel(), BorderLayout.CENTER);
        this.add(infoPanel, BorderLayout.SOUTH);
    }

    public String getProjectorIP()
    {
        return projectorIP;
    }

    /**
     * Rejects null or empty input with an IllegalArgumentException and leaves the stored value
     * unchanged; the projector type setter below accepts any value, null included.
     */
    public void setProjectorIP(String projectorIP)
    {
        if (projectorIP == null || projectorIP.length() == 0)
        {
            throw new IllegalArgumentException("Projector IP should not be empty or null.");
        }
        this.projectorIP = projectorIP;
    }

    public String getProjectorType()
    {
        return projectorType;
    }

    public void setProjectorType(String projectorType)
    {
        this.projectorType = projectorType;
    }

    /**
     * Builds a three-column grid: refresh button, status message and progress bar across the top
     * row, and the scroll pane below them, spanning all three columns and taking any extra space.
     */
    private JPanel getTablePanel()
    {
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new GridBagLayout());

        JScrollPane scrollPane = new JScrollPane(getTable());
        scrollPane.setPreferredSize(new Dimension(650, 310));
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);

        int row = 0;

        tablePanel.setBorder(BorderFactory.createTitledBorder(translationCore.translate("discovered.devices")));

        final JButton refreshInput = getRefreshInput();
        // row starts at 0, so the button, message and progress bar sit on grid row 1 and the scroll
        // pane on row 2, spanning three columns and taking the spare space.
        tablePanel.add(refreshInput, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
        tablePanel.add(getMessageOutput(), new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 15, 10, 0), 0, 0));
        tablePanel.add(getProgressBar(), new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(10, 15, 10, 0), 0, 0));
        tablePanel.add(scrollPane, new GridBagConstraints(0, ++row, 3, 1, 2.0, 2.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return tablePanel;
    }

    /**
     * Created once on first call, so the layout code and later callbacks all resize and enable the
     * same button; each click runs another scan through refreshUI.
     */
    private JButton getRefreshInput()
    {
        if (refresh == null)
        {
            refresh = new JButton(translationCore.translate("refresh"), ImageLoader.getImageIcon("/images/service_refresh.png"));
            refresh.setPreferredSize(new Dimension(refreshButtonWidth, 25));
            refresh.setToolTipText(translationCore.translate("refresh.tooltiptext"));
            refresh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    refreshUI();
                }
            });
        }
        return refresh;
    }

    private JLabel getMessageOutput()
    {
        if (messageOutput == null)
        {
            messageOutput = new JLabel();
        }
        return messageOutput;
    }

    private JProgressBar getProgressBar()
    {
        if (progressBar == null)
        {
            progressBar = new JProgressBar();
        }
        return progressBar;
    }

    /**
     * Built once and bound to the shared model. Column 3, the MAC address, keeps its default
     * width, while the other four get preferred widths.
     */
    private JTable getTable()
    {
        if (table == null)
        {
            table = new JTable();
            table.setModel(getModel());

            TableColumn column = null;

            column = table.getColumnModel().getColumn(0);
            column.setPreferredWidth(45);
            column.setMinWidth(45);

            column = table.getColumnModel().getColumn(1);
            column.setPreferredWidth(30);

            column = table.getColumnModel().getColumn(2);
            column.setPreferredWidth(60);

            column = table.getColumnModel().getColumn(4);
            column.setPreferredWidth(80);
        }
        return table;
    }

    /**
     * The five headers line up with the rows built in the scan callbacks: four values from
     * PROPS_TO_SHOW followed by the plugin name.
     */
    private DeviceTableModel getModel()
    {
        if (tableModel == null)
        {
            tableModel = new DeviceTableModel();
            List<String> colNames = new ArrayList<String>();
            colNames.add(translationCore.translate("column.projector.type"));
            colNames.add(translationCore.translate("column.hostname"));
            colNames.add(translationCore.translate("column.ip.address"));
            colNames.add(translationCore.translate("column.mac.address"));
            colNames.add(translationCore.translate("column.plugin"));
            tableModel.setColumns(colNames, null);
        }
        return tableModel;
    }

    public void refreshUI()
    {
        this.getData();
    }

    /**
     * Resets the button to its normal width right away, but defers the scan itself with
     * invokeLater so that it runs on the event dispatch thread after pending UI events.
     */
    private void getData()
    {
        Runnable scanData = new Runnable() {
            public void run() {
                EthernetPanel.this.scanForData();
            }
        };
        this.getRefreshInput().setPreferredSize(new Dimension(refreshButtonWidth, 25));
        SwingUtilities.invokeLater(scanData);
    }

    /**
     * Disables the refresh button and the table and empties the rows before the scan starts;
     * onScanFinished is the only place that enables them again.
     */
    private void scanForData()
    {
        logger.debug("Getting data...");
        getMessageOutput().setText(translationCore.translate("getting.data"));
        getMessageOutput().setIcon(ImageLoader.getImageIcon("/images/wait.gif"));
        getRefreshInput().setEnabled(false);
        this.getTable().setEnabled(false);

        getModel().clear();

        this.getDeviceScanner().startScan();
    }

    /**
     * Created lazily on the first scan and registered with this panel as its listener only once,
     * so later refreshes reuse the same scanner and do not add the listener twice.
     */
    private DeviceScanner getDeviceScanner()
    {
        if (this.projectorScanner == null)
        {
            projectorScanner = new DeviceScanner();
            projectorScanner.addScanListener(this);
        }
        return this.projectorScanner;
    }

    /**
     * Returns items in the order of the selected rows. A row whose IP text matches no scanned item
     * is left out, so the result can be shorter than the selection, and it is empty when nothing
     * is selected.
     */
    public List<DeviceScanItem> getSelectedList()
    {
        List<DeviceScanItem> listSelectedItems = new ArrayList<DeviceScanItem>();
        List<String> listSelectedIpAddress = this.getSelectedIpAddressList();
        List<EthernetDeviceScanItem> listAllItems = projectorScanner.getList();

        for (String ipAddress: listSelectedIpAddress)
        {
            EthernetDeviceScanItem selItem = getItemWithIpAddress(listAllItems, ipAddress);
            if (selItem != null)
            {
                listSelectedItems.add(selItem);
            }
        }
        return listSelectedItems;
    }

    private List<String> getSelectedIpAddressList()
    {
        List<String> selectedIPs = new ArrayList<String>();
        // Row indices from the table are passed straight to the model, so this relies on the view
        // and model row order being the same.
        for(int row : table.getSelectedRows())
        {
            String ipAddress = (String)table.getModel().getValueAt(row, COL_IPADDRESS);
            selectedIPs.add(ipAddress);
        }
        return selectedIPs;
    }

    /**
     * Linear search that returns the first item whose address equals the given text, so when two
     * items share an address the earlier one wins. Items without an address are skipped, and the
     * method returns null when nothing matches.
     */
    private EthernetDeviceScanItem getItemWithIpAddress(List<EthernetDeviceScanItem> list, String ipAddress)
    {
        for (EthernetDeviceScanItem item: list)
        {
            if (item.getIPAddress() == null) {
                logger.debug(">>> Every device should have an IP address <<<");
                continue;
            }
            if (item.getIPAddress().equals(ipAddress))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Configures the progress bar from the scanner's effort estimate. For example, an estimate of
     * 50 makes it determinate over 0 to 50, and an estimate of 0 or less switches it to
     * indeterminate mode.
     */
    public void onScanEstimatedEffort(int totalEffort)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                if (totalEffort > 0)
                {
                    EthernetPanel.this.getProgressBar().setIndeterminate(false);
                    EthernetPanel.this.getProgressBar().setMinimum(0);
                    EthernetPanel.this.getProgressBar().setMaximum(totalEffort);
                }
                else
                {
                    EthernetPanel.this.getProgressBar().setIndeterminate(true);
                }
            }
        };
        // Listener callbacks may arrive on the scanner's thread, so all Swing changes are queued
        // for the event dispatch thread.
        SwingUtilities.invokeLater(r);
    }

    /**
     * A positive count shows the bar and sets its value, measured against the maximum set in
     * onScanEstimatedEffort; a count of 0 or less hides the bar.
     */
    public void onScanEstimatedDone(int done)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                if (done > 0)
                {
                    EthernetPanel.this.getProgressBar().setVisible(true);
                    EthernetPanel.this.getProgressBar().setValue(done);
                }
                else
                {
                    EthernetPanel.this.getProgressBar().setVisible(false);
                }
            }
        };
        SwingUtilities.invokeLater(r);    }

    /**
     * Shows partial results while the scan runs. It rebuilds the whole table from the scanner's
     * current list rather than adding only the new items, and leaves the button and table
     * disabled.
     */
    public void onScanIntermediate(DeviceScanner scanner, Exception error)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                List<EthernetDeviceScanItem> list = projectorScanner.getList();
                logger.debug("got data, nbr in list: " + list.size());

                // At 24 or more devices the refresh button narrows from 118 to 115 pixels
                // (narrowRefreshButtonWidth is refreshButtonWidth minus 3); below 24 it goes back
                // to 118.
                if (list.size() < 24)
                {
                    getRefreshInput().setPreferredSize(new Dimension(refreshButtonWidth, 25));
                }
                else
                {
                    getRefreshInput().setPreferredSize(new Dimension(narrowRefreshButtonWidth, 25));
                }

                getModel().clear();
                for (EthernetDeviceScanItem item : list)
                {
                    List<Object> row = new ArrayList<Object>();
                    for (int i=0; i<PROPS_TO_SHOW.length; i++)
                    {
                        String data = item.getPropertyAsString(PROPS_TO_SHOW[i]);
                        // A missing property, or one that comes back as the text "null", is shown
                        // as "-" instead.
                        if (data == null || data.equals("null"))
                        {
                            row.add("-");
                        }
                        else
                        {
                            row.add(data);
                        }
                    }
                    AbstractPlugin plugin = EthernetDeviceCreator.getSupportedPlugin(item);
                    // Items with no supported plugin show the fixed text "No Plugin" in the fifth
                    // column.
                    row.add(plugin != null? plugin.getDescription().getName() : "No Plugin");
                    getModel().addRow(row);
                }
                getModel().fireTableDataChanged();
            }
        };
        SwingUtilities.invokeLater(r);    }

    /**
     * Final pass of a scan: clears the wait icon, enables the refresh button and the table again,
     * sets the status text and rebuilds the rows one last time.
     */
    public void onScanFinished(DeviceScanner scanner, Exception error)
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                getMessageOutput().setIcon(null);
                List<EthernetDeviceScanItem> list = projectorScanner.getList();
                logger.debug("got data, nbr in list: " + list.size());
                if (list.size() < 24)
                {
                    getRefreshInput().setPreferredSize(new Dimension(refreshButtonWidth, 25));
                }
                else
                {
                    getRefreshInput().setPreferredSize(new Dimension(narrowRefreshButtonWidth, 25));
                }
                getRefreshInput().setEnabled(true);
                // The error is reported only when the list is empty; when devices were found, the
                // count message replaces it. With no error and no devices, the translated
                // no-devices text is shown.
                if (list.isEmpty())
                {
                    getMessageOutput().setText(error != null ? error.getMessage() : translationCore.translate("no.devices.found"));
                }
                else
                {
                    getMessageOutput().setText("Found " + list.size() + " projectors on network.");
                }

                getModel().clear();
                for (EthernetDeviceScanItem item : list)
                {
                    List<Object> row = new ArrayList<Object>();
                    for (int i=0; i<PROPS_TO_SHOW.length; i++)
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
                    AbstractPlugin plugin = EthernetDeviceCreator.getSupportedPlugin(item);
                    row.add(plugin != null? plugin.getDescription().getName() : "No Plugin");
                    logger.debug("Adding row: " + row);
                    getModel().addRow(row);
                }
                // The model is cleared and refilled row by row, and this single notification then
                // makes the table repaint all rows at once.
                getModel().fireTableDataChanged();
                getTable().setEnabled(true);
            }
        };
        SwingUtilities.invokeLater(r);    }

    public void cleanUp()
    {
        if (projectorScanner != null)
        {
        }
    }

    /**
     * Attaches the given listener to the table's mouse events. The table is built in the
     * constructor, so after construction the check always passes and each call adds one more
     * listener.
     */
    public void installDoubleClickSelector(DoubleClickSelector sel)
    {
        if (table != null)
        {
            this.table.addMouseListener(sel);
        }
    }
}
