/*
 * Tests the Restore connections action in a fixed order of tests that share one application, one
 * active configuration and three StandIn devices with fixed MAC addresses. The first test creates
 * the configuration. The second adds the three devices, then moves one to a new IP and closes
 * another. Later tests reuse the device list that results. openDialog() is the common entry and
 * returns only once the scan has given every row a status, so running a test alone or in another
 * order changes what the configuration holds.
 */
package com.ralletor.ptoolset.projectortoolset.action.restoreconn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralletor.ptoolset.projectortoolset.Gui;
import com.ralletor.ptoolset.projectortoolset.StandIn;
import com.ralletor.ptoolset.projectortoolset.action.adddevice.AddDeviceDialog;
import com.ralletor.ptoolset.projectortoolset.action.adddevice.AddDeviceTest;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.desktop.CoreDesktop;

import java.awt.Color;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RestoreConnectionTest
{
    /**
     * Static because the StandIns are started once for the class, and moving is replaced by a new
     * StandIn at another IP during a test.
     */
    private static StandIn moving;
    private static StandIn staying;
    private static StandIn vanishing;

    @BeforeAll
    static void start() throws Exception
    {
        moving = new StandIn("--ip", "127.0.0.31", "--port", "43680", "--type", "PRJ-100", "--hostname", "moving", "--mac", "02:00:00:00:00:31");
        staying = new StandIn("--ip", "127.0.0.32", "--port", "43680", "--type", "PRJ-100", "--hostname", "staying", "--mac", "02:00:00:00:00:32");
        vanishing = new StandIn("--ip", "127.0.0.33", "--port", "43680", "--type", "PRJ-100", "--hostname", "vanishing", "--mac", "02:00:00:00:00:33");
        System.setProperty("scan.addresses", "127.0.0.30-35");
        Gui.launch();
    }

    @AfterAll
    static void stop() throws Exception
    {
        moving.close();
        staying.close();
    }

    private static List<AbstractDeviceDataObject> devices()
    {
        // Reads the live device list of the active configuration on each call, so callers see the
        // changes the dialogs make.
        return WorkspaceManager.getInstance().getActiveConfiguration().getBean().getDevices();
    }

    /** Opens the dialog and waits until every row has a status from the scan. */
    private static RestoreConnectionDialog openDialog() throws Exception
    {
        AddDeviceTest.menu("Restore connections");
        RestoreConnectionDialog dlg = Gui.window(RestoreConnectionDialog.class);
        JTable table = Gui.edt(() -> Gui.find(dlg, JTable.class, t -> true));
        List<String> statuses = List.of(DeviceOverviewPanel.STATUS_MSG_SAME_IP, DeviceOverviewPanel.STATUS_MSG_DIFF_IP, DeviceOverviewPanel.STATUS_MSG_DEV_NOT_FOUND);
        // Any row whose status column holds something other than the three known messages keeps
        // the wait going; with no rows the loop passes and the row count of 3 decides.
        Gui.waitUntil("statuses", () -> {
            for (int r = 0; r < table.getRowCount(); r++)
                if (!statuses.contains(table.getValueAt(r, 3)))
                    return false;
            return table.getRowCount() == 3;
        });
        return dlg;
    }

    @Test
    @Order(1)
    void withoutConfigurationOrDevicesOnlyErrorsShow() throws Exception
    {
        AddDeviceTest.menu("Restore connections");
        // With no configuration, and then with an empty one, the action only shows a message,
        // which closeMessage() reads and closes.
        assertTrue(AddDeviceTest.closeMessage().contains("there is no active Configuration"));
        AddDeviceTest.menu("Create configuration");
        AddDeviceTest.menu("Restore connections");
        assertTrue(AddDeviceTest.closeMessage().contains("there are no devices in the active Configuration"));
    }

    @Test
    @Order(2)
    void movedDeviceIsFoundByItsMacAddressAndReconnected() throws Exception
    {
        // openDialog(3) and selecting rows 0 to 2 add all three devices in scan order, so device
        // indexes 0, 1 and 2 are moving, staying and vanishing, as the row checks below expect.
        AddDeviceDialog add = AddDeviceTest.openDialog(3);
        JTable scanned = AddDeviceTest.networkTable(add);
        Gui.edt(() -> { scanned.setRowSelectionInterval(0, 2); return null; });
        Gui.later(add::okClose);
        Gui.waitUntil("devices added", () -> devices().size() == 3);
        moving.close();
        vanishing.close();
        moving = new StandIn("--ip", "127.0.0.34", "--port", "43680", "--type", "PRJ-100", "--hostname", "moving", "--mac", "02:00:00:00:00:31");

        RestoreConnectionDialog dlg = openDialog();
        JTable table = Gui.edt(() -> Gui.find(dlg, JTable.class, t -> true));
        Gui.edt(() -> {
            // Rows follow the device order: moving is found at a different IP, staying at the same
            // IP and vanishing not at all, and each status gets its own cell background from the
            // renderer.
            assertEquals(DeviceOverviewPanel.STATUS_MSG_DIFF_IP, table.getValueAt(0, 3));
            assertEquals(DeviceOverviewPanel.STATUS_MSG_SAME_IP, table.getValueAt(1, 3));
            assertEquals(DeviceOverviewPanel.STATUS_MSG_DEV_NOT_FOUND, table.getValueAt(2, 3));
            assertEquals(Color.orange, table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3).getBackground());
            assertEquals(Color.green.darker(), table.prepareRenderer(table.getCellRenderer(1, 3), 1, 3).getBackground());
            assertEquals(new Color(0xf74f5b), table.prepareRenderer(table.getCellRenderer(2, 3), 2, 3).getBackground());
            return null;
        });
        Gui.later(dlg::okClose);
        AbstractDeviceDataObject dev = devices().get(0);
        // The wait covers the new communication address, the connection and the graph selecting
        // the first device; the network settings are then expected to hold the new IP as well.
        Gui.waitUntil("reconnected", () -> dev.isConnected() && "127.0.0.34".equals(dev.getCommunicationDAO().getEthernetAddress())
                && CoreDesktop.getInstance().getConfigGraph().getSelectedIndex() == 0);
        assertEquals(43680, dev.getCommunicationDAO().getEthernetPort());
        assertEquals("127.0.0.34", dev.getNetworkDAO().getIPAddress());
        assertTrue(Gui.edt(() -> CoreDesktop.getInstance().getConfigGraph().getSelectedValue()).endsWith("| connected"));
    }

    @Test
    @Order(3)
    void nothingToRestoreWithADeviceMissingSaysNoDevicesCouldBeRestored() throws Exception
    {
        RestoreConnectionDialog dlg = openDialog();
        JTable table = Gui.edt(() -> Gui.find(dlg, JTable.class, t -> true));
        // After the restore the first device is back at its stored IP, so apart from the missing
        // device there is nothing to change and OK reports that no devices could be restored.
        assertEquals(DeviceOverviewPanel.STATUS_MSG_SAME_IP, Gui.edt(() -> table.getValueAt(0, 3)));
        Gui.later(dlg::okClose);
        assertTrue(AddDeviceTest.closeMessage().contains("No devices could be restored."));
    }

    @Test
    @Order(4)
    void deviceAtItsNetworkAddressButReachedElsewhereIsListedAsMoved() throws Exception
    {
        devices().get(1).getCommunicationDAO().setEthernetSettings("127.0.0.99", 43680);
        RestoreConnectionDialog dlg = openDialog();
        JTable table = Gui.edt(() -> Gui.find(dlg, JTable.class, t -> true));
        assertEquals(DeviceOverviewPanel.STATUS_MSG_DIFF_IP, Gui.edt(() -> table.getValueAt(1, 3)));
        assertEquals("127.0.0.99", Gui.edt(() -> table.getValueAt(1, 1)));
        Gui.later(dlg::okClose);
        Gui.waitUntil("restored", () -> "127.0.0.32".equals(devices().get(1).getCommunicationDAO().getEthernetAddress()) && devices().get(1).isConnected());
    }
}
