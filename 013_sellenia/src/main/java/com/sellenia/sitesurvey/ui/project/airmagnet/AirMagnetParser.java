/*
 * Builds an in-memory project from a survey tool's export folder. The project file supplies the
 * floor plan, its dimensions and the app version. Every sibling measurement file becomes one
 * survey; it is either a UTF-16 text table (.svd) or an SQLite database (.svdx).
 * parseAirMagnetProject reads all measurement files and their scanning-unit data first, then loads
 * the floor plan, converting CAD drawings to SVG, scales sample positions to the map, groups
 * samples by timestamp and reports progress to the current task. Most read failures yield an empty
 * map image, an unknown scanning unit or an empty sample list rather than an exception.
 */
package com.sellenia.sitesurvey.ui.project.airmagnet;

import com.domainlanguage.time.TimePoint;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.rssinormalization.DeviceIdentification;
import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.wifi.DefaultScanningUnit;
import com.sellenia.wifi.Driver;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.wifi.physics.Power;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class AirMagnetParser {

	private static final Logger LOGGER = Logger
			.getLogger(AirMagnetParser.class);

	public static final String PROJECT_FILE_EXT = ".svp";
	public static final String MEASUREMENTS_FILE_EXT = ".svd";
	public static final String SQL_MEASUREMENTS_FILE_EXT = ".svdx";
	/**
	 * Matches six uppercase hex pairs with optional colons between them, so both 00:1A:2B:3C:4D:5E
	 * and 001A2B3C4D5E are found inside longer text.
	 */
	private static final String MAC_PATTERN = "(?:[0-9A-F]{2}[:]?){5}(?:[0-9A-F]{2}?)";

	private final File projectFile;
	private final ImageManager imageManager;
	private final TaskService taskService;
	/**
	 * Created by convertToSvg the first time a CAD floor plan is met, then reused by this parser
	 * for later conversions.
	 */
	private CADImportController cadImportController;
	private final AnalyticsHandler analyticsService;

	public AirMagnetParser(File projectFile, ImageManager imageManager, TaskService taskService, AnalyticsHandler analyticsService) {
		this.projectFile = projectFile;
		this.imageManager = imageManager;
		this.taskService = taskService;
		this.analyticsService = analyticsService;
	}

	/**
	 * Reads a UTF-16 text export. A line starting with #Time or #'Time' defines the column header;
	 * its leading # is dropped before parsing. Each later line is parsed against that header, and
	 * the first line starting with #AP ends the sample section. Lines before any header are
	 * ignored, and a read error keeps the rows already collected.
	 */
	private List<AirMagnetAccessPointMeasurementStringEntry> parseMeasurementsBeforeVersion8Dot8(
			File measurementsFile) {

		List<AirMagnetAccessPointMeasurementStringEntry> measurements = new ArrayList<>();

		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(measurementsFile),
						"UTF-16"));) {

			String line;
			Header h = null;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#Time") || line.startsWith("#'Time'")) {
					h = Header.parse(line.substring(1));
				} else if (line.startsWith("#AP")) {
					break;
				} else if (h != null) {
					AirMagnetAccessPointMeasurementStringEntry e = AirMagnetAccessPointMeasurementStringEntry
							.parse(line, h);
					measurements.add(e);
				}
			}
		} catch (IOException e) {
			// keep whatever was read so far
		}

		// Orders entries by their time text, compared as strings.
		Collections.sort(measurements,
				new Comparator<AirMagnetAccessPointMeasurementStringEntry>() {
					@Override
					public int compare(
							AirMagnetAccessPointMeasurementStringEntry o1,
							AirMagnetAccessPointMeasurementStringEntry o2) {
						return o1.getTime().compareTo(o2.getTime());
					}
				});

		return measurements;

	}

	/**
	 * Reads every row of the SurveyData table of an SQLite export, taking each column as text.
	 * Unlike the text format, any failure (opening, query or a missing column) logs and returns an
	 * empty list, discarding rows already read.
	 */
	private List<AirMagnetAccessPointMeasurementStringEntry> parseMeasurementsAfterVersion8Dot8(
			File measurementsFile) {
		List<AirMagnetAccessPointMeasurementStringEntry> measurements = new ArrayList<>();

		try (Connection connection = DriverManager
				.getConnection("jdbc:sqlite:"
						+ measurementsFile);
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement
						.executeQuery(
								"select * from SurveyData");) {
			while (resultSet.next()) {
				AirMagnetAccessPointMeasurementStringEntry e = new AirMagnetAccessPointMeasurementStringEntry(
						resultSet.getString("LogTime"),
						resultSet.getString("Location_X"),
						resultSet.getString("Location_Y"),
						resultSet.getString("Channel"),
						resultSet.getString("SSID"),
						resultSet.getString("BSSID"),
						resultSet.getString("SignalDBM"),
						resultSet.getString("NoiseDBM"),
						resultSet.getString("MediaType"),
						resultSet.getString("NodeName"),
						resultSet.getString("Speed"),
						resultSet.getString("IsPenDown"));
				measurements.add(e);
			}

		} catch (Exception e) {
			LOGGER.error("Unable to parse survey data " + measurementsFile.getName() + e);
			return Collections.emptyList();
		}

		Collections.sort(measurements,
				new Comparator<AirMagnetAccessPointMeasurementStringEntry>() {
					@Override
					public int compare(
							AirMagnetAccessPointMeasurementStringEntry o1,
							AirMagnetAccessPointMeasurementStringEntry o2) {
						return o1.getTime().compareTo(o2.getTime());
					}
				});

		return measurements;

	}

	/**
	 * Returns a project named after the project file without its extension. It holds one survey
	 * per measurement file, the map image and the BSSID-to-name pairs seen across all surveys.
	 * Progress is reported one survey at a time to the task service's current task, if there is
	 * one.
	 */
	public AirMagnetProject parseAirMagnetProject()
			throws IOException, ImageManagerException, ImageLoaderException {
		Task originalTask = null;
		Task currentTask = taskService.current();
		if (currentTask != originalTask) {
			originalTask = currentTask;
		}

		List<AirMagnetSurvey> surveyList = new ArrayList<>();

		Map<String, List<AirMagnetAccessPointMeasurementStringEntry>> measurements = new HashMap<>();
		Map<String, ScanningUnit> csvParsedScanningUnits = new HashMap<>();
		Map<MACAddress, String> discoveredAccessPointNames = new HashMap<>();

		// Both maps are keyed by file name, so each survey later finds its scanning unit by the
		// same key.
		for (File measurementsFile : getSvdFiles()) {
			measurements.put(measurementsFile.getName(),
					parseMeasurementsBeforeVersion8Dot8(measurementsFile));
			csvParsedScanningUnits.put(measurementsFile.getName(),
					parseScanningUnitFromCsv(measurementsFile));
		}

		for (File measurementsFile : getSvdxFiles()) {
			measurements.put(measurementsFile.getName(),
					parseMeasurementsAfterVersion8Dot8(measurementsFile));
			csvParsedScanningUnits.put(measurementsFile.getName(),
					parseScanningUnitFromSql(measurementsFile));
		}

		// Counts measurement files, not samples: three files give three progress steps.
		final int totalMeasurementsCount = measurements.size();
		int currentMeasurementsCount = 1;
		if (originalTask != null) {
			originalTask.update(0, totalMeasurementsCount, 0);
		}

		// The map image is loaded only after all measurement files were read, and its
		// pixels-per-meter scale builds the transform applied to every sample coordinate.
		AirMagnetMapImage svgImage = parseMapImage();
		com.sellenia.survey.model.map.Map map = svgImage.createMap();

		ScaleTransform scaleTransform = new ScaleTransform(
				map.getScale().toPixelsPerMeter());

		// Surveys are produced in the hash map's iteration order, not in directory or name order.
		for (Map.Entry<String, List<AirMagnetAccessPointMeasurementStringEntry>> entry : measurements
				.entrySet()) {

			final int oneBased = currentMeasurementsCount;

			Map<TimePoint, List<AirMagnetMeasurement>> surveyMeasurements = new HashMap<>();

			boolean allSamplesAreOnClick = true;

			for (AirMagnetAccessPointMeasurementStringEntry surveyMeasurement : entry
					.getValue()) {
				// The stored time value is scaled by 1000 before becoming a TimePoint, e.g. 1700
				// becomes 1700000. A non-numeric time throws NumberFormatException out of this
				// method.
				TimePoint time = TimePoint.from(
						Long.parseLong(surveyMeasurement.getTime()) * 1000L);
				String ap = surveyMeasurement.getAp();
				MACAddress bssid = null;
				// Rows without a BSSID produce no measurement at all and leave the click flag
				// untouched.
				if (ap != null && !ap.isEmpty()) {

					// Keeps the first 17 characters, the length of a colon-separated MAC such as
					// 00:11:22:33:44:55, dropping any text appended after it.
					if (ap.length() > 17) {
						ap = ap.substring(0, 17);
					}

					bssid = MACAddress.parse(ap);

					// Positions, signal and noise go through Double.parseDouble, so they need a
					// dot decimal. Either * or 1 in the click column marks a sample taken on a map
					// click.
					final AirMagnetMeasurement measurement = new AirMagnetMeasurement(
							Point.create(
									scaleTransform.transform(
											Double.parseDouble(
													surveyMeasurement.getXPos())),
									scaleTransform.transform(
											Double.parseDouble(surveyMeasurement
													.getYPos()))),
							Channel.parse(surveyMeasurement.getChannel()),
							Network.parse(surveyMeasurement.getSsid()),
							surveyMeasurement.getNodeName(),
							Power.dBm(Double
									.parseDouble(surveyMeasurement.getSignalDbm())),
							Power.dBm(Double
									.parseDouble(surveyMeasurement.getNoiseDbm())),
							parseWlanBand(surveyMeasurement.getMediaType()),
							bssid,
							surveyMeasurement.getClickOnMap().equals("*")
									|| surveyMeasurement.getClickOnMap()
											.equals("1"));

					if (!measurement.isClickOnMap()) {
						allSamplesAreOnClick = false;
					}

					// Samples sharing a timestamp are collected in one list, so one scan moment
					// can hold several access points.
					if (surveyMeasurements.containsKey(time)) {
						surveyMeasurements.get(time).add(measurement);
					} else {
						List<AirMagnetMeasurement> l = new ArrayList<>();
						l.add(measurement);
						surveyMeasurements.put(time, l);
					}

					// Only names that differ from the BSSID text (case ignored) are kept. A later
					// sample for the same BSSID, in any survey, overwrites an earlier name.
					if (!measurement.getAccessPointName().equalsIgnoreCase(
							measurement.getBssid().toString())) {
						discoveredAccessPointNames.put(measurement.getBssid(),
								measurement.getAccessPointName());
					}

				}

			}

			// When no sample in the survey was taken on a click, every sample ends up marked as a
			// click and the survey is flagged as sampled on click. This includes a survey with no
			// samples at all.
			if (surveyMeasurements.values().parallelStream()
					.allMatch(l -> l.parallelStream()
							.allMatch(m -> !m.isClickOnMap()))) {
				allSamplesAreOnClick = true;
				Point lastPosition = null;
				for (List<AirMagnetMeasurement> l : surveyMeasurements
						.values()) {
					for (AirMagnetMeasurement m : l) {
						if (!m.getPoint().equals(lastPosition)) {
							lastPosition = m.getPoint();
							m.setClickOnMap(true);
						}
					}
				}
				surveyMeasurements.values().parallelStream().forEach(
						l -> l.parallelStream().forEach(m -> m.setClickOnMap(true)));
			}

			// The survey name is the file name up to its last dot, e.g. floor1.svdx gives floor1;
			// both file filters guarantee a dot is present.
			AirMagnetSurvey surveyList1 = new AirMagnetSurvey(
					entry.getKey().substring(0,
							entry.getKey().lastIndexOf(".")),
					surveyMeasurements, csvParsedScanningUnits.get(entry.getKey()),
					allSamplesAreOnClick);
			surveyList.add(surveyList1);

			// Reports this survey's one-based index against the file count.
			if (originalTask != null) {
				originalTask.update(0, totalMeasurementsCount - 1, oneBased,
						createImportTaskStatusMessage(oneBased,
								totalMeasurementsCount));
			}

			currentMeasurementsCount++;
		}

		// The project name drops the extension, e.g. site.svp gives site; a project file name
		// without a dot would throw here.
		String projectFileName = projectFile.getName();
		String name = projectFileName.substring(0, projectFileName.lastIndexOf('.'));
		AirMagnetProject ret = new AirMagnetProject(name, surveyList,
				svgImage, LengthUnit.METERS, discoveredAccessPointNames);
		// Runs once, after all surveys are built, to reset the progress counts and set the final
		// measurements message.
		if (originalTask != null) {
			originalTask.update(0, 0, 0, Messages
					.getString("AirMagnetParser.MeasurementsTaskStatusMessage"));
		}
		return ret;
	}

	/**
	 * Decides by the name's case-sensitive ending only, without reading the file.
	 */
	public static boolean isAirmagnetProject(File file) {
		String name = file.getName();
		return name.endsWith(PROJECT_FILE_EXT);
	}

	/**
	 * Scans the UTF-16 project file for the first line starting with Version=Version: and returns
	 * the number before the first dot, e.g. "Version=Version: 8.8.1" gives 8. Returns -1 when no
	 * such line exists or the file cannot be read.
	 */
	public static short getMajorVersionOfApp(File projectFile) {

		short ret = -1;

		final String VERSION = "Version=Version:";

		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(projectFile),
						"UTF-16"));) {

			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(VERSION)) {
					line = line.replace(VERSION, "").trim();
					String major = line.substring(0,
							line.indexOf("."));
					ret = Short.parseShort(major);
					break;
				}
			}
		} catch (IOException e) {
			// doesn't matter
		}

		return ret;
	}

	/**
	 * Lists the regular files beside the project file whose lower-cased name ends in .svd. Names
	 * ending in .svdx do not match, so each measurement file is picked up by exactly one of the
	 * two listings. Returns an empty list when the project file is null or does not exist.
	 */
	private List<File> getSvdFiles() {
		List<File> files = new ArrayList<>();
		if (projectFile != null && projectFile.exists()) {
			File[] list = projectFile.getParentFile().listFiles();
			for (File f : list) {
				if (f.isFile() && f.getName().toLowerCase()
						.endsWith(MEASUREMENTS_FILE_EXT)) {
					files.add(f);
				}
			}
		}
		return files;
	}

	/**
	 * Same folder scan as getSvdFiles, for the SQLite exports.
	 */
	private List<File> getSvdxFiles() {
		List<File> files = new ArrayList<>();
		if (projectFile != null && projectFile.exists()) {
			File[] list = projectFile.getParentFile().listFiles();
			for (File f : list) {
				if (f.isFile() && f.getName().toLowerCase()
						.endsWith(SQL_MEASUREMENTS_FILE_EXT)) {
					files.add(f);
				}
			}
		}
		return files;
	}

	/**
	 * Reads DimX and DimY, turning a comma decimal such as 12,5 into 12.5. At the [FloorPlan] line
	 * it takes the next line's text between the first = and the first | as the plan's file name,
	 * then stops. Dimensions must come before that section to be used. Any read, load or
	 * conversion failure returns the initial map: empty name, null image resource and zero
	 * dimensions.
	 */
	private AirMagnetMapImage parseMapImage() {
		String filename = "";
		double dimY = 0;
		double dimX = 0;
		ImageResource image = NullImageResource.getInstance();

		AirMagnetMapImage map = new AirMagnetMapImage(filename, image, dimX, dimY);

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(projectFile), "UTF-16"));) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("DimX=")) {
					String x = line.substring(line.indexOf("=") + 1).replace(",", ".");
					dimX = Double.parseDouble(x);

				} else if (line.startsWith("DimY=")) {
					String y = line.substring(line.indexOf("=") + 1).replace(",", ".");
					dimY = Double.parseDouble(y);

				} else if (line.contains("[FloorPlan]")) {
					line = reader.readLine();
					filename = line.substring(line.indexOf("=") + 1, line.indexOf("|"));
					File file = resolveInProjectFolder(filename);
					if (isCad(file)) {
						File convertedCadFile = convertToSvg(file);
						image = imageManager.parseSvgImageResource(new FileInputStream(convertedCadFile));
					} else {
						image = imageManager.newImageFromFile(file);
					}

					// The map is named after the plan file without its extension, e.g. plan.dwg
					// gives plan.
					map = new AirMagnetMapImage(filename.substring(0, filename.lastIndexOf(".")),
							image, dimX, dimY);

					break;
				}
			}

		} catch (IOException | ImageLoaderException | ImageManagerException e) {
			// falls back to the empty map image
		}

		return map;
	}

	/**
	 * Resolves the name against the canonical project folder and rejects any result outside it.
	 * For example, ../other/plan.png throws IOException, which parseMapImage turns into the
	 * initial map.
	 */
	private File resolveInProjectFolder(String filename) throws IOException {
		File folder = projectFile.getAbsoluteFile().getParentFile().getCanonicalFile();
		File file = new File(folder, filename).getCanonicalFile();
		if (!file.toPath().startsWith(folder.toPath())) {
			throw new IOException("Floor plan file is outside the project folder: " + filename);
		}
		return file;
	}

	/**
	 * Uses the first #Card Name: line; the first MAC found in it becomes the unit's address. The
	 * adapter name runs from one character past the prefix to the character before the MAC, e.g.
	 * "#Card Name: Adapter X 00:11:22:33:44:55" gives "Adapter X". Without a MAC, the unit gets an
	 * empty name and the address built from 0L. Without such a line, or on a read error, the
	 * unknown unit is returned.
	 */
	private ScanningUnit parseScanningUnitFromCsv(File csvFile) {
		ScanningUnit ret = UnknownScanningUnit.getInstance();

		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(csvFile),
						"UTF-16"));) {

			Pattern pattern = Pattern.compile(MAC_PATTERN);
			String line;
			String adapterName = "";
			MACAddress bssid = new MACAddress(0L);

			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#Card Name:")) {

					Matcher matcher = pattern.matcher(line);
					if (matcher.find()) {
						bssid = MACAddress.parse(matcher.group());
						adapterName = line.substring(
								"#Card Name:".length() + 1,
								line.indexOf(matcher.group()) - 1);
					}

					ret = DefaultScanningUnit.createWithoutbands(
							Driver.createEmpty(), adapterName, bssid,
							DeviceIdentification.NULL_DEVICE);
					break;
				}
			}
		} catch (IOException e) {
			// falls back to the unknown scanning unit
		}

		return ret;
	}

	/**
	 * Reads the first CardName value from SurveyAttributes; a query failure, no row or a null
	 * value returns the unknown unit. The adapter name is the text ending just before the
	 * character that precedes the first MAC, e.g. "Adapter X 00:11:22:33:44:55" gives "Adapter X".
	 * Without a MAC the name stays empty and the address is built from 0L.
	 */
	private ScanningUnit parseScanningUnitFromSql(File sqlFile) {
		ScanningUnit ret = UnknownScanningUnit.getInstance();
		String adapterAndBssid = null;

		try (Connection connection = DriverManager
				.getConnection("jdbc:sqlite:"
						+ sqlFile);
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement
						.executeQuery(
								"select CardName from SurveyAttributes");) {
			if (resultSet.next()) {
				adapterAndBssid = resultSet.getString("CardName");
			}

		} catch (Exception e) {
			LOGGER.error("Unable to parse scanning unit " + sqlFile.getName() + e);
			return ret;
		}

		Pattern pattern = Pattern.compile(MAC_PATTERN);
		String adapterName = "";
		MACAddress bssid = new MACAddress(0L);

		if (adapterAndBssid == null) {
			return ret;
		}
		Matcher matcher = pattern.matcher(adapterAndBssid);
		if (matcher.find()) {
			String m = matcher.group();
			bssid = MACAddress.parse(m);
			adapterName = adapterAndBssid.substring(0,
					adapterAndBssid.indexOf(m) - 1);
		}

		ret = DefaultScanningUnit.createWithoutbands(Driver.createEmpty(),
				adapterName, bssid, DeviceIdentification.NULL_DEVICE);
		return ret;
	}

	/**
	 * Maps the file's media text to a band, ignoring case. 802.11n, 802.11an and 802.11gn all
	 * become N, and null or unrecognised text gives UNKNOWN.
	 */
	public static WlanBand parseWlanBand(String media) {
		WlanBand ret;
		AirMagnetWlanBand parsed = AirMagnetWlanBand.fromString(media);
		if (parsed == null) {
			ret = WlanBand.UNKNOWN;
		} else {
			switch (parsed) {
			case A:
				ret = WlanBand.A;
				break;
			case B:
				ret = WlanBand.B;
				break;
			case G:
				ret = WlanBand.G;
				break;
			case GN:
				ret = WlanBand.N;
				break;
			case AC:
				ret = WlanBand.AC;
				break;
			case AN:
				ret = WlanBand.N;
				break;
			case N:
				ret = WlanBand.N;
				break;

			default:
				ret = WlanBand.UNKNOWN;
				break;
			}
		}

		return ret;
	}

	/**
	 * Decided by extension only, ignoring case.
	 */
	private boolean isCad(File file) {
		return file.getName().toLowerCase().endsWith(".dwg")
				|| file.getName().toLowerCase().endsWith(".dxf");
	}

	/**
	 * Converts a DWG or DXF drawing into a temporary SVG file that is removed when the JVM exits.
	 * Any conversion failure is rethrown as ImageLoaderException, carrying the localized message
	 * and the file name.
	 */
	private File convertToSvg(File f)
			throws IOException, FileNotFoundException, ImageLoaderException {
		File convertedCadFile = FilePathsUtil
				.createTemporaryFile("dwgdirect-conversion", ".svg").toFile();
		convertedCadFile.deleteOnExit();

		// Create cad controller only if cad file exist
		if (cadImportController == null) {
			cadImportController = new CADImportController(Optional.empty(), null, null,
					null, imageManager, null, taskService, null, null, null, analyticsService);
		}
		try {
			cadImportController.importCADWithoutWalls(f,
					convertedCadFile.getAbsolutePath());
		} catch (Exception e) {
			throw new ImageLoaderException(String.format(
					Messages.getString("DefaultMapService.CADConversionFailedFormat"),
					f.getName(), e));
		}
		return convertedCadFile;
	}

	/**
	 * Fills the localized survey progress pattern with the current and total counts through
	 * MessageFormat.
	 */
	private String createImportTaskStatusMessage(int currentPoint,
			int totalPoints) {
		String messagePattern = Messages
				.getString("AirMagnetParser.SurveyTaskStatusMessage");
		String message = MessageFormat.format(messagePattern, currentPoint,
				totalPoints);
		return message;
	}

}
