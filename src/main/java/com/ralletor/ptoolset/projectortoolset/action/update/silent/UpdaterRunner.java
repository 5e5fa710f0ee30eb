package com.ralletor.ptoolset.projectortoolset.action.update.silent;

import com.ralletor.afw.test.FrameworkEnabler;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdateDescription;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdatePackage;
import com.ralletor.ptoolset.projectortoolset.action.update.IntuitiveUpdateListener;
import com.ralletor.ptoolset.projectortoolset.action.update.UpdaterException;
import com.ralletor.ptoolset.projectortoolset.action.update.UpdaterUtil;
import com.ralletor.ptoolset.projectortoolset.action.update.UpdaterUtilListener;
import com.ralletor.toolset.core.utils.DpSeries2UpdatePackage;
import com.ralletor.util.Assert;
import com.ralletor.util.io.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Our main class
 */
public class UpdaterRunner
{
	public static final String		PARAM_DEVICE						= "-device";																																													//$NON-NLS-1$
	public static final String		PARAM_UPDATE_PACKAGE				= "-updatepackage";																																											//$NON-NLS-1$
	public static final String		PARAM_LOG_FILE_PATH					= "-logfile";																																													//$NON-NLS-1$
	/**
	 * The two force flags are enabled by their presence alone; any value, even an empty one,
	 * switches them on.
	 */
	public static final String		PARAM_FORCE_DOWNGRADE				= "-forcedowngrade";																																											//$NON-NLS-1$
	public static final String		PARAM_FORCE_UPGRADE					= "-forceupgrade";																																												//$NON-NLS-1$


    
	/**
	 * Built only when at least one argument is given; with no arguments every argument field keeps
	 * its default.
	 */
	private HashMap<String,String>	commandLineArguments;
	
	private UpdaterUtil updaterUtil;

	private String projectorIPArgument;

	private String updatepackageArgument;

	private String logFilePathArgument;

	private boolean forceDowngradeArgument = false;

	private boolean forceUpgradeArgument = false;

	/**
	 * Stays null until getLogFileToUse returns, and writeToLogFile opens no file while it is null,
	 * so an early failure is reported on the console only.
	 */
	private File logFileToUse;

	/**
	 * fw, out and formatter are created together on the first write after logFileToUse is set; a
	 * non-null out means file logging is active.
	 */
	private FileWriter fw;
	private PrintWriter out;
	private SimpleDateFormat formatter;

	private IntuitiveUpdateListener intuitiveUpdateListener;

	/**
	 * Becomes the System.exit code; only a SilentInstallException changes it, so success, an
	 * unreachable device and any other exception all exit with 0.
	 */
	private int exceptionStatus = 0;
	

	/**
	 * Performs the whole run and never returns normally, because the finally block calls doExit,
	 * which calls System.exit. UpdaterUtil is configured before any device access so that silent
	 * mode and the force settings apply to the probes and the update.
	 */
	public UpdaterRunner(String args[])
	{
		parseArguments(args);
		updaterUtil = new UpdaterUtil();
		updaterUtil.setSilentMode();
		updaterUtil.setLoggingOff();

		if (forceDowngradeArgument)
		{
			updaterUtil.setForceDowngrade();
		}

		if (forceUpgradeArgument)
		{
			updaterUtil.setForceUpgradeAll();
		}
		
		
		try
		{
			// The log target is resolved first so that the argument echo below already lands in
			// the file.
			logFileToUse = getLogFileToUse();

			writeToLogFile(PARAM_DEVICE+": " + projectorIPArgument);
			writeToLogFile(PARAM_UPDATE_PACKAGE+": " + updatepackageArgument);
			writeToLogFile(PARAM_LOG_FILE_PATH+": " +logFilePathArgument);
			if (forceDowngradeArgument)
			{
				writeToLogFile("-forceDowngrade");
			}
			if (forceUpgradeArgument)
			{
				writeToLogFile("-forceUpgrade");
			}
			
			// Only a missing -device skips the update; "-device" with no value gives an empty
			// string and still proceeds.
			if (projectorIPArgument != null)
			{
				startSilentUpdate();
			}
			else
			{
				writeToLogFile("Not enough data to run in silent mode, check parameter '"+ PARAM_DEVICE+"'");
				System.out.println("Not enough data to run in silent mode");
			}
		}
		catch (SilentInstallException sie)
		{
			// Keeps the error type so that doExit can report it as the process exit status.
			exceptionStatus = sie.getTypeOfError();
			writeToLogFile("SIException: " + sie.getMessage());
			sie.printStackTrace();
		}
		catch (Exception e)
		{
			writeToLogFile("Exception: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			doExit(exceptionStatus);
		}
	}

	/**
	 * Enables the framework, resolves the package, then probes the device. If neither probe
	 * succeeds, it only prints a message and returns normally, which gives exit status 0.
	 */
	private void startSilentUpdate() throws SilentInstallException
	{
		FrameworkEnabler.enableFramework((byte)0x3);

		// Must run before the probe below: it may replace updatepackageArgument with a found path,
		// which both update methods then open.
		initBestFit();
		if (projectorIPArgument != null)
		{
			String projectorType = null;

			try
			{
				if (updaterUtil.checkIfDeviceIsReachable(projectorIPArgument,
						"43728"))
				{
					projectorType = updaterUtil.readProjectorTypeFromDevice(
							projectorIPArgument, "43728",
							getIntuitiveUpdateListener());
					System.out.println("Detected series II device");
					doUpdateSeriesII(projectorType);
					
				}
				else if (updaterUtil.checkIfDeviceIsReachable(
						projectorIPArgument, "43680"))
				{
					projectorType = updaterUtil.readProjectorTypeFromDevice(
							projectorIPArgument, "43680",
							getIntuitiveUpdateListener());
					System.out.println("Detected generic/series I device");
					doUpdateSeriesI(projectorType);
				}
				else
				{
					System.out.println("The IP '" + projectorIPArgument
							+ "' is not reachable.");
				}
			}
			catch (UpdaterException ue)
			{
				// Rewrapped with the same message and type so that the exit code keeps the
				// updater's error type.
				throw new SilentInstallException(ue.getMessage(),ue.getTypeOfError());
			}
		}
	}

	/**
	 * A null argument searches user.dir, and an existing directory is searched itself. An existing
	 * file is used as given, and a missing path throws ERROR_UPDATE_PACKAGE_CANNOT_BE_FOUND. An
	 * existing path that is neither a file nor a directory is left unchanged.
	 */
	private void initBestFit() throws SilentInstallException
	{
		if (updatepackageArgument == null)
		{
			writeToLogFile("Missing updatepackage argument, looking for a best fit.");

			updatepackageArgument = getBestFitInstallPackage(System
					.getProperty("user.dir"));
		}
		else
		{
			File updatePackageFile = new File(updatepackageArgument);
			if (!updatePackageFile.exists())
			{
				throw new SilentInstallException("The updatepackage ["
						+ updatepackageArgument + "] does not exist.", UpdaterException.ERROR_UPDATE_PACKAGE_CANNOT_BE_FOUND);
			}
			else
			{
				if (updatePackageFile.isDirectory())
				{
					writeToLogFile("The updatepackage argument is a directory, looking for a best fit.");
					updatepackageArgument = getBestFitInstallPackage(updatepackageArgument);
				}
				else if (updatePackageFile.isFile())
				{
					writeToLogFile("The updatepackage argument is a file.");
				}
			}
		}
	}

	/**
	 * Reads the projector type with the same probe order as startSilentUpdate, keeps the zip files
	 * in path whose names start with that type, and returns the greatest name joined to path.
	 */
	private String getBestFitInstallPackage(final String path) throws SilentInstallException
	{
		String bestFitFileName = null;

		writeToLogFile("Looking for best fit in directory [" + path + "]");
		
		String projectorType = null;

		try
		{
			if (updaterUtil.checkIfDeviceIsReachable(projectorIPArgument,
					"43728"))
			{
				projectorType = updaterUtil.readProjectorTypeFromDevice(
						projectorIPArgument, "43728",
						getIntuitiveUpdateListener());
			}
			else if (updaterUtil.checkIfDeviceIsReachable(
					projectorIPArgument, "43680"))
			{
				projectorType = updaterUtil.readProjectorTypeFromDevice(
						projectorIPArgument,  "43680",
						getIntuitiveUpdateListener());
			}
		}
		catch (UpdaterException ue)
		{
			throw new SilentInstallException(ue.getMessage(),ue.getTypeOfError());
		}

		writeToLogFile("Looking for best fit in directory [" + path + "] for device [" + projectorType + "]");
		
		final String filterText = projectorType;

		// create new filename filter
		FilenameFilter filter = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				boolean isAccepted = false;

				// For type "X1", "X1_v3.zip" and "X1UPDATE.zip" are accepted; "X10_v3.zip" and
				// "X1_v3.bin" are rejected.
				if (name.endsWith(".zip")
						&& (name.startsWith("" + filterText + "_") || name
								.startsWith("" + filterText + "UPDATE")))
				{
					isAccepted = true;
				}

				return isAccepted;
			}
		};

		File testDir = new File(path);
		String fileNames[] = testDir.list(filter);

		// Sorting
		Set<String> sorted = new TreeSet<String>();
		for (int i = 0; i < fileNames.length; i++)
		{
			sorted.add(fileNames[i]);
		}

		if (sorted.isEmpty())
		{
			throw new SilentInstallException("No update package for device [" + projectorType
					+ "] found in directory [" + path + "].", UpdaterException.ERROR_UPDATE_PACKAGE_CANNOT_BE_FOUND);
		}
		Object[] sortedArray = sorted.toArray();
		// The last element of the sorted set is the greatest name.
		bestFitFileName = (String)sortedArray[sortedArray.length-1];
		writeToLogFile("Looking for best fit in directory [" + path + "] for device [" + projectorType + "] is [" + bestFitFileName + "]");
		
		// Joins the directory and the name with the platform separator; the result is relative if
		// path was relative.
		bestFitFileName = path + File.separator + bestFitFileName;
		writeToLogFile("Best fit is [" + bestFitFileName + "]");

		return bestFitFileName;
	}

	/**
	 * Unpacks the package's update description into a temp folder, looks up the packages for the
	 * device id of projectorType, and installs only the first one. A missing file throws
	 * IllegalStateException outside the try, which the constructor's generic catch turns into exit
	 * status 0.
	 */
	private void doUpdateSeriesI(final String projectorType) throws SilentInstallException
	{
		System.out.println("Updating generic/series I");
		System.out.println("Retrieved projectorType: [" + projectorType + "]");
		File file = new File(updatepackageArgument);
		if (!file.exists())
		{
			throw new IllegalStateException("The file ["
					+ updatepackageArgument + "] does not exist");
		}

		try
		{
			// The folder name includes this.hashCode() to separate it from other runs' folders.
			File tempFolder = FileUtils.checkTempFolder("updpkg_zip_"
					+ this.hashCode());

			String deviceId = updaterUtil.getDeviceIdForProjectorType(projectorType);

			UpdateDescription updateDescription = updaterUtil.getUpdateDescription(file, tempFolder,deviceId);
			List<UpdatePackage> packages = updateDescription.getUpdatePackagesForDevice(deviceId);
			if (packages.isEmpty())
			{
				throw new SilentInstallException(
						"INVALID installPackage OR MISSING updatePackage for this type", UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
			}

			// Only the first matching package is installed; any further ones are ignored.
			UpdatePackage updatePackage = packages.get(0);
			String userInterActionValue = updatePackage.getUserInteraction();
			// A null value or "true" in any case is refused; any other value, such as "false" or
			// "no", allows silent install.
			if(userInterActionValue == null || userInterActionValue.equalsIgnoreCase("true"))
			{
				String msg = "The selected install package [" + updatepackageArgument
				+ "] should not be used in silent mode, the userinteraction value is missing or wrong.";
				throw new SilentInstallException(msg, UpdaterException.ERROR_FILES_NEED_USERINTERACTION);
			}
			else
			{
				writeToLogFile("No userintervention, OK to use install package in silent mode.");
				startUpdate(projectorType, updatePackage);
			}
		}
		catch (UpdaterException ue)
		{	
			throw new SilentInstallException(ue.getMessage(), ue.getTypeOfError());
		}
	}

	/**
	 * Decrypts the package, extracts it into a temp folder and builds the update description from
	 * the decrypted data. It checks that the device type is supported before taking the first
	 * package. If the decrypted description is null, nothing is installed and the method returns
	 * normally.
	 */
	private void doUpdateSeriesII(final String projectorType) throws SilentInstallException
	{
		System.out.println("Updating series II");
		
		File file = new File(updatepackageArgument);
		if (!file.exists())
		{
			throw new IllegalStateException("The file ["
					+ updatepackageArgument + "] does not exist");
		}
		DpSeries2UpdatePackage dpSeries2UpdatePackage = new DpSeries2UpdatePackage(
				file);
		try
		{
			boolean decryptSucceeded = dpSeries2UpdatePackage.deCrypt();

			if (!decryptSucceeded)
			{
				throw new SilentInstallException("Not a valid install file", UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
			}
			byte[] updateDescriptionData = dpSeries2UpdatePackage
			.getUpdateDescription();
			if (updateDescriptionData != null)
			{
				File tempFolder = FileUtils.checkTempFolder("encr_updpkg_zip_"
						+ this.hashCode());
				dpSeries2UpdatePackage.extract(tempFolder);
				// The description path is placed under the first entry that listFiles returns;
				// File.listFiles does not guarantee any order.
				File[] files = tempFolder.listFiles();
				String pathToUse = files[0].getAbsolutePath()
				+ File.separator
				+ "upgradedescriptionIsInMemory.xlm";
				UpdateDescription updateDescription = new UpdateDescription(
						updateDescriptionData, pathToUse);
				
				String currentDeviceType = updaterUtil.getDeviceIdForProjectorType(projectorType);
				
				boolean installPackageSupportsDevice = updateDescription
				.supportsDevice(currentDeviceType);
				if (installPackageSupportsDevice)
				{
					List<UpdatePackage> packagesData = updateDescription.getUpdatePackagesForDevice(currentDeviceType);
					if (packagesData.size() == 0)
					{
						throw new SilentInstallException(
								"INVALID installPackage OR MISSING updatePackage for this type",
								UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
					}
					UpdatePackage updatePackage = packagesData
					.get(0);
					
					String userInterActionValue = updatePackage.getUserInteraction();
					if(userInterActionValue == null || userInterActionValue.equalsIgnoreCase("true"))
					{
						String msg = "The selected install package [" + updatepackageArgument
						+ "] should not be used in silent mode, the userinteraction value is missing or wrong.";
						throw new SilentInstallException(msg, UpdaterException.ERROR_FILES_NEED_USERINTERACTION);
					}
					else
					{
						writeToLogFile("No userintervention, OK to use install package in silent mode.");
						startUpdate(projectorType, updatePackage);
					}
					
				}
				else
				{
					throw new SilentInstallException(
							"The installPackage does not support this type",UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
				}
			}
		}
		catch (UpdaterException ue)
		{
			// SilentInstallExceptions thrown inside the try extend UpdaterException, so they land
			// here and are rewrapped with the same message and type.
			throw new SilentInstallException(ue.getMessage(), ue.getTypeOfError());
		}
		catch (Exception e)
		{
			// Any other failure inside the try, such as an extraction error, is reported as
			// ERROR_OTHER.
			throw new SilentInstallException(e.getMessage(), UpdaterException.ERROR_OTHER);
		}
	}

	/**
	 * Device address, type, package and both listeners must all be set on updaterUtil before
	 * startUpdate, which uses them.
	 */
	private void startUpdate(final String projectorType,final UpdatePackage updatePackage) throws UpdaterException
	{
		updaterUtil.setProjectorIP(projectorIPArgument);
		updaterUtil.setProjectorType(projectorType);
		updaterUtil.setUpdatePackage(updatePackage);
		
		// Custom callback that writes the update logging to the log file
		updaterUtil.setUpdaterUtilListener(createUpdaterUtilListener());
		updaterUtil.setIntuitiveUpdateListener(getIntuitiveUpdateListener());
		updaterUtil.startUpdate();
	}
	
	/**
	 * Creates one listener on first use and reuses it for the probes and the update. It never
	 * reports a cancel and ignores panel changes and warnings, so nothing waits for a user.
	 */
	private IntuitiveUpdateListener getIntuitiveUpdateListener()
	{
		if(intuitiveUpdateListener == null)
		{
			intuitiveUpdateListener = new IntuitiveUpdateListener()
			{

				public boolean isUpdateCancelled()
				{
					return false;
				}

				public void changePanelState(int panelId, boolean isOK)
				{
				}

				public void showWarningMessage(String message)
				{
				}
			};
		}
		
		return intuitiveUpdateListener;
	}

	/**
	 * Makes a new listener on each call; only showLogging does anything, and it sends the
	 * updater's log text into this run's log.
	 */
	private UpdaterUtilListener createUpdaterUtilListener()
	{
		UpdaterUtilListener updaterUtilListener = new UpdaterUtilListener()
		{
			public void setNbrOfSequencesToInstall(int nbrOfSequencesToBeInstalled)
			{
			}

			public void setNbrOfFilesToInstall(int nbrOfFilesToBeInstalled)
			{
			}

			public void setProgress(int sequencenbr, boolean isInstalled)
			{
			}

			public void showLogging(String logging)
			{
				writeToLogFile(logging);
			}
		};
		return updaterUtilListener;
	}

	/**
	 * Closing the PrintWriter also closes the underlying FileWriter.
	 */
	private void closeLogFile()
	{
		if (out != null)
		{
			System.out.println("Closing log file");
			out.close();
		}
	}

	/**
	 * Opens the writer on first use. FileWriter without append truncates an existing file. Each
	 * line is echoed to the console with a tab and written to the file with a timestamp; with no
	 * log file, or one that cannot be opened, only to the console.
	 */
	private void writeToLogFile(final String data)
	{
		// If opening fails, fw stays null, so the open is tried again on every later call while
		// messages still reach the console.
		if (fw == null && logFileToUse != null)
		{
			try
			{
				formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss:SSS");
				fw = new FileWriter(logFileToUse.getAbsolutePath());
				out = new PrintWriter(fw);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		System.out.println("	" + data);
		if (out != null)
		{
			String formattedTime = formatter.format(new Date());
			out.print(formattedTime + " ");
			out.println(data);
		}
	}

	/**
	 * With no -logfile, a unique "update_…" ".log" file is made in user.dir. A missing path
	 * without a dot is created as a directory; one with a dot gets its parent directories and an
	 * empty file. Example: "logs" gives a unique file inside logs, and "logs/run.log" creates logs
	 * and then run.log. A dot anywhere counts, so "./logs" is treated as a file.
	 */
	private File getLogFileToUse() throws SilentInstallException
	{
		File logFileToUse = null;

		if (logFilePathArgument == null)
		{
			String logDirectory = System.getProperty("user.dir");
			logFileToUse = FileUtils.createUniqueFile("update_", ".log", logDirectory);
		}
		else
		{
			logFileToUse = new File(logFilePathArgument);

			if (!logFileToUse.exists())
			{
				int dotIndex = logFilePathArgument.indexOf(".");
				if (dotIndex == -1)
				{
					// directory
					logFileToUse.mkdirs();
				}
				else
				{
					// file
					int separatorIndex = logFilePathArgument
							.lastIndexOf(File.separator);
					// With no separator, or only a leading one, no parent directory is created.
					if (separatorIndex > 0)
					{
						String directory = logFilePathArgument.substring(0, separatorIndex);

						// create directory
						File directoryFile = new File(directory);
						if (!directoryFile.exists())
						{
							directoryFile.mkdirs();
						}
					}

					// create file
					File nameFile = new File(logFilePathArgument);
					if (!nameFile.exists())
					{
						try
						{
							nameFile.createNewFile();
						}
						catch (IOException e)
						{
							throw new SilentInstallException(e.getMessage(), UpdaterException.ERROR_OTHER);
						}
					}
				}
			}

			// Also covers an existing directory whose name contains a dot, so the log always ends
			// up as a file inside it.
			if (logFileToUse.exists() && logFileToUse.isDirectory())
			{
				logFileToUse = FileUtils.createUniqueFile("update_", ".log", logFilePathArgument);
			}
		}

		System.out.println("logging to [" + logFileToUse.getAbsolutePath()
				+ "]");
		return logFileToUse;
	}

	/**
	 * Logs the status, closes the log, pauses 5000 ms and then ends the JVM, so no code after this
	 * call runs.
	 */
	private void doExit(final int exceptionStatus)
	{
		System.out.println("Exiting updater with status ["+exceptionStatus+"]");
		writeToLogFile("Exiting updater with status ["+exceptionStatus+"]");
		closeLogFile();
		try
		{
			Thread.sleep(5000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		System.exit(exceptionStatus);
	}

	/**
	 * Splits each token at its first '='; for example, "-logfile=a=b" gives key "-logfile" and
	 * value "a=b". A repeated key keeps its last value, because HashMap.put overwrites. Null or
	 * empty args return at once and leave every argument field at its default.
	 */
	private void parseArguments(final String args[])
	{
		if (args == null || args.length == 0)
			return;
		
		commandLineArguments = new HashMap<String,String>();
		for(int i = 0; i < args.length; i++)
		{
			String thisArg=args[i];
			String cmd=null;
			String value=null;
			int equalIndex = thisArg.indexOf('=');
	    	if (equalIndex>=0)
	    	{
	    		// Arguments in the format cmd=value
	    		cmd= thisArg.substring(0,equalIndex);
	    		value=thisArg.substring(equalIndex + 1);
	    	}
	    	else
	    	{
	    		// Arguments without a value
	        	cmd=thisArg;
	        	value="";
	    	}
	    	Assert.assertTrue(cmd!=null, "Command cannot be null"); //$NON-NLS-1$
	    	commandLineArguments.put(cmd, value);
		}
		if (commandLineArguments != null)
		{
			projectorIPArgument = commandLineArguments
					.get(PARAM_DEVICE);
			this.updatepackageArgument = commandLineArguments
					.get(PARAM_UPDATE_PACKAGE);
			this.logFilePathArgument = commandLineArguments
					.get(PARAM_LOG_FILE_PATH);
			String forceDowngradeValue = commandLineArguments
					.get(PARAM_FORCE_DOWNGRADE);
			if (forceDowngradeValue != null)
			{
				forceDowngradeArgument = true;
			}
			String forceUpgradeValue = commandLineArguments
			.get(PARAM_FORCE_UPGRADE);
			if (forceUpgradeValue != null)
			{
				forceUpgradeArgument = true;
			}

		}
	}

	/**
	 * All the work happens in the constructor, which exits the JVM itself.
	 */
	public static void main(String args[])
	{
		new UpdaterRunner(args);
	}
}
