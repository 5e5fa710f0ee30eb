/*
 * Registers the projector toolset application with the base framework and fills in its user
 * interface in two stages. onLoad sets a tabbed-pane UI default, logs the version, installs the
 * about box, settings parser and properties tab, names the workspace and builds the Configuration
 * menu. onAfterLoad restores the frame bounds, registers two advanced settings, extends the
 * workspace graph popup menu and sets menu icons. It also listens on the File menu so the
 * Preferences item gets its icon the first time that menu changes state. The two action fields are
 * shared between the Configuration menu and the graph popup, and isHackDeployed keeps the
 * Preferences icon from being applied more than once.
 */
package com.ralletor.ptoolset.projectortoolset;

import com.ralletor.afw.Framework;
import com.ralletor.afw.action.AbstractAFWAction;
import com.ralletor.afw.app.VetoException;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.afw.ui.MainWindowMenuBar;
import com.ralletor.afw.ui.MultiLingualMenu;
import com.ralletor.baseapp.BackgroundModule;
import com.ralletor.baseapp.BaseApplication;
import com.ralletor.baseapp.ModuleException;
import com.ralletor.baseapp.bugrep.BugReportAttachment;
import com.ralletor.baseapp.bugrep.BugReportable;
import com.ralletor.baseapp.settings.Settings;
import com.ralletor.ptoolset.projectortoolset.action.adddevice.AddDeviceAction;
import com.ralletor.ptoolset.projectortoolset.action.restoreconn.RestoreConnectionAction;
import com.ralletor.ptoolset.projectortoolset.action.update.IntuitiveUpdateAction;
import com.ralletor.ptoolset.projectortoolset.settings.ProjectorToolsetPropertiesTabPane;
import com.ralletor.ptoolset.projectortoolset.settings.ProjectorToolsetSettingsParser;
import com.ralletor.ptoolset.service.ui.advanced.common.TestCase012;
import com.ralletor.ptoolset.service.ui.advanced.common.TestCase012_Setting;
import com.ralletor.toolset.core.ToolsetAppVersionInfo;
import com.ralletor.toolset.core.ToolsetCoreModule;
import com.ralletor.toolset.core.action.configmngt.NewConfigAction;
import com.ralletor.toolset.core.configmngt.WorkspaceManager;
import com.ralletor.toolset.core.desktop.CoreDesktop;
import com.ralletor.toolset.core.settings.SettingsManager;
import com.ralletor.util.ui.ImageLoader;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.UIManager;

public class ProjectorToolsetModule extends BackgroundModule implements BugReportable
{
	/**
	 * Used both as the module id and as the application name given to the WorkspaceManager in
	 * onLoad.
	 */
	private static final String ID = "Projector Toolset";

	/**
	 * Static translator shared by every translated label this module registers, such as the
	 * advanced setting names and categories.
	 */
	private static Translator translationCore = Translator.getInstanceFor( ProjectorToolsetModule.class );

    /**
     * Each action is created once and added to both the Configuration menu and the graph popup
     * menu, so both entries run the same object.
     */
    private AbstractAFWAction addNewDeviceAction = new AddDeviceAction();
    private AbstractAFWAction restoreConnAction = new RestoreConnectionAction();

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getVersion()
    {
        // The version is not stored here; it is read from the core module each time, so
        // getReportInfo reports the same value.
        return ToolsetCoreModule.getAppVersion().getVersion();
    }

    @Override
    public String getDescription() {
        return "Projector Toolset: the application itself.";
    }

    @Override
    public void onLoad()
	{
		getLogger().info( "Loading module: " + getId() );

        // disable content opaque of tabbed pane
        UIManager.put( "TabbedPane.contentOpaque", false ); 

        // Show the application version
		ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();
		getLogger().info( "------------------------------------------------" );
		// The logged string joins version and phase with a dot, for example version "3.2" and
		// phase "1" give "v3.2.1".
		getLogger().info( "Running v" + versionInfo.getVersion() + "." + versionInfo.getPhase() + " of the Projector Toolset." );
		getLogger().info( "------------------------------------------------" );

		// Replaces the framework's about dialog with the toolset's own box.
		Framework.getMainWindow().setAboutDialog( new ProjectorToolsetAboutBox() );
        
        // Register the settings parser
		Settings.getInstance().addParser( new ProjectorToolsetSettingsParser() );
		// The parser registered above reads this module's settings, and the properties tab lets
		// the user edit them.
		BaseApplication.addPropertiesTabPane( new ProjectorToolsetPropertiesTabPane() );

        // Keeps the main window title up to date
        new MainWindowTitleUpdater();
 
        // Set the workspace name
        WorkspaceManager.getInstance().setApplicationName( ID );

        // Add menu items to the Configuration Menu
        NewConfigAction newConfigAction = new NewConfigAction();
        // Renames the core NewConfigAction so its menu entry reads "Create configuration".
        newConfigAction.setName( "Create configuration" );
        // The order of these calls fixes the menu order: create, separator, add device, restore
        // connection, intuitive update.
        ToolsetCoreModule.getConfigurationMenu().add( newConfigAction );
        ToolsetCoreModule.getConfigurationMenu().add( new JSeparator() );
        ToolsetCoreModule.getConfigurationMenu().add( addNewDeviceAction );
        ToolsetCoreModule.getConfigurationMenu().add( restoreConnAction );
        ToolsetCoreModule.getConfigurationMenu().add( new IntuitiveUpdateAction() );
    }

    @Override
    public void onAfterLoad()
    {
        // Restore main frame bounds
        Framework.getParentFrame().setBounds( SettingsManager.getPanelSettings( "appframe" ) );

		// addSetting returns a setting object whose category and description are filled in
		// afterwards; the last argument is the default, off for root login and on for the type
		// check.
		TestCase012_Setting setting;
        setting = TestCase012.addSetting( translationCore.translate( "Telnet auto root login supported:" ), "telnet.auto.root.login.supported", false );
        setting.category = translationCore.translate( "General" );
        setting.description = translationCore.translate( "Check to allow automatic login with root user (for development only)" );

        setting = TestCase012.addSetting( translationCore.translate( "Check device type before update:" ), "typecheck.before.update", true );
        setting.category = translationCore.translate( "General" );
        setting.description = translationCore.translate( "Check device type before performing an update." );

        // Extend graph popup menu
        ToolsetCoreModule.getWorkspaceGraphPopupMenu().addSeparator();
        ToolsetCoreModule.getWorkspaceGraphPopupMenu().add( restoreConnAction );
        ToolsetCoreModule.getWorkspaceGraphPopupMenu().addSeparator();
        ToolsetCoreModule.getWorkspaceGraphPopupMenu().add( addNewDeviceAction );

        // Load icons for the menu Items.		
		MainWindowMenuBar menubar = Framework.getMainWindow().getMenuBar();
		
		// Every menu icon is scaled to 25 by 25 pixels, matching the action icons.
		menubar.getExitAction().setIcon( ImageLoader.getImageIcon( "/images/general/error.png", 25, 25) );	
		menubar.getAboutAction().setIcon( ImageLoader.getImageIcon( "/images/general/information.png", 25, 25) );
		BaseApplication.getBugReportAction().setIcon( ImageLoader.getImageIcon( "/images/general/bug_green.png", 25, 25) );
        
        // Top-level menus are matched by their visible text, ignoring case, in English ("file") or
        // Dutch ("bestand"), so the match depends on the active language.
        MenuElement[] elements = menubar.getSubElements();
		for (MenuElement subMenu : elements )
        {
			if ( subMenu instanceof MultiLingualMenu )
            {
                final MultiLingualMenu menu = (MultiLingualMenu)subMenu;
                if ( menu.getText().equalsIgnoreCase( "file" ) || menu.getText().equalsIgnoreCase( "bestand" ) )
                {
					// The listener fires on each select and deselect of the menu; the flag check
					// makes every call after the first do nothing.
					menu.addItemListener( new ItemListener()
                    {
						@Override
                        public void itemStateChanged( ItemEvent e )
                        {
                            if(!isHackDeployed)
                            	doDeployHack();
                        }
                    } );
                }
			}
        }
				
		// The desktop refresh interval is read as an integer from the "refresh.interval" setting.
		CoreDesktop.getInstance().setRefreshInterval( Settings.getInstance().getSettingAsInt( "refresh.interval" ) );

        // Store the app name and version in the settings
		ToolsetAppVersionInfo versionInfo = ToolsetCoreModule.getAppVersion();
		Settings.getInstance().setSetting( "app.name", "ProjectorToolset" );
		// Stored as version and phase joined by a dot, the same form logged in onLoad.
		Settings.getInstance().setSetting( "app.version", versionInfo.getVersion() + "." + versionInfo.getPhase() );

    }
        
    /**
     * Becomes true after the first call to doDeployHack, whether or not a Preferences item was
     * found.
     */
    private boolean isHackDeployed = false;
    
    /**
     * Walks menu bar, File menu, its popup and the popup's items, and gives the Preferences item
     * ("preferences" or "instellingen", ignoring case) its icon. Each sub-element of the File menu
     * is cast to JPopupMenu before its items are read.
     */
    private void doDeployHack()
    {
    	if( !isHackDeployed )
    	{
    		MainWindowMenuBar menubar = Framework.getMainWindow().getMenuBar();
        
    		MenuElement[] elements = menubar.getSubElements();
    		for ( MenuElement subMenu : elements ) 
    		{
    			if ( subMenu instanceof MultiLingualMenu )
    			{
    				MultiLingualMenu menu = (MultiLingualMenu)subMenu;
                
    				if ( menu.getText().equalsIgnoreCase( "file" ) || menu.getText().equalsIgnoreCase( "bestand" ) )
    				{
                    
    					MenuElement[] fileElements = menu.getSubElements();
    					for ( MenuElement subFileMenu : fileElements )
    					{
    						JPopupMenu popupMenu = (JPopupMenu)subFileMenu;
    						MenuElement[] popupElements = popupMenu.getSubElements();
    						for( MenuElement subPopupMenu : popupElements )
    						{
    							if ( subPopupMenu instanceof JMenuItem ) 
    							{
    								JMenuItem checkForPreferences = (JMenuItem)subPopupMenu;
                                
    								if ( checkForPreferences.getText().equalsIgnoreCase( "preferences" ) || checkForPreferences.getText().equalsIgnoreCase( "instellingen" ) )
    								{
    									Icon icon = ImageLoader.getImageIcon( "/images/general/preferences_big.png", 25, 25);
    									checkForPreferences.setIcon( icon );
    								}
    							}
    						}
    					}        
    				}
    			}
    		}
    	}
    	// Set outside the if, so a pass that finds no matching item still stops any further scans.
    	isHackDeployed = true;
    }
        
    /**
     * No work is needed on applet reload.
     */
    @Override
    public void onAppletReload() throws ModuleException
    {
    }

    /**
     * Nothing to release on unload, and the unload is never vetoed.
     */
    @Override
    public void onUnLoad() throws ModuleException, VetoException
    {
    }

    // BugReportable implementation: 

    @Override
    public BugReportAttachment[] getReportAttachments()
    {
        // No attachments are supplied; callers get null rather than an empty array.
        return null;
    }

    @Override
    public String getReportInfo()
    {
        // Builds a single XML setting element, for example version "3.2" gives <setting
        // name="version" value="3.2"/>.
        return "<setting name=\"version\" value=\"" + getVersion() + "\"/>";
    }

}
