/*
 * Updates a device over a line-based TCP connection from an update package that has already been
 * read. startUpdate picks the port and opens one DeviceConnection. It asks the device for
 * VERSIONS, and chooseFilesToInstall uses compareVersions to pick and sort the package files.
 * Then, for each sequence number, startUpdate sends that sequence's files with PUT and asks the
 * device to INSTALL them. The IP and package must be set through the constructor or setters before
 * startUpdate; the listeners are optional, since every use of them is null-checked.
 * getUpdateDescription unpacks a package zip and checks its description against a device id, and
 * checkUpdatePackageValid checks that the package's files exist on disk.
 */
package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.log.Logger;
import com.ralletor.plugin.common.flm.updater.FileToInstall;
import com.ralletor.plugin.common.flm.updater.updatepkg.AbstractBaseUpdateFile;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdateDescription;
import com.ralletor.plugin.common.flm.updater.updatepkg.UpdatePackage;
import com.ralletor.util.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an update package and updates a device with it: reads the device's file versions, chooses
 * the files to install, sends them and installs them sequence by sequence, reporting progress
 * levels 1 to 5 and a log line per step to the UpdaterUtilListener.
 */
public class UpdaterUtil {

	/**
	 * Name prefixes of the folders cleanTempDirectory deletes; only directories directly in the
	 * system temp folder whose names start with one of these are removed.
	 */
	private static final String[] TEMP_FOLDER_PREFIXES = { "updpkg_zip_", "encr_updpkg_zip_" };

	private Logger logger = Logger.getInstanceFor(this);

	private UpdaterUtilListener updaterUtilListener;
	private IntuitiveUpdateListener intuitiveUpdateListener;
	private String projectorIP;
	private String projectorType;
	private UpdatePackage updatePackage;

	/**
	 * The option flags start in their default state and their setters only switch them one way; an
	 * instance cannot turn an option back.
	 */
	private boolean silentMode = false;
	private boolean loggingOn = true;
	/**
	 * Read by chooseFilesToInstall: forceDowngrade lets older package files through and
	 * forceUpgradeAll lets equal versions through, while newer files and files missing on the
	 * device are installed regardless.
	 */
	private boolean forceDowngrade = false;
	private boolean forceUpgradeAll = false;

	public UpdaterUtil() {
	}

	/**
	 * Takes all the state startUpdate reads except the option flags; the no-argument constructor
	 * leaves that state to the setters.
	 */
	public UpdaterUtil(UpdaterUtilListener updaterUtilListener, IntuitiveUpdateListener intuitiveUpdateListener,
			String projectorIP, String projectorType, UpdatePackage updatePackage) {
		this.updaterUtilListener = updaterUtilListener;
		this.intuitiveUpdateListener = intuitiveUpdateListener;
		this.projectorIP = projectorIP;
		this.projectorType = projectorType;
		this.updatePackage = updatePackage;
	}

	// Silent mode shows no warnings through the IntuitiveUpdateListener.
	public void setSilentMode() {
		silentMode = true;
	}

	// With logging off the steps only go to the UpdaterUtilListener, not to the logger.
	public void setLoggingOff() {
		loggingOn = false;
	}

	public void setForceDowngrade() {
		forceDowngrade = true;
	}

	public void setForceUpgradeAll() {
		forceUpgradeAll = true;
	}

	public void setProjectorIP(String projectorIP) {
		this.projectorIP = projectorIP;
	}

	public void setProjectorType(String projectorType) {
		this.projectorType = projectorType;
	}

	public void setUpdatePackage(UpdatePackage updatePackage) {
		this.updatePackage = updatePackage;
	}

	public void setUpdaterUtilListener(UpdaterUtilListener updaterUtilListener) {
		this.updaterUtilListener = updaterUtilListener;
	}

	public void setIntuitiveUpdateListener(IntuitiveUpdateListener intuitiveUpdateListener) {
		this.intuitiveUpdateListener = intuitiveUpdateListener;
	}

	/**
	 * The device id that update packages name: "barco." and the type in lower case without spaces,
	 * e.g. "CLM HD6" gives "barco.clmhd6".
	 */
	public String getDeviceIdForProjectorType(String projectorType) {
		// Only the plain space character is removed, so tabs and hyphens stay in the id; a null
		// type throws NullPointerException.
		return "barco." + projectorType.toLowerCase().replace(" ", "");
	}

	/**
	 * Opens and at once closes a plain TCP connection with a one second connect timeout. Any IO
	 * failure, or a port that is not a number or is out of range (both runtime exceptions), yields
	 * false rather than an exception.
	 */
	public boolean checkIfDeviceIsReachable(String ip, String port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 1000);
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	public String readProjectorTypeFromDevice(String ip, String port, IntuitiveUpdateListener listener) throws UpdaterException {
		// The connection is a try resource, so a failure to connect is caught here too. The
		// warning goes to the given listener, not the field, and is suppressed in silent mode; the
		// same exception is then rethrown.
		try (DeviceConnection conn = new DeviceConnection(ip, port)) {
			return conn.request("TYPE");
		} catch (UpdaterException e) {
			if (!silentMode && listener != null) {
				listener.showWarningMessage(e.getMessage());
			}
			throw e;
		}
	}

	/**
	 * Unzips the package into the temp folder and reads the updatedescription.xml of its top
	 * folder, which must support the device.
	 */
	public UpdateDescription getUpdateDescription(File zipFile, File tempFolder, String deviceId) throws UpdaterException {
		// Extracts every file entry under tempFolder, keeping its relative path and creating
		// parent folders as needed. Directory entries create nothing, so an empty folder in the
		// zip is not recreated. Any IO failure becomes ERROR_UPDATE_PACKAGE_IS_INVALID.
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zipFile.toPath()))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File target = new File(tempFolder, entry.getName());
				if (!entry.isDirectory()) {
					Files.createDirectories(target.getParentFile().toPath());
					try (OutputStream out = new FileOutputStream(target)) {
						in.transferTo(out);
					}
				}
			}
		} catch (IOException e) {
			throw new UpdaterException("Cannot unzip the update package [" + zipFile + "]: " + e.getMessage(), UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
		}
		// Only direct subfolders of tempFolder are searched, so the description must sit one level
		// down. The first folder in listFiles order that holds it wins, and a null listing is
		// treated as empty.
		File[] folders = tempFolder.listFiles();
		for (File folder : folders == null ? new File[0] : folders) {
			File descriptionFile = new File(folder, "updatedescription.xml");
			if (descriptionFile.isFile()) {
				UpdateDescription description;
				try {
					description = new UpdateDescription(Files.readAllBytes(descriptionFile.toPath()), descriptionFile.getPath());
				} catch (Exception e) {
					throw new UpdaterException("Cannot read [" + descriptionFile + "]: " + e.getMessage(), UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
				}
				// A description that does not support the device ends the search with an error;
				// other folders are not tried.
				if (!checkUpdatePackageSupportsDeviceID(description, deviceId)) {
					throw new UpdaterException("The installPackage does not support this type", UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
				}
				return description;
			}
		}
		throw new UpdaterException("The update package [" + zipFile + "] holds no updatedescription.xml", UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
	}

	/**
	 * CLM devices also take packages that support the SHB interface, as the package panel does.
	 */
	public boolean checkUpdatePackageSupportsDeviceID(UpdateDescription updateDescription, String deviceId) {
		// Ids starting with the prefix tested here are also accepted when the package supports the
		// alternative id, even if it does not list the id itself.
		return updateDescription.supportsDevice(deviceId)
				|| (deviceId.startsWith("barco.clm") && updateDescription.supportsDevice("barco.shb"));
	}

	// Valid when every file the package lists is present.
	public boolean checkUpdatePackageValid(UpdatePackage updatePackage) {
		// Stops and logs at the first listed file that is not a regular file on disk; an empty
		// file list counts as valid.
		for (AbstractBaseUpdateFile file : updatePackage.getFiles()) {
			if (!file.getFile().isFile()) {
				log("Missing file in update package: " + file.getName());
				return false;
			}
		}
		return true;
	}

	// Removes the temp folders that were made for update packages.
	public void cleanTempDirectory() {
		// listFiles returns null when the temp path cannot be listed, which is treated as no
		// files.
		File[] files = new File(System.getProperty("java.io.tmpdir")).listFiles();
		for (File file : files == null ? new File[0] : files) {
			for (String prefix : TEMP_FOLDER_PREFIXES) {
				if (file.isDirectory() && file.getName().startsWith(prefix)) {
					FileUtils.delete(file);
				}
			}
		}
	}

	/**
	 * Compares dotted versions part by part, as numbers where both parts are numbers.
	 */
	static int compareVersions(String v1, String v2) {
		// Missing trailing parts count as "0", so "1.2" equals "1.2.0". Where both parts are
		// digits they are compared as ints, so "1.10" is greater than "1.9". Otherwise they are
		// compared as strings, so "2a" is less than "2b", and "10" is less than "9b" because '1'
		// comes before '9'.
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");
		for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
			String a = i < p1.length ? p1[i] : "0";
			String b = i < p2.length ? p2[i] : "0";
			int cmp = a.matches("\\d+") && b.matches("\\d+") ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b)) : a.compareTo(b);
			if (cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

	/**
	 * The package's files that are newer than the device's (or missing on it); equal ones only with
	 * force upgrade all, older ones only with force downgrade. Sorted in install order.
	 */
	List<FileToInstall> chooseFilesToInstall(Map<String, String> deviceVersions) {
		List<FileToInstall> files = new ArrayList<FileToInstall>();
		for (AbstractBaseUpdateFile file : updatePackage.getFiles()) {
			String deviceVersion = deviceVersions.get(file.getName());
			// A file the device does not report gets cmp = 1, so it is always installed and is
			// logged with device version null. For example, package 1.10 against device 1.9 gives
			// cmp > 0 and installs, while 1.2 against 1.2 installs only with forceUpgradeAll.
			int cmp = deviceVersion == null ? 1 : compareVersions(file.getVersion(), deviceVersion);
			if (cmp > 0 || (cmp == 0 && forceUpgradeAll) || (cmp < 0 && forceDowngrade)) {
				files.add(new FileToInstall(file));
				log("To install: " + file.getName() + " " + file.getVersion() + " (device: " + deviceVersion + ")");
			} else {
				log("Skipped: " + file.getName() + " " + file.getVersion() + " (device: " + deviceVersion + ")");
			}
		}
		// The order IntuitiveFileToInstallComparator gives also fixes the order in which
		// startUpdate meets the sequence numbers.
		files.sort(new IntuitiveFileToInstallComparator());
		return files;
	}

	public void startUpdate() throws UpdaterException {
		// Probes the first port with a one second connect; if that fails, the second port is used
		// without a probe. An unreachable device therefore fails in the DeviceConnection
		// constructor with ERROR_NETWORK_FAILURE.
		String port = checkIfDeviceIsReachable(projectorIP, "43728") ? "43728" : "43680";
		log("Updating " + projectorType + " on [" + projectorIP + ":" + port + "] with " + updatePackage.getName() + " " + updatePackage.getVersion());
		// One connection serves the whole update; the try-with-resources closes it on success, on
		// a device error and on cancellation alike.
		try (DeviceConnection conn = new DeviceConnection(projectorIP, port)) {
			checkCancelled();
			Map<String, String> deviceVersions = new HashMap<String, String>();
			// The VERSIONS reply is one line of tab-separated name=version pairs, so "a=1.2\tb=3"
			// gives {a=1.2, b=3}. Pieces without '=' or with an empty name are dropped, and a
			// repeated name keeps its last version.
			for (String pair : conn.request("VERSIONS").split("\t")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					deviceVersions.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			log("Versions on device: " + deviceVersions);
			progress(1);

			List<FileToInstall> files = chooseFilesToInstall(deviceVersions);
			// LinkedHashSet keeps each sequence number once, in the order it first appears in the
			// sorted list; that is the order in which the sequences are installed.
			Set<Integer> sequences = new LinkedHashSet<Integer>();
			for (FileToInstall file : files) {
				sequences.add(file.getUpdateFile().getSequenceNr());
			}
			// The listener learns both totals before any transfer; progress(3) then comes once per
			// file and progress(4) once per sequence, matching these counts.
			if (updaterUtilListener != null) {
				updaterUtilListener.setNbrOfFilesToInstall(files.size());
				updaterUtilListener.setNbrOfSequencesToInstall(sequences.size());
			}
			progress(2);

			// For each sequence, all of its files are sent first and a single INSTALL follows, so
			// a sequence starts only after the previous INSTALL answered OK. The inner loop scans
			// the whole list each time and skips files of other sequences.
			for (int sequence : sequences) {
				for (FileToInstall file : files) {
					AbstractBaseUpdateFile uf = file.getUpdateFile();
					if (uf.getSequenceNr() == sequence) {
						// Cancellation is polled before each transfer and each install, not during
						// one. The thrown UpdaterException leaves through the try, which closes
						// the connection.
						checkCancelled();
						log("Transferring " + uf.getName() + " " + uf.getVersion());
						conn.put(uf);
						progress(3);
					}
				}
				checkCancelled();
				log("Installing sequence " + sequence);
				// Any reply other than exactly OK ends the update with
				// ERROR_FILES_CANNOT_BE_INSTALLED, and later sequences are not installed.
				conn.expectOK(conn.request("INSTALL"));
				progress(4);
			}
			progress(5);
			// With no files, no sequence runs and the device gets no PUT or INSTALL, yet progress
			// levels 1, 2 and 5 are still reported.
			log(files.isEmpty() ? "Done, nothing to install." : "Done.");
		}
	}

	private void checkCancelled() throws UpdaterException {
		if (intuitiveUpdateListener != null && intuitiveUpdateListener.isUpdateCancelled()) {
			log("The update was cancelled.");
			throw new UpdaterException("The update was cancelled.", UpdaterException.ERROR_OTHER);
		}
	}

	private void progress(int level) {
		if (updaterUtilListener != null) {
			updaterUtilListener.setProgress(level, true);
		}
	}

	/**
	 * The listener and the logger are independent: the listener gets every message whenever it is
	 * set, and the logger only while logging is on.
	 */
	private void log(String message) {
		if (updaterUtilListener != null) {
			updaterUtilListener.showLogging(message);
		}
		if (loggingOn) {
			logger.info(message);
		}
	}

	/**
	 * One connection to the device for the text protocol: a request line, a reply line.
	 */
	private static class DeviceConnection implements AutoCloseable {
		private final Socket socket;
		private final BufferedReader in;
		private final OutputStream out;

		/**
		 * The connect waits at most 2 s and every later read at most 30 s; send reports a read
		 * timeout as ERROR_TIMED_OUT. Replies are decoded as UTF-8, line by line.
		 */
		DeviceConnection(String ip, String port) throws UpdaterException {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 2000);
				socket.setSoTimeout(30000);
				in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				out = socket.getOutputStream();
			} catch (IOException e) {
				throw new UpdaterException("Cannot connect to [" + ip + ":" + port + "]: " + e.getMessage(), UpdaterException.ERROR_NETWORK_FAILURE);
			}
		}

		/**
		 * Adds the newline that ends the request and returns the single reply line.
		 */
		String request(String line) throws UpdaterException {
			return send((line + "\n").getBytes(StandardCharsets.UTF_8), null);
		}

		/**
		 * The whole file is read into memory first so its length can go in the header. For
		 * example, a 1024-byte file named a with version 1.2 sends "PUT a 1.2 1024\n" followed by
		 * the raw bytes, and the reply must be OK.
		 */
		void put(AbstractBaseUpdateFile file) throws UpdaterException {
			byte[] data;
			try {
				data = Files.readAllBytes(file.getFile().toPath());
			} catch (IOException e) {
				throw new UpdaterException("Cannot read " + file.getFile() + ": " + e.getMessage(), UpdaterException.ERROR_UPDATE_PACKAGE_IS_INVALID);
			}
			String header = "PUT " + file.getName() + " " + file.getVersion() + " " + data.length + "\n";
			expectOK(send(header.getBytes(StandardCharsets.UTF_8), data));
		}

		void expectOK(String reply) throws UpdaterException {
			// readLine has already dropped the line ending, and the match is exact and
			// case-sensitive, so "ok" or "OK " is refused.
			if (!reply.equals("OK")) {
				throw new UpdaterException("The device refused: " + reply, UpdaterException.ERROR_FILES_CANNOT_BE_INSTALLED);
			}
		}

		/**
		 * Header and data are written back to back and flushed once before a single reply line is
		 * read. An end of stream (null) is turned into an IOException so that it reports as a
		 * network failure.
		 */
		private String send(byte[] header, byte[] data) throws UpdaterException {
			try {
				out.write(header);
				if (data != null) {
					out.write(data);
				}
				out.flush();
				String reply = in.readLine();
				if (reply == null) {
					throw new IOException("the device closed the connection");
				}
				return reply;
			} catch (SocketTimeoutException e) {
				throw new UpdaterException("The device did not answer in time", UpdaterException.ERROR_TIMED_OUT);
			} catch (IOException e) {
				throw new UpdaterException("Network failure: " + e.getMessage(), UpdaterException.ERROR_NETWORK_FAILURE);
			}
		}

		@Override
		public void close() {
			try {
				// Closing the socket also closes its reader and stream. A close failure is
				// ignored, so close() never throws and the try-with-resources callers need no
				// handler for it.
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
