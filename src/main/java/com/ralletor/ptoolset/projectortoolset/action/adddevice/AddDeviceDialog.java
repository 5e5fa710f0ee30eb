/*
 * Modal dialog with Network, Serial Port and Decorator Settings tabs for picking scanned devices
 * to add to the configuration. Panels are created lazily by their getters. Pressing OK closes the
 * dialog only after checking that no selected device is already in use and that each has a
 * supporting plugin. Cancel, or closing the window, cleans up the panels and closes. After it
 * closes, callers read the pressed button, the selection, the network flag and the decorator
 * filter.
 */
package com.ralletor.ptoolset.projectortoolset.action.adddevice;

import com.ralletor.afw.Framework;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.baseapp.util.CustomizableButtonDialog;
import com.ralletor.baseapp.util.MessageDialog;
import com.ralletor.ptoolset.core.scan.SerialDeviceScanItem;
import com.ralletor.ptoolset.core.util.AbstractDeviceCreator;
import com.ralletor.ptoolset.core.util.DecoratorFilter;
import com.ralletor.ptoolset.core.util.EthernetDeviceCreator;
import com.ralletor.ptoolset.core.util.SerialDeviceCreator;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.toolset.core.scan.DeviceScanItem;
import com.ralletor.toolset.core.scan.EthernetDeviceScanItem;
import com.ralletor.toolset.plugin.AbstractPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Dialog which allows selecting a scanned list of all available devices.
 * Devices can be selected for in a tree view, and added to the Configuration. 
 */
public class AddDeviceDialog extends CustomizableButtonDialog
{
	private static final Translator translationCore = Translator.getInstanceFor( ProjectorToolsetModule.class );

    /**
     * Created on first use by the matching getter; cleanUp reads these fields directly so that it
     * never creates a panel just to clean it.
     */
    private EthernetPanel ethernetPanel;
    private SerialPanel serialPanel;
    private DecoratorSettingsPanel decoratorSettingsPanel;
    private JPanel manualAddPanel;
    
    private JTabbedPane tabPane = new JTabbedPane();
    
    public AddDeviceDialog()
    {
        // The final true makes the dialog modal from construction.
        super( Framework.getParentFrame(), translationCore.translate( "Add devices into the Configuration" ), true );
        getLogger().debug( "Showing dialog" );

        initUI();
        
        setMinimumSize( new Dimension (500, 450) );

        // Packing after initUI sizes the dialog to its tabs, with 500 by 450 as the lower bound.
        pack();
        setModal( true );
        Framework.getMainWindow().center( this );

        addWindowListener( new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                // 8 = Cancel button
                setButtonPressed( 8 );
            }
        } );
        
        // install double click listener on the trees
        DoubleClickSelector selector = new DoubleClickSelector( this );
        // One selector instance serves both trees, so double-clicking in either one is handled by
        // the same code.
        getEthernetSelectionPanel().installDoubleClickSelector( selector );
        getSerialSelectionPanel().installDoubleClickSelector( selector );
    }

    private void initUI()
    {
        // OK (1) and Cancel (8) buttons
        setButtons( 9 );
        tabPane.add( getEthernetSelectionPanel(), "Network" );
        tabPane.add( getSerialSelectionPanel(), "Serial Port" );
        tabPane.add( getDecoratorSettingsPanel(), "Decorator Settings" );
        
        JPanel basePanel = new JPanel( new BorderLayout() );
        basePanel.add( tabPane, BorderLayout.CENTER );
        
        // The scroll pane lets the tabs scroll when the dialog is smaller than their content.
        getContentPane().add( new JScrollPane( basePanel ), BorderLayout.CENTER );
    }
    /**
     * @return true if at least one device was selected in the network tree
     */
    public boolean isNetwork()
    {
        // Only the network tree is checked, so a serial-only selection returns false.
        boolean isSelectedViaNetwork = false;
        List <DeviceScanItem> selectedItems = getEthernetSelectionPanel().getSelectedList();
        if( selectedItems.size() > 0 )
        {
            isSelectedViaNetwork = true;
        }
        return isSelectedViaNetwork;
    }
    public DecoratorFilter getDecoratorFilter()
    {
        return getDecoratorSettingsPanel().getDecoratorFilter();
    }
    private EthernetPanel getEthernetSelectionPanel()
    {
        if( ethernetPanel == null )
        {
            ethernetPanel = new EthernetPanel( );
        }
        return ethernetPanel;
    }
    private SerialPanel getSerialSelectionPanel()
    {
        if( serialPanel == null )
        {
            serialPanel = new SerialPanel();
        }
        return serialPanel;
    }
    private DecoratorSettingsPanel getDecoratorSettingsPanel()
    {
        if( decoratorSettingsPanel == null )
        {
            decoratorSettingsPanel = new DecoratorSettingsPanel();
        }
        return decoratorSettingsPanel;
    }
    private JPanel getManualAddPanel()
    {
        if( manualAddPanel == null )
        {
            manualAddPanel = new JPanel();
            manualAddPanel.add( new JLabel( "NYI" ) );
        }
        return manualAddPanel;
    }
    
    public List <DeviceScanItem> getSelectedList()
    {
        // Network selection takes precedence: serial devices are read only when no network device
        // is selected, so with picks in both trees the serial picks are ignored.
        List <DeviceScanItem> selectedItems = getEthernetSelectionPanel().getSelectedList();
        if ( selectedItems.size() == 0 )
            selectedItems = getSerialSelectionPanel().getSelectedList();
        
        if( selectedItems.size() == 0 )
        {
            getLogger().debug( "No devices selected." );
        }
        return selectedItems;
    }

    /**
     * Check that the selected items are not in the Configuration yet and are supported.
     * @return true if OK to add.
     */
    private boolean checkSelection()
    {
        // The support check runs only when no device is already in use, so at most one error
        // dialog appears per OK press.
        boolean isOKToAdd = checkCanAddSelected();
        if( isOKToAdd )
        {
            isOKToAdd = checkSelectedSupported();
        }
        
        return isOKToAdd;
    }

    private boolean checkCanAddSelected()
    {
        // All devices already in use are collected first so they can be listed together in a
        // single error dialog.
        List <DeviceScanItem> selList = getSelectedList();
        List <DeviceScanItem> alreadyAddedList = new ArrayList<DeviceScanItem>();

        for( DeviceScanItem item : selList )
        {
            if( isAlreadyUsed( item ) )
            {
                alreadyAddedList.add( item );
            }
        }
        if( alreadyAddedList.size() > 0 )
        {
            String msg = translationCore.translate( "The following is already in the Configuration :" );
            msg += createDeviceSummaryListString( alreadyAddedList );
        
            MessageDialog errorDlg = MessageDialog.createErrorDialog( msg, this );
            errorDlg.setVisible( true );
            
            return false;
        }
        return true;
    }
    
    private boolean checkSelectedSupported()
    {
        List <DeviceScanItem> selList = getSelectedList();
        List <DeviceScanItem> unsupportedList = new ArrayList<DeviceScanItem>();

        for( DeviceScanItem item : selList )
        {
            if( !isSupported( item ) )
            {
                unsupportedList.add( item );
            }
        }
        if( unsupportedList.size() > 0 )
        {
            String msg = translationCore.translate( "The following is not supported or there is no Plugin installed :" );
            msg += createDeviceSummaryListString( unsupportedList );
        
            MessageDialog errorDlg = MessageDialog.createErrorDialog( msg, this );
            errorDlg.setVisible( true );
            
            return false;
        }
        return true;
    }

    private boolean isAlreadyUsed( DeviceScanItem item )
    {
        boolean isAlreadyUsed = false;

        // Serial items are checked by SerialDeviceCreator; any other item type is checked as an
        // Ethernet device.
        if( item instanceof SerialDeviceScanItem )
        {
            isAlreadyUsed = new SerialDeviceCreator().isAlreadyUsed(item );
        }
        else
        {
            isAlreadyUsed = new EthernetDeviceCreator().isAlreadyUsed( item );
        }
        return isAlreadyUsed;
    }
    
    private boolean isSupported( DeviceScanItem item )
    {
        // A device counts as supported exactly when a plugin is found for it.
        AbstractPlugin plugin = AbstractDeviceCreator.getSupportedPlugin( item );
        return plugin != null;
    }
    
    /**
     * Used for both the already-used and the unsupported list. Each Ethernet item adds a line with
     * its type and IP address; each serial item adds its type, address and serial number, with "?"
     * for a null or empty serial. Items of any other type add nothing.
     */
    private String createDeviceSummaryListString( List<DeviceScanItem> unsupportedList )
    {
        StringBuffer msg = new StringBuffer();
        for( DeviceScanItem item : unsupportedList )
        {
            if( item instanceof EthernetDeviceScanItem )
            {
                msg.append( "\n\t- " );
                msg.append( item.getType() );
                msg.append( " (" );
                msg.append( ((EthernetDeviceScanItem)item).getIPAddress() );
                msg.append( ")" );
            }
            else if( item instanceof SerialDeviceScanItem )
            {
                String serial = item.getSerialNumber();
                Integer address = ((SerialDeviceScanItem)item).getAddress();

                msg.append( "\n\t- " );
                msg.append( item.getType() );
                msg.append( " (address: " );
                msg.append( String.valueOf(address) );
                msg.append( ", serial#: " );
                // For example, a serial device of type T at address 3 with an empty serial adds "-
                // T (address: 3, serial#: ?)".
                msg.append( ((serial != null) && (serial.length() > 0)) ? serial : "?" );
                msg.append( ")" );
            }
        }
        return msg.toString();
    }
    /**
     * Clean up the selection panels.
     */
    private void cleanUp()
    {
        // Only panels that were actually created are cleaned up.
        if( ethernetPanel != null )
        {
            getEthernetSelectionPanel().cleanUp();
        }
        if( serialPanel != null )
        {
            getSerialSelectionPanel().cleanUp();
        }
    }

    /**
     * Records OK (1) as the pressed button, the same code AddDeviceAction checks for.
     */
    public void okClose()
    {
        setButtonPressed( 1 );
    }
    
    @Override
    protected void onButtonPressed( int button )
    {
        // Cancel closes without checks. OK closes only when checkSelection passes; otherwise the
        // dialog stays open after the error dialog so the user can change the selection. Other
        // button codes are ignored.
        if( button == 8 )
        {
            cleanUp();
            closeDialog();
        }
        else if( button == 1 )
        {
            if( checkSelection() )
            {
                cleanUp();
                closeDialog();
            }
        }
    }
    /**
     * Key presses need no handling in this dialog.
     */
    @Override
    protected void onKeyPressed( int key )
    {
    }

}
