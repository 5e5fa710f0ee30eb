/*
 * Restores the connections of the devices in the active configuration. actionPerformed first
 * checks that a configuration with devices exists, then shows the modal RestoreConnectionDialog,
 * and if it returns 1 it reads the list of devices to restore from that dialog. A progress dialog
 * runs on its own thread while a second thread goes through the devices, adds one step per device
 * and calls restoreDeviceConnection with the "ip-address" property of each device's scan item.
 * restoreDeviceConnection disconnects the device, rewrites its communication and network settings,
 * reconnects it and queues refreshGraph on the event thread.
 */
package com.ralletor.ptoolset.projectortoolset.action.restoreconn;

import com.ralletor.afw.Framework;
import com.ralletor.afw.action.AbstractAFWAction;
import com.ralletor.afw.comm.ConnectionException;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.baseapp.util.GPProgressDialog;
import com.ralletor.baseapp.util.MessageDialog;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.toolset.core.comm.ConnErrorExceededException;
import com.ralletor.toolset.core.configmngt.Configuration;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.data.ValidationException;
import com.ralletor.toolset.core.data.bean.ToolsetConfigurationDataBean;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.data.dao.CommunicationDataObject;
import com.ralletor.toolset.core.desktop.CoreDesktop;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.util.ui.ImageLoader;
import com.ralletor.util.ui.UIUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * This action is used to restore connections for Projectors of the active Configuration.
 * 
 *
 */
public class RestoreConnectionAction extends AbstractAFWAction {

    /**
     * One static translator is shared by all instances and gives the label, tooltip, progress
     * titles and final progress message.
     */
    private static Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);

    public RestoreConnectionAction() {
        super(translationCore.translate("restore connections"));
        setTooltip(translationCore.translate("restore connection devices"));
        // getMenuShortcutKeyMask picks the platform's menu modifier, so the shortcut is Ctrl+R on
        // most systems and Command+R on macOS.
        setKeyboardShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        // Set icon
        Icon icon = ImageLoader.getImageIcon("/images/general/restore_connections.png", 25, 25);
        setIcon(icon);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getLogger().debug("Restore connections");

        // Get the list of devices from active Configuration
        final Configuration conf = WorkspaceManager.getInstance().getActiveConfiguration();
        // With no active configuration there is no device list to read, so an error is shown and
        // the method returns before any dialog opens.
        if (conf == null) {
            MessageDialog errorDlg = MessageDialog.createErrorDialog("Error restoring connections: there is no active Configuration. \nPlease create a Configuration first.");
            errorDlg.setVisible(true);
            return;
        }

        ToolsetConfigurationDataBean bean = conf.getBean();
        List<AbstractDeviceDataObject> devInConfigList = bean.getDevices();
        // A null list and an empty list are handled the same way, since both mean there is nothing
        // to restore.
        if (devInConfigList == null || devInConfigList.size() == 0) {
            MessageDialog errorDlg = MessageDialog.createErrorDialog("Error restoring connections: there are no devices in the active Configuration.");
            errorDlg.setVisible(true);
            return;
        }

        // Now show the 'Restore connections' dialog to update device IP comm. settings
        final RestoreConnectionDialog restoreConnDlg = new RestoreConnectionDialog();
        restoreConnDlg.setVisible(true);
        // The dialog is modal, so setVisible blocks and the pressed button is read only after it
        // closes: 1 is OK, and closing with the window's X sets 9.
        int res = restoreConnDlg.getButtonPressed();
        if (res == 1) {

            final List<AbstractDeviceDataObject> devList = restoreConnDlg.getDevicesToBeRestored();
            // The count is kept final so the inner runnables can use it for the title and the
            // progress maximum.
            final int numDev = devList.size();
            if (numDev > 0) {
                // The progress work is queued to a later event-thread turn, so it starts after
                // actionPerformed returns.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // Create progress dialog
                        String strProgressTitle = (numDev == 1) ? translationCore.translate("Restoring connection on one device...") : translationCore.translate("Restoring connection on %P% devices...", new String[] { "" + numDev });
                        final GPProgressDialog progressDlg = new GPProgressDialog(Framework.getParentFrame(), strProgressTitle, true);
                        UIUtils.center(progressDlg);

                        // The progress dialog runs on its own thread, and the device work runs on
                        // restoreThread. The event thread is left free to repaint.
                        Thread progressThread = new Thread(progressDlg);
                        // Set number for progress steps
                        progressDlg.setMaximum(numDev);
                        progressDlg.setWaitTimeBeforeStart(0);
                        progressDlg.setUpdateInterval(50);
                        // The progress dialog is a Runnable and runs on progressThread, separate
                        // from the device work started below.
                        progressThread.start();

                        Thread restoreThread = new Thread() {

                            @Override
                            public void run() {

                                // Now change the communication settings for each selected device
                                for (AbstractDeviceDataObject dev : devList) {

                                    // Increase progress by 1 step
                                    if (progressDlg != null) {
                                        // Progress is raised before the device is handled, so with
                                        // 3 devices the bar reaches 3 of 3 when the last device
                                        // starts, not when it ends.
                                        progressDlg.increaseProgress(1);
                                    }
                                    // Repaint is queued on the event thread, because this loop
                                    // runs on restoreThread.
                                    SwingUtilities.invokeLater(new Runnable() {

                                        public void run() {
                                            progressDlg.repaint();
                                        }
                                    });
                                    // Small sleep to have reasonable progress GUI updates
                                    try {
                                        // Each device adds at least 200 ms, so 5 devices take at
                                        // least one second. An interrupt is ignored and the loop
                                        // goes on.
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                        // Ignore
                                    }
                                    // Now update the device connection
                                    DeviceScanItem scanItem = restoreConnDlg.getScanItem(dev);
                                    // A device with no matching scan item is skipped, but it still
                                    // counted one progress step above.
                                    if (scanItem != null) {
                                        // Update the comm with the new IP-address
                                        String newIPAddress = scanItem.getPropertyAsString("ip-address");

                                        restoreDeviceConnection(dev, newIPAddress);
                                    }
                                }

                                // Notify finished
                                if (progressDlg != null) {
                                    progressDlg.updateInformation(translationCore.translate("Restore connections done"));
                                    // Runs once after the loop has finished, whether or not any
                                    // device was actually restored.
                                    progressDlg.progressFinished();
                                }
                            }
                        };
                        restoreThread.start();
                    }
                });
            } else {
                // Nothing to restore, notify user with error message
                if (!restoreConnDlg.checkAllConnectionsOk()) {
                    // An empty selection raises an error only when some connection is not OK. If
                    // all connections are already fine, nothing is shown.
                    MessageDialog errorDlg = MessageDialog.createErrorDialog(translationCore.translate("No devices could be restored."));
                    errorDlg.setVisible(true);
                }
            }
        }
    }

    /**
     * Runs on restoreThread. Each of the three stages catches and logs its own failures, so a
     * failed disconnect still lets the new settings be written and a reconnect be tried.
     */
    private void restoreDeviceConnection(final AbstractDeviceDataObject dev, final String newIPAddress) {

        //First disconnect the device
        try {
            // Disconnects before the settings change, so that the device is reconnected only after
            // the new values are in place.
            dev.disconnectDevice();
        } catch (ConnErrorExceededException e2) {
            getLogger().error("Failed to set new values in comm. dao!", e2);
        } catch (ConnectionException e3) {
            getLogger().error("Failed to reconnect device!", e3);
        } catch (Exception e4) {
            getLogger().error("Failed to disconnect and re-connect device!", e4);
        }

        //set the new IP address
        try {
            CommunicationDataObject communicationDAO = dev.getCommunicationDAO();
            communicationDAO.setType("ethernet");
            // The second argument is fixed at 43680 for every device; only the address comes from
            // the scan item.
            communicationDAO.setEthernetSettings(newIPAddress, 43680);

            communicationDAO.setAddress(0);
            communicationDAO.setMaximumErrorCount(3);
            // Clearing the error count after setting the maximum of 3 means errors from the old
            // connection do not count toward the new one.
            communicationDAO.resetErrorCount();
            // The network DAO gets the same address, so both records agree.
            dev.getNetworkDAO().setIPAddress(newIPAddress);
        } catch (ValidationException e) {
            // If one setter fails, the setters after it are skipped, but the connect step below
            // still runs with whatever values were set.
            getLogger().error("Failed to set new values in comm. dao!", e);
        }
        //connect the device
        try {
            dev.connectDevice();
        } catch (ConnErrorExceededException e2) {
            getLogger().error("Failed to set new values in comm. dao!", e2);
        } catch (ConnectionException e3) {
            getLogger().error("Failed to reconnect device!", e3);
        } catch (Exception e4) {
            getLogger().error("Failed to disconnect and re-connect device!", e4);
        }

        //Refresh the configuration graph
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // Graph refreshing touches Swing components, so it is queued to the event thread
                // instead of running on restoreThread.
                refreshGraph(dev);
            }
        });
    }

    /**
     * Rebuilds the configuration graph, selects the device that was just restored, and then
     * refreshes the graph's look.
     */
    private void refreshGraph(AbstractDeviceDataObject device) {
        CoreDesktop.getInstance().refreshGraph(true);
        CoreDesktop.getInstance().getConfigGraph().selectDevice(device);
        CoreDesktop.getInstance().getConfigGraph().updateUI();
    }
}
