/*
 * Picks where antenna types and the access point types XML come from, trying a downloaded copy in
 * the user directory first, then a submodule directory, then the install directory. The antenna
 * source is resolved once in the constructor and kept, while the access point types root element
 * is resolved and its XML parsed again on every call. A boolean system property, read once at
 * construction, makes both lookups skip the downloaded copy. A tier that is missing or fails to
 * parse is logged and skipped, except the install-dir XML, whose IOException is rethrown
 * unchecked.
 */
package com.sellenia.sitesurvey;

import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.sitesurvey.project.writer.AntennaTypeSource;
import com.sellenia.sitesurvey.project.writer.DirectoryAntennaTypeSource;
import com.sellenia.sitesurvey.project.writer.ZipAntennaTypeSource;
import com.sellenia.support.AccessPointTypesSource;
import com.sellenia.support.EmptyAntennaTypeSource;
import com.sellenia.support.AntennaUpdater;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConfigurationResource implements AccessPointTypesSource {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultConfigurationResource.class);
	private final AntennaTypeSource antennaTypeSource;

	/**
	 * Set only in the constructor; Boolean.getBoolean is true only when the property exists and
	 * equals "true" ignoring case, so an absent property keeps downloaded files in play for both
	 * lookup chains.
	 */
	boolean disregardAntennaUpdates = false;

	public DefaultConfigurationResource() {
		this.disregardAntennaUpdates = Boolean.getBoolean("sellenia.updates.forceBundledAntennas");
		// Must run after the flag is assigned, because initAntennaTypeSource reads it.
		this.antennaTypeSource = initAntennaTypeSource();
	}

	// Downloaded antennas win unless bundled ones are forced; otherwise fall back to local sources.
	private AntennaTypeSource initAntennaTypeSource() {
		if (!disregardAntennaUpdates) {
			ZipAntennaTypeSource downloadedAntennaTypeSource = initDownloadedAntennaTypeSource();
			if (downloadedAntennaTypeSource != null) {
				return downloadedAntennaTypeSource;
			}
		}
		return initLocalAntennaTypeSource();
	}

	/**
	 * Returns null both when the zip is absent or not a regular file and when parsing throws
	 * IOException or JsonSyntaxException, so the caller falls back to local sources; other runtime
	 * exceptions propagate out of the constructor.
	 */
	private ZipAntennaTypeSource initDownloadedAntennaTypeSource() {
		File antennaZip = ConfigurationHelper.getDownloadedAntennasZip();
		if (!antennaZip.exists() || !antennaZip.isFile()) {
			return null;
		}

		try {
			ZipAntennaTypeSource source = ZipAntennaTypeSource.parseAntennas(antennaZip);
			LOGGER.info("Antennas successfully parsed from user-dir");
			return source;

		} catch (IOException | JsonSyntaxException e) {
			LOGGER.warn("Antennas couldn't be parsed from user-dir \n{}", e.getMessage());
			return null;
		}
	}

	/**
	 * Never returns null: the submodule directory wins, then the install zip, and if neither
	 * yields a source the shared EmptyAntennaTypeSource.EMPTY is returned after a warning.
	 */
	public AntennaTypeSource initLocalAntennaTypeSource() {
		DirectoryAntennaTypeSource submoduleDirectoryAntennas = initSubmoduleAntennaTypeSource();
		if (submoduleDirectoryAntennas != null) {
			return submoduleDirectoryAntennas;
		}

		AntennaTypeSource installAntennaTypeSource = initInstalledAntennaTypeSource();
		if (installAntennaTypeSource != null) {
			return installAntennaTypeSource;
		}

		LOGGER.warn("Could not find any antenna type source");
		return EmptyAntennaTypeSource.EMPTY;
	}

	public DirectoryAntennaTypeSource initSubmoduleAntennaTypeSource() {
		File submoduleAntennaTypeDirectory = ConfigurationHelper.getSubmoduleAntennaTypeDirectory();

		// Only existence and type are checked; the directory is handed to
		// DirectoryAntennaTypeSource without this method reading any file in it.
		if (submoduleAntennaTypeDirectory.exists() && submoduleAntennaTypeDirectory.isDirectory()) {
			LOGGER.info("Antennas successfully parsed from submodule");
			return new DirectoryAntennaTypeSource(submoduleAntennaTypeDirectory);
		}

		return null;
	}

	public AntennaTypeSource initInstalledAntennaTypeSource() {
		File antennaZip = ConfigurationHelper.getInstalledAntennasZip();
		// Same rules as the downloaded zip, but a parse failure is logged at error level because
		// only the empty source remains after this tier.
		if (!antennaZip.exists() || !antennaZip.isFile()) {
			return null;
		}

		try {
			ZipAntennaTypeSource source = ZipAntennaTypeSource.parseAntennas(antennaZip);
			LOGGER.info("Antennas successfully parsed from install-dir");
			return source;

		} catch (IOException | JsonSyntaxException e) {
			LOGGER.error("Antennas couldn't be parsed from install-dir \n{}", e.getMessage());
			return null;
		}
	}

	@Override
	public AntennaTypeSource getAntennaTypeSource() {
		return antennaTypeSource;
	}

	@Override
	public Element getAccessPointTypesRootElement() {
		// Checked on every call, and each successful tier builds a new XOM Builder and parses its
		// file again, so callers get a fresh element tree each time.
		if (!disregardAntennaUpdates) {
			Element submoduleApTypesRootElement = getDownloadedApTypesRootElement();
			if (submoduleApTypesRootElement != null) {
				return submoduleApTypesRootElement;
			}
		}
		return getLocalApTypesRootElement();
	}

	/**
	 * Skips the downloaded copy regardless of the flag; it is also the tail of the chain in
	 * getAccessPointTypesRootElement.
	 */
	public Element getLocalApTypesRootElement() {
		Element submoduleApTypesRootElement = getSubmoduleApTypesRootElement();
		if (submoduleApTypesRootElement != null) {
			return submoduleApTypesRootElement;
		}
		return getInstalledApTypesRootElement();
	}

	private Element getDownloadedApTypesRootElement() {
		File accessPointTypesFile = AntennaUpdater.ACCESS_POINT_TYPES_PATH.toFile();
		if (!accessPointTypesFile.exists() || !accessPointTypesFile.isFile()) {
			return null;
		}

		try {
			Document submoduleApTypesDocument = new Builder().build(accessPointTypesFile);
			LOGGER.info("Using access point types from user directory");
			return submoduleApTypesDocument.getRootElement();
		} catch (IOException | ParsingException e) {
			LOGGER.warn("Access point types could not be parsed from user-dir \n{}", e.getMessage());
			return null;
		}
	}

	public Element getSubmoduleApTypesRootElement() {

		// The path lookup sits inside the try as well; failures are logged at debug level only,
		// without the exception message, and yield null.
		try {
			File submoduleAccessPointTypesFile = ConfigurationHelper.getSubmoduleAccessPointTypesFile();

			if (!submoduleAccessPointTypesFile.exists() || !submoduleAccessPointTypesFile.isFile()) {
				return null;
			}

			Document submoduleApTypesDocument = new Builder().build(submoduleAccessPointTypesFile);
			LOGGER.info("Using access point types from submodule");
			return submoduleApTypesDocument.getRootElement();
		} catch (IOException | ParsingException e) {
			LOGGER.debug("Access point types could not be parsed from submodule");
			return null;
		}

	}

	public Element getInstalledApTypesRootElement() {
		// Terminal tier with no null return: an IOException becomes a RuntimeException, so the
		// chain either yields an element or throws. Only IOException is caught; anything else from
		// getXmlConfigFileAsDocument propagates unchanged.
		try {
			Element installedApTypesRootElement = ConfigurationHelper.getXmlConfigFileAsDocument("accessPointTypes.xml").getRootElement();
			LOGGER.info("Using access point types from install-dir");
			return installedApTypesRootElement;
		} catch (IOException e) {
			LOGGER.error("Access point types couldn't be parsed from install-dir \n{}", e.getMessage());
			throw new RuntimeException(e);
		}
	}

}
