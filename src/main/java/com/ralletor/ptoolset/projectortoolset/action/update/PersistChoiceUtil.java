package com.ralletor.ptoolset.projectortoolset.action.update;

import com.ralletor.afw.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Remembers, per projector type, the last chosen install package path. It is kept in a file in the
 * working directory (user.dir).
 */
public class PersistChoiceUtil {

	// The Logger
	private Logger logger = Logger.getInstanceFor(this);

	// The saved install data filename
	private final static String installDataFileName = "intuitiveInstallData.xml";

	// -------------------------------------------------------------
	// do we have to persist the data or not? => if the user changes his
	// install package path then we have to persist the new one.
	// for us there are two options:
	// 1) the projectorType is not in the Map, then persist (since new entry)
	// 2) if the projectorType is in the Map but the data itself is different,
	// then persist the data again
	// -------------------------------------------------------------
	public void doPersistChoice(final String projectorType, final String installPackageOutput) {
		logger.debug("Checking the projectorType/installPackage choice");
		// Nothing is written when projectorType is null or the path is empty.
		if (projectorType != null && installPackageOutput.length() > 0) {

			// ---
			// -- retrieve the data
			// ---
			Map<String, String> retrievedInstallData = getInstallData();

			// ---
			// -- can we persist the data
			// ---
			if (!retrievedInstallData.containsKey(projectorType)
					|| !retrievedInstallData.get(projectorType).equals(installPackageOutput)) {

				// Reached only for a new type or a changed path. Repeating the same choice leaves
				// the file untouched.
				logger.debug("the projectorType : " + projectorType);
				logger.debug("the installPackage: " + installPackageOutput);

				// -- add/overwrite the existing data
				retrievedInstallData.put(projectorType, installPackageOutput);

				// ---
				// -- now persist it back to an XML file with the following
				// format:
				/*
				 * <installData>
				 * <install type="{projectorType}" path="{installPackage}"/>
				 * ...
				 * </installData>
				 */
				// ---
				File persistDataFile = new File(System.getProperty("user.dir") + File.separator + installDataFileName);

				BufferedWriter out = null;
				try {

					if (!persistDataFile.exists()) {
						if (!persistDataFile.createNewFile()) {
							logger.debug("Could not create file [" + persistDataFile.getPath() + "]");
						}
					}

					// FileWriter truncates the file, so the whole map, including the entries read
					// above, is written again.
					FileWriter fstream = new FileWriter(persistDataFile);
					out = new BufferedWriter(fstream);
					out.write("<installData>\n");

					// The TreeMap writes entries sorted by projector type.
					Iterator<Map.Entry<String, String>> it = retrievedInstallData.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> pairs = it.next();
						// Type and path must contain no double quote or line break. The reader
						// takes one entry per line and ends each value at the next quote.
						out.write("\t<install type=\"" + pairs.getKey() + "\" path=\"" + pairs.getValue() + "\"/>\n");
					}

					out.write("</installData>");
				} catch (IOException ioE) {
					logger.error("Error while trying to persist choices: " + ioE.getMessage());
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							logger.error("Error while closing stream: " + e.getMessage());
						}
					}
				}
			}
		}
	}

	// ---------------------------------------------
	// show the saved install data from a previous
	// installation
	// ---------------------------------------------
	public Map<String, String> getInstallData() {
		// -- the retrieved map contains following:
		// key => the projectorType
		// data => the path to the install package
		Map<String, String> retrievedInstallData = new TreeMap<>();

		// -- we made a simple XML format with following format:
		// -- <install type="{0}" path="{1}"/>\n"
		// ---
		// {0} --> type
		// {1} --> path
		// -- the values follow directly after these attribute prefixes
		final String tagType = "type=\"";
		final String tagPath = "path=\"";

		// ---
		// -- open the file
		// ---
		FileInputStream fstream = null;
		DataInputStream in = null;
		BufferedReader br = null;

		try {
			// A missing file yields an empty map.
			File persistDataFile = new File(System.getProperty("user.dir") + File.separator + installDataFileName);
			if (persistDataFile.exists()) {
				fstream = new FileInputStream(persistDataFile);
				in = new DataInputStream(fstream);
				br = new BufferedReader(new InputStreamReader(in));
				String strLine;

				// ---
				// -- read the install data
				// ---
				while ((strLine = br.readLine()) != null) {
					int typeIndex = strLine.indexOf(tagType);
					// The attribute must not start at column 0; written lines begin with a tab.
					// Lines without type, or with type but no path, are skipped. For a repeated
					// type the later line wins.
					if (typeIndex > 0) {
						// Without a closing quote, typeEndIndex is -1 and substring throws. The
						// catch below then returns the entries read so far.
						int typeEndIndex = strLine.indexOf("\"", typeIndex + tagType.length());
						String deviceTypeData = strLine.substring(typeIndex + tagType.length(), typeEndIndex);

						int pathIndex = strLine.indexOf(tagPath);
						if (pathIndex > 0) {
							int pathEndIndex = strLine.indexOf("\"", pathIndex + tagPath.length());
							String installPathData = strLine.substring(pathIndex + tagPath.length(), pathEndIndex);

							// ---
							// -- add the data
							// ---
							retrievedInstallData.put(deviceTypeData, installPathData);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Could not read file: " + e.getMessage());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					logger.error("Could not close stream: " + e.getMessage());
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("Could not close stream: " + e.getMessage());
				}
			}
			if (fstream != null) {
				try {
					fstream.close();
				} catch (IOException e) {
					logger.error("Could not close stream: " + e.getMessage());
				}
			}
		}

		// Never null. Returns a modifiable TreeMap, which doPersistChoice adds to.
		return retrievedInstallData;
	}
}
