package com.ralletor.ptoolset.projectortoolset.action.restoreconn;

import com.ralletor.afw.Framework;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.baseapp.util.CustomizableButtonDialog;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.toolset.core.data.dao.AbstractDeviceDataObject;
import com.ralletor.toolset.core.scan.DeviceScanItem;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * This class is used to display the 'restore connections' dialog.
 * 
 *
 */
public class RestoreConnectionDialog extends CustomizableButtonDialog {

    /**
     * Uses the same module translations as the action.
     */
    private static final Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);
    // Overview panel to display the connection settings of all devices in the active Configuration
    private DeviceOverviewPanel devOverviewPanel = new DeviceOverviewPanel();
    // Tab pane holding the Network tab
    private JTabbedPane tabPane = new JTabbedPane();
    // Last used tab
    private int lastUsedTab = 0; //Default to Network


    /**
     * Construct the dialog.
     * 
     */
    public RestoreConnectionDialog() {
        super(Framework.getParentFrame(), translationCore.translate("restore.connections.title"), true);

        // The UI is built before pack() so the size fits the content. Centering comes after pack()
        // so the final size is known.
        initUI();
        pack();
        setModal(true);
        Framework.getMainWindow().center(this);
        //Add Window Listener to X button of this dialog
        this.addWindowListener(new WindowAdapter() {

            //if close button is pressed
            @Override
            public void windowClosing(WindowEvent e) {
                // The window button reports 9, which callers do not treat as OK.
                setButtonPressed(9);
            }
        });
    }

    private void initUI() {
        // Set buttons to show on the dialog (OK and Cancel)
        setButtons(9);

        JPanel basePanel = new JPanel(new BorderLayout());

        // Create tab panels
        JPanel ethPanel = new JPanel();

        buildOverviewPanel(ethPanel);

        // - Add tab to tab pane
        tabPane.add(ethPanel, "Network");
        basePanel.add(tabPane, BorderLayout.CENTER);
        // With a new dialog lastUsedTab is 0, the only tab.
        tabPane.setSelectedIndex(lastUsedTab);

        getContentPane().add(new JScrollPane(basePanel), BorderLayout.CENTER);
    }

    /**
     * @return True if the 'Network' tab is currently selected
     */
    public boolean isNetwork() {
        // True only while tab 0 is selected; -1 (none) gives false.
        return tabPane.getSelectedIndex() == 0;
    }

    private void buildOverviewPanel(JPanel jPanel) {
        jPanel.setLayout(new BorderLayout());

        Box hBox = Box.createHorizontalBox();
        // A 10-pixel gap on each side of the overview panel.
        int margin = 10;
        hBox.add(Box.createHorizontalStrut(margin));
        hBox.add(devOverviewPanel);
        hBox.add(Box.createHorizontalStrut(margin));

        jPanel.add(hBox, BorderLayout.CENTER);
    }

    private boolean checkSelection() {
        return true;
    }

    public List<AbstractDeviceDataObject> getDevicesToBeRestored() {
        return devOverviewPanel.getDevicesToBeRestored();
    }

    public boolean checkAllConnectionsOk() {
        return devOverviewPanel.checkAllConnectionsOk();
    }

    public DeviceScanItem getScanItem(AbstractDeviceDataObject dev) {
        return devOverviewPanel.getScanItem(dev);
    }

    public List<DeviceScanItem> getScanItemList(List<AbstractDeviceDataObject> devList) {
        return devOverviewPanel.getScanItemList(devList);
    }

    private void cleanUp() {
        if (devOverviewPanel != null) {
            devOverviewPanel.cleanUp();
        }

    }

    @Override
    protected void onKeyPressed(int key) {
        // Nothing to do
    }

    @Override
    public void okClose() {
        // Same code as the OK button, so callers see an OK close.
        setButtonPressed(1);
    }

    @Override
    protected void onButtonPressed(int button) {
        // 8: Cancel, 1: OK
        if (button == 8) {
            // Cancel always closes.
            cleanUp();
            closeDialog();
        } else if (button == 1) {
            // Stored only on OK.
            lastUsedTab = tabPane.getSelectedIndex();
            // checkSelection always returns true, so OK always closes.
            if (checkSelection()) {
                cleanUp();
                closeDialog();
            }
        }
    }
}
