/*
 * Drives the package-selection step of the update wizard. It shows the target projector's address
 * and type, lets the user pick an update package file, validates that file for the device, and
 * fills read-only fields with the package name, version, user-interaction attribute and
 * description. setProjectorData must run before any package is processed, because the projector
 * type chooses the scan method, the device id and the key for the persisted choice. A chosen file
 * goes through processSelectedInstallPackage, a secured or unsecured scan,
 * processUpdateDescription, checkExclusiveFiles and showUpdatePackageData, which enables or
 * disables step 3 through the listener and stores valid choices. Scan failures go through
 * invokeError, then a warning shown by the listener.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.Framework;
import com.ralletor.afw.log.Logger;
import com.ralletor.afw.multilingual.translator.Translator;
import com.ralletor.baseapp.util.CustomizableButtonDialog;
import com.ralletor.plugin.common.flm.updater.updatepkg.AbstractBaseUpdateFile;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdateDescription;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdatePackage;
import com.ralletor.ptoolset.projectortoolset.ProjectorToolsetModule;
import com.ralletor.toolset.core.utils.DpSeries2UpdatePackage;
import com.ralletor.util.io.FileUtils;
import com.ralletor.util.ui.HTMLPane;
import com.ralletor.util.ui.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class IntuitivePackageSelectionPanel extends JPanel {
	
	private Logger logger = Logger.getInstanceFor(this);

    private Translator translationCore = Translator.getInstanceFor(ProjectorToolsetModule.class);
    
    /**
     * Receives the step enable and disable calls and the warning text. It is set once by the
     * constructor.
     */
    private IntuitiveUpdateListener listener;
    private UpdaterUtil updaterUtil;
    private PersistChoiceUtil persistChoiceUtil;
    
    /**
     * Set by setProjectorData. An "S2" suffix selects the secured scan. The value is also the key
     * for the persisted choice and is mapped to the device id.
     */
    private String projectorType;
    
    private JLabel projectorIPOutput;
    private JLabel projectorTypeOutput;
    
    /**
     * Last address passed to setProjectorData. The fields are reset only when a different address
     * arrives, and null marks the first call.
     */
    private String previousIP;
    
    /**
     * Both fields are static, so all panel instances share one chooser, and it keeps the directory
     * the user last browsed to across dialogs. They are assigned only in getFileChooser.
     */
    private static File updatePackagePath;
    private static JFileChooser fileChooser;
    
    private JTextField installPackageOutput;
    private JTextField selectedInstallPackageOuput;
    private JTextField selectedInstallVersionOuput;
    private JTextField userInterventionOuput;
    private JTextField packageInfoOuput;
    
    /**
     * Hidden until checkPersistedSelections loads a saved package for the current projector type.
     */
    private JLabel lastUsedInstallPackage;
    
    private JButton moreInfoButton;
    
    /**
     * Null until a scanned description yields a package for the device. It is read by
     * getUpdatePackage and doShowMoreInfo.
     */
    private UpdatePackage updatePackage;

    public IntuitivePackageSelectionPanel(IntuitiveUpdateListener listener) {
    	this.listener = listener;
        updaterUtil = new UpdaterUtil();
        persistChoiceUtil = new PersistChoiceUtil();
    	// Not opaque, so the parent container's background shows through the panel.
    	setOpaque(false);
    	initUI();
    }

    /**
     * Each call re-runs checkPersistedSelections, even for an unchanged address. So with the same
     * address twice, the fields are not reset, but a saved package for the type is still scanned
     * again and redisplayed.
     */
    public void setProjectorData(String projectorIP, String projectorType) {
    	this.projectorType = projectorType;
    	
    	projectorIPOutput.setText(projectorIP);
    	projectorTypeOutput.setText(projectorType);
    	
    	if(previousIP == null || !previousIP.equals(projectorIP)) {
    		String selectAPackage = translationCore.translate("Select a package");
    		installPackageOutput.setText(selectAPackage);
    		
    		selectedInstallPackageOuput.setText(selectAPackage);
    		selectedInstallVersionOuput.setText(selectAPackage);
    		userInterventionOuput.setText(selectAPackage);
    		packageInfoOuput.setText(selectAPackage);
    		
    		// The fields no longer show a package, so the info button is turned off until
    		// showUpdatePackageData enables it again.
    		getMoreInfoButton().setEnabled(false);
    	}
    	
    	previousIP = projectorIP;
        
        // Runs after the reset, so a persisted package for this projector type refills the fields
        // that were just cleared.
        checkPersistedSelections();
    }

    public UpdatePackage getUpdatePackage() {
        return updatePackage;
    }


    /**
     * All output fields are display-only, with a 250x25 default that initUI widens for the path
     * and description fields.
     */
    private JTextField createTextField() {
        JTextField tmpTextField = new JTextField();
        tmpTextField.setPreferredSize(new Dimension(250, 25));
        tmpTextField.setEditable(false);
        return tmpTextField;
    }

    /**
     * initialize the ui.
     */
    private void initUI() {
        setLayout(new GridBagLayout());

        JLabel ipAddress = new JLabel(translationCore.translate("the ip address of device to update"));
        projectorIPOutput = new JLabel(translationCore.translate("-"));

        JLabel typeDevice = new JLabel(translationCore.translate("type of projector"));
        projectorTypeOutput = new JLabel(translationCore.translate("-"));

        JLabel installPackage = new JLabel(translationCore.translate("the update package"));
        JLabel selectedInstallPackage = new JLabel(translationCore.translate("selected install package"));
        JLabel selectedInstallVersion = new JLabel(translationCore.translate("selected install version"));
        JLabel userIntervention = new JLabel(translationCore.translate("needs user intervention"));
        JLabel packageInfo = new JLabel(translationCore.translate("update package description"));

        installPackageOutput = createTextField();
        selectedInstallPackageOuput = createTextField();
        selectedInstallVersionOuput = createTextField();
        userInterventionOuput = createTextField();
        packageInfoOuput = createTextField();

        // The path and description are the longest texts, so they get twice the width.
        installPackageOutput.setPreferredSize(new Dimension(500,25));
        packageInfoOuput.setPreferredSize(new Dimension(500,25));
        
        userInterventionOuput.setToolTipText(translationCore.translate("user intervention tooltip"));
        
        installPackageOutput.setText(translationCore.translate("Select a package"));
        selectedInstallPackageOuput.setText(translationCore.translate("Select a package"));
        selectedInstallVersionOuput.setText(translationCore.translate("Select a package"));
        userInterventionOuput.setText(translationCore.translate("Select a package"));
        packageInfoOuput.setText(translationCore.translate("Select a package"));
        
        lastUsedInstallPackage = new JLabel(translationCore.translate("(= last used install package)"));
        lastUsedInstallPackage.setFont(new Font("arial", Font.BOLD, 10));
        lastUsedInstallPackage.setVisible(false);

        // row is pre-incremented, so the first row is 1. Column 0 holds right-aligned labels and
        // column 1 holds the outputs. Most outputs span two columns, while the chooser button sits
        // in column 3 and its weightx of 0.5 absorbs the extra width.
        int row = 0;
        // Outputs get a top inset of 11 and labels get 16. The 5-pixel difference lines up label
        // text with the taller text fields, and lastUsedInstallPackage uses 11 + 5 = 16 to match
        // the labels.
        int outputInset = 11;

        add(ipAddress, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(14, 25, 0, 0), 0, 0));
        add(projectorIPOutput, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 10, 0, 0), 0, 0));
        add(typeDevice, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(14, 0, 0, 0), 0, 0));
        add(projectorTypeOutput, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(14, 10, 0, 0), 0, 0));
        add(installPackage, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 18, 0, 0), 0, 0));
        add(installPackageOutput, new GridBagConstraints(1, row, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(outputInset, 10, 0, 0), 0, 0));
        add(createChooserButton(), new GridBagConstraints(3, row, 1, 1, 0.5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(outputInset, 10, 0, 10), 0, 0));
        add(selectedInstallPackage, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 18, 0, 0), 0, 0));
        add(selectedInstallPackageOuput, new GridBagConstraints(1, row, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(outputInset, 10, 0, 0), 0, 0));
        add(selectedInstallVersion, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 18, 0, 0), 0, 0));
        // The version field spans one column only, leaving column 2 free for the last-used marker
        // beside it.
        add(selectedInstallVersionOuput, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(outputInset, 10, 0, 0), 0, 0));
        add(lastUsedInstallPackage, new GridBagConstraints(2, row, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(outputInset + 5, 10, 0, 0), 0, 0));
        add(userIntervention, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 18, 0, 0), 0, 0));
        add(userInterventionOuput, new GridBagConstraints(1, row, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(outputInset, 10, 0, 0), 0, 0));
        add(packageInfo, new GridBagConstraints(0, ++row, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(16, 18, 0, 0), 0, 0));
        add(packageInfoOuput, new GridBagConstraints(1, row, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(outputInset, 10, 0, 0), 0, 0));
        
        JButton moreInfoButton = getMoreInfoButton();
        
        // this is to fill up the rest of the panel space
        add( moreInfoButton, new GridBagConstraints( 1, ++row, 1, 1, 0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( outputInset, 10, 5, 0 ), 0, 0 ) );
    }

    /**
     * Creates a new button on each call, so initUI calls it exactly once. The click opens the file
     * selector.
     */
    private JButton createChooserButton() {
        JButton installPackageChooser = new JButton(ImageLoader.getImageIcon("/images/general/open.png"));
        installPackageChooser.setToolTipText(translationCore.translate("Opens a dialog to select an install package"));
        installPackageChooser.setPreferredSize(new Dimension(50,25));
        installPackageChooser.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
            	doShowFileSelector();
            }
        });
        return installPackageChooser;
    }

    /**
     * Button to display more or extra information
     */
    private JButton getMoreInfoButton() {
        // Lazily created, so initUI, setProjectorData, showUpdatePackageData and invokeError all
        // toggle the same instance that is added to the layout. It starts disabled until a package
        // is displayed.
        if (moreInfoButton == null) {
        	moreInfoButton = new JButton(translationCore.translate("More information ..."));
        	moreInfoButton.setPreferredSize( new Dimension( 170, 25 ) );
        	moreInfoButton.setEnabled( false );
        	moreInfoButton.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    doShowMoreInfo();
                }
            } );
        }

        return moreInfoButton;
    }

    /**
     * The chooser dialog is modal. On approval, the wait cursor is set and the scan is queued with
     * invokeLater, so the cursor change can paint before the scan runs on the event thread. The
     * default cursor is restored after processing.
     */
    private void doShowFileSelector() {
        int result = getFileChooser().showDialog(Framework.getParentFrame(), translationCore.translate("Select"));
        if (result == JFileChooser.APPROVE_OPTION) {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    processSelectedInstallPackage(getFileChooser().getSelectedFile());
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            });
        }
    }

    /**
     * A null file is rejected outright. Otherwise the path is shown first and the
     * user-intervention field gets a placeholder until showUpdatePackageData replaces it. Both
     * scanners wrap every exception as an UpdaterException, so only that type is caught here: step
     * 2 is disabled, the message goes to the listener as a warning, and the failure is logged.
     */
    private void processSelectedInstallPackage(File selectedFile) {
        if (selectedFile == null) {
            throw new IllegalArgumentException("The file should not be null.");
        }

        installPackageOutput.setText(selectedFile.getAbsolutePath());
        installPackageOutput.setToolTipText(selectedFile.getAbsolutePath());
        // Caret at 0 makes a long path show its beginning rather than its end.
        installPackageOutput.setCaretPosition(0);
        
        userInterventionOuput.setText(translationCore.translate("NYI"));

        try {
	        // check zip file for validness:
        	if (projectorType.endsWith("S2")) {
        		scanSecuredZipFile(selectedFile);
        	}
        	else {
        		scanUnsecuredZipFile(selectedFile);
        	}
		} catch (UpdaterException e) {
			listener.changePanelState(IntuitiveUpdatePanel.PANEL_02, false);
			listener.showWarningMessage(e.getMessage());
			logger.error("Error while scanning zip file.");
		}
    }
    
    /**
     * The persisted map is keyed by projector type and its values are package paths. The saved
     * path is processed only if it still exists as a regular file, and the last-used marker
     * appears only then.
     */
    private void checkPersistedSelections() {
    	Map<String, String> retrievedInstallData = persistChoiceUtil.getInstallData();
    	
    	if(retrievedInstallData.containsKey(projectorType)) {
    		logger.debug("last installPackage used: [" + retrievedInstallData.get(projectorType) + "]");
    		File tmpFile = new File(retrievedInstallData.get(projectorType));
    		if(tmpFile.exists() && tmpFile.isFile()) {
    			processSelectedInstallPackage(tmpFile);
    			lastUsedInstallPackage.setVisible(true);
    		}
    	}
    	else {
    		lastUsedInstallPackage.setVisible(false);
    	}
    }
    
    /**
     * The temp folder name includes this panel's hashCode, so separate panel instances extract to
     * separate folders. An UpdaterException keeps its error type when rethrown. Any other
     * exception becomes ERROR_OTHER. Both paths first reset the display through invokeError.
     */
    private void scanUnsecuredZipFile(File file) throws UpdaterException {
    	try {
    		File tempFolder = FileUtils.checkTempFolder("updpkg_zip_" + hashCode());
    		String currentDeviceType = updaterUtil.getDeviceIdForProjectorType(projectorType);
    		UpdateDescription updateDescription = updaterUtil.getUpdateDescription(file, tempFolder, currentDeviceType);
    		processUpdateDescription(updateDescription, currentDeviceType);
		} catch(UpdaterException e) {
			invokeError();
			throw new UpdaterException(e.getMessage(), e.getTypeOfError());
		} catch (Exception e) {
			invokeError();
			throw new UpdaterException(e.getMessage(), UpdaterException.ERROR_OTHER);
		}
    }
    
    /**
     * The package must decrypt first, or it is rejected as invalid. The update description comes
     * from memory. The package is extracted to a hash-named temp folder, and a path under the
     * first entry listed there is passed along with the description bytes. Errors are funnelled
     * exactly as in scanUnsecuredZipFile.
     */
    private void scanSecuredZipFile(File file) throws UpdaterException {
    	try {
    		DpSeries2UpdatePackage dpSeries2UpdatePackage = new DpSeries2UpdatePackage(file);
    		boolean decryptSucceeded = dpSeries2UpdatePackage.deCrypt();
    		if (!decryptSucceeded) {
                throw new UpdaterException("Not a valid install file", UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
            }
    		byte[] updateDescriptionData = dpSeries2UpdatePackage.getUpdateDescription();
    		if (updateDescriptionData != null) {
    			File tempFolder = FileUtils.checkTempFolder("encr_updpkg_zip_" + hashCode());
    			dpSeries2UpdatePackage.extract(tempFolder);
    			File[] files = tempFolder.listFiles();
    			String pathToUse = files[0].getAbsolutePath() + File.separator + "upgradedescriptionIsInMemory.xlm";
    			UpdateDescription updateDescription = new UpdateDescription(updateDescriptionData, pathToUse);
    			String currentDeviceType = updaterUtil.getDeviceIdForProjectorType(projectorType);
    			processUpdateDescription(updateDescription, currentDeviceType);
    		}
    	} catch(UpdaterException e) {
			invokeError();
			throw new UpdaterException(e.getMessage(), e.getTypeOfError());
		} catch (Exception e) {
			invokeError();
			throw new UpdaterException(e.getMessage(), UpdaterException.ERROR_OTHER);
		}
    }
    
    /**
     * Throws ERROR_UPDATE_PACKAGE_IS_INVALID when the device is not supported, even after the
     * retry, or when the description lists no package for it. If several packages match, only the
     * first is used.
     */
    private void processUpdateDescription(UpdateDescription updateDescription, String currentDeviceType) throws UpdaterException {
    	boolean installPackageSupportsDevice = updateDescription.supportsDevice( currentDeviceType );
    	
    	// clm devices accept packages that support the SHB interface; the packages below are then
    	// looked up by the SHB id.
    	if (!installPackageSupportsDevice && currentDeviceType.startsWith("barco.clm")) {
    		currentDeviceType = "barco.shb";
    		installPackageSupportsDevice = updateDescription.supportsDevice(currentDeviceType);
    	}

        if (installPackageSupportsDevice) {
            List<UpdatePackage> packagesData = updateDescription.getUpdatePackagesForDevice( currentDeviceType );
            if( packagesData.size() == 0 ) {
                throw new UpdaterException( "INVALID installPackage OR MISSING updatePackage for this type", UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
            }
            else {
            	// Assigned before the exclusive-file check, so it is set even when that check then
            	// throws.
            	updatePackage = packagesData.get(0);
            	checkExclusiveFiles(updatePackage);
            	showUpdatePackageData();
            }
        }
        else {
        	throw new UpdaterException("The installPackage does not support this type", UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
        }
    }
    
    /**
     * A single exclusive file rejects the whole package, with its own error type so the caller can
     * tell it apart from an invalid package.
     */
    private void checkExclusiveFiles(UpdatePackage updatePackage) throws UpdaterException {
        for( AbstractBaseUpdateFile uf : updatePackage.getFiles() ) {
            if( uf.isExclusive() ) {
                throw new UpdaterException( "The install package has exclusive files, please use the Export Mode to update this device.", UpdaterException.ERROR_HAS_EXCLUSIVE_FILES );
            }
        }
    }
    
    /**
     * A missing "userinteraction" attribute shows the same placeholder used before processing. The
     * value persisted for the projector type is the text of the path field, which
     * processSelectedInstallPackage set to the file's absolute path, so checkPersistedSelections
     * can reopen it.
     */
    private void showUpdatePackageData() throws UpdaterException {
    	selectedInstallPackageOuput.setText(updatePackage.getName());
    	selectedInstallPackageOuput.setToolTipText(updatePackage.getName());
    	selectedInstallPackageOuput.setCaretPosition(0);
    	selectedInstallVersionOuput.setText(updatePackage.getVersion());
    	selectedInstallVersionOuput.setToolTipText(updatePackage.getVersion());
    	
    	String userInteractionTag = updatePackage.getAttribute("userinteraction");
    	if (userInteractionTag == null) {
    		userInteractionTag = "NYI";
    	}
    	userInterventionOuput.setText(userInteractionTag);
    	userInterventionOuput.setToolTipText(userInteractionTag);
    	
    	packageInfoOuput.setText(updatePackage.getInformation());
    	packageInfoOuput.setToolTipText(updatePackage.getInformation());
    	packageInfoOuput.setCaretPosition(0);
    	
    	// Enabled before the validity check, so More information works even for a package that
    	// checkUpdatePackageValid rejects. Such a package disables step 3 and is not persisted.
    	getMoreInfoButton().setEnabled(true);
    	
    	if(updaterUtil.checkUpdatePackageValid(updatePackage)) {
	        listener.changePanelState(IntuitiveUpdatePanel.PANEL_03, true);
	        persistChoiceUtil.doPersistChoice(projectorType, installPackageOutput.getText());
    	}
    	else {
    		listener.changePanelState(IntuitiveUpdatePanel.PANEL_03, false);
    	}
    }
    
    /**
     * Fills every result field with the untranslated text "Error" but leaves the chosen path
     * visible. It then disables the info button and both steps 2 and 3.
     */
    private void invokeError() {
    	selectedInstallPackageOuput.setText("Error");
    	selectedInstallPackageOuput.setToolTipText("Error");
    	selectedInstallVersionOuput.setText("Error");
    	selectedInstallVersionOuput.setToolTipText("Error");
    	userInterventionOuput.setText("Error");
    	userInterventionOuput.setToolTipText("Error");
    	packageInfoOuput.setText("Error");
    	packageInfoOuput.setToolTipText("Error");
    	getMoreInfoButton().setEnabled(false);
    	
    	listener.changePanelState(IntuitiveUpdatePanel.PANEL_02, false);
        listener.changePanelState(IntuitiveUpdatePanel.PANEL_03, false);
    }

    /**
     * Files only, starting in the process working directory ("user.dir"). That start is applied
     * only when the shared chooser is first created, and later calls return the same instance.
     */
    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            fileChooser.setDialogTitle(translationCore.translate("Select update packages folder"));
            fileChooser.setApproveButtonText(translationCore.translate("Select"));
            updatePackagePath = new File(System.getProperty("user.dir"));
            fileChooser.setCurrentDirectory( updatePackagePath );
        }

        return fileChooser;
    }

    /**
     * Display the Html info page
     */
    private void doShowMoreInfo() {
        // The info button is enabled only in showUpdatePackageData, after updatePackage has been
        // set. Any failure to build the URL, load the page or create the dialog is logged, and
        // then no dialog appears.
        File infoFile = new File(updatePackage.getInfoHTMLFilename());
        try {
            URL url = infoFile.toURL();
            HTMLInfoDialog dlg = new HTMLInfoDialog(url);
            dlg.setVisible(true);
        }
        catch (Exception ex) {
            logger.error("Error loading HTML info page '" + updatePackage.getInfoHTMLFilename() + "': " + ex.getMessage());
        }
    }
    
    /**
     * Modal dialog showing the package's HTML info page. The page loads in initUI before pack, so
     * the 800x700 preferred size is in place when the dialog is sized and centered.
     */
    class HTMLInfoDialog extends CustomizableButtonDialog {

        private static final long serialVersionUID = 2382271619660860197L;
        private URL url;
        private HTMLPane infoPanel = null;

        public HTMLInfoDialog(URL url) throws Exception {
            super( Framework.getParentFrame(), "Loading information ..." );
            this.url = url;
            initUI();
            pack();
            setModal( true );
            Framework.getMainWindow().center(this);
            // The title starts as a placeholder and is replaced later on the event thread by the
            // HTML title of the loaded page.
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    setTitle( infoPanel.getHTMLTitle( true ) );
                }
            } );
        }

        private void initUI() throws Exception {
            infoPanel = new HTMLPane( false );
            infoPanel.showPage( url );
            setButtons( 16 );
            getContentPane().add( infoPanel, BorderLayout.CENTER );
            setPreferredSize( new Dimension( 800, 700 ) );
        }

        /**
         * Every button closes the dialog, whichever one was pressed.
         */
        protected void onButtonPressed( int button ) {
            closeDialog();
        }

        /**
         * Any key press closes the dialog as well.
         */
        protected void onKeyPressed(int key) {
            closeDialog();
        }

    }
}
