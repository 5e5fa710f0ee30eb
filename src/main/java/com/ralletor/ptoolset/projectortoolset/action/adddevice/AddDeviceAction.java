/*
 * Opens the add-device dialog for the active configuration and, when the user confirms with a
 * non-empty selection, passes the scanned devices to BlackAdder along with the network flag and
 * decorator filter. Without an active configuration it only shows an error dialog.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import com.ralletor.afw.action.AbstractAFWAction;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.baseapp.util.MessageDialog;
import com.ralletor.ptoolset.core.util.BlackAdder;
import com.ralletor.ptoolset.core.util.DecoratorFilter;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.toolset.core.configmngt.Configuration;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.util.lang.HostInfo;
import com.ralletor.util.ui.ImageLoader;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class AddDeviceAction extends AbstractAFWAction
{
    /**
     * Uses the module's translator so the action's texts share its translations.
     */
    private static Translator translationCore = Translator.getInstanceFor( ProjectorToolsetModule.class );

    public AddDeviceAction()
    {
        super( translationCore.translate( "Add device via scan..." ) );
        
        setTooltip( translationCore.translate( "Adding devices into the Configuration" ) );

        // On macOS the shortcut is the platform menu key plus I; elsewhere it is the Insert key
        // with no modifier.
        if(HostInfo.isMacOS())
        {
            setKeyboardShortcut( KeyStroke.getKeyStroke( KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() ) );
        }
        else
        {
            setKeyboardShortcut( KeyStroke.getKeyStroke( KeyEvent.VK_INSERT, 0 ) );
        }

		Icon icon = ImageLoader.getImageIcon( "/images/general/detect_projector.png", 25, 25);
		setIcon( icon );
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        getLogger().debug( "Add device via scan" );

        // A configuration must be active before devices can be added; when it is null only the
        // error dialog is shown.
        Configuration conf = WorkspaceManager.getInstance().getActiveConfiguration();

        if(conf == null)
        {
            MessageDialog errorDlg = MessageDialog.createErrorDialog( "Error adding new devices: there is no active Configuration. \nPlease create a Configuration first." );
            errorDlg.setVisible( true );
        }
        else
        {
            // The dialog makes itself modal, so setVisible blocks until it closes and
            // getButtonPressed then holds the final button.
            AddDeviceDialog addDeviceDlg = new AddDeviceDialog();
            
            addDeviceDlg.setVisible( true );
            int res = addDeviceDlg.getButtonPressed();
            
            // 1 = OK button
            if( res == 1 )
            {
                // The list is the network selection, or the serial one when the network selection
                // is empty, so the network flag always matches the source of the list.
                List<DeviceScanItem> itemList = addDeviceDlg.getSelectedList();
                boolean network = addDeviceDlg.isNetwork();
                if( itemList != null )
                {
                    // An empty selection adds nothing and shows no message here.
                    if( itemList.size() > 0 )
                    {
                        getLogger().debug( "Selected projectors : " );
                        for( DeviceScanItem i : itemList )
                        {
                            getLogger().debug( "device type : " + i.getType() );
                        }
                        DecoratorFilter decoratorFilter = addDeviceDlg.getDecoratorFilter();

                        // A new BlackAdder is created for each add; no adder state carries over
                        // between runs.
                        BlackAdder blackAdder = new BlackAdder();
                        blackAdder.addFreshDevices( itemList, network, decoratorFilter );
                        
                    }
                }
            }
        }
    }

}
