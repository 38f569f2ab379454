/*
 * Holds the application's version string and answers questions about it: whether it is a
 * development build, its major and minor parts, its release date and how it orders against another
 * version. getInstance builds one shared instance from the package's Specification-Version
 * manifest entry plus the manifest Build attribute. fromString wraps any string for comparisons.
 * Build number, commit and release date are read from the jar manifest through jcabi Manifests on
 * every request, and only for non-development versions. Equality and the hash code depend on the
 * version string alone.
 */
package com.sellenia.sitesurvey.version;

import com.jcabi.manifests.Manifests;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Version {

	private static final String ALPHA = "a";
	private static final String BETA = "b";

	/**
	 * Finds text such as "Version 3.2.1" or "Version 3.2.1.b45" and captures the bare number in
	 * group 1; the optional fourth part may start with a or b.
	 */
	public static final Pattern VERSION_PATTERN = Pattern.compile("Version (\\d{1,3}.\\d{1,3}.\\d{1,3}(?:\\.[ab]?\\d+)?)");

	public static final Pattern MINOR_VERSION_PATTERN = Pattern.compile("\\d{1,3}.\\d{1,3}");

	/**
	 * Fallback when the package reports no specification version; a version equal to it skips
	 * every manifest read.
	 */
	private static final String DEVELOPMENT_VERSION = "0.0.0";
	/**
	 * Number of leading segments that haveSameMajorVersionNumbers compares, for example 3 and 2 in
	 * 3.2.1.
	 */
	private static final int MAJOR_VERSION_LENGTH = 2;
	private static final String ZERO = "0";

	private final String versionNumber;
	private static volatile Version INSTANCE;

	/**
	 * Lazily creates the shared instance; the lock is taken on every call, so the instance is
	 * created only once even when first calls run concurrently.
	 */
	public static Version getInstance() {
		synchronized (Version.class) {
			if (INSTANCE == null) {
				INSTANCE = new Version();
			}
		}
		return INSTANCE;
	}

	public boolean isDevelopmentVersion() {
		return versionNumber.equals(DEVELOPMENT_VERSION) || versionNumber.equalsIgnoreCase("DEVEL");
	}

	/**
	 * While this runs, versionNumber is still null, so getBuildNumber reads the manifest Build
	 * attribute; specification version 3.2.1 with Build b45 becomes 3.2.1.b45, and an empty Build
	 * leaves 3.2.1.
	 */
	private Version() {
		String version = readVersionNumber();
		if (!version.equals(DEVELOPMENT_VERSION)) {
			String buildNum = getBuildNumber();
			if (!buildNum.isEmpty())
				version += "." + buildNum;
		}
		versionNumber = version;
	}

	private Version(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public static String readVersionNumber() {
		// Specification-Version from the manifest of this class's package, trimmed; when it is
		// null the result is 0.0.0.
		String versionNo = Version.class.getPackage().getSpecificationVersion();
		return versionNo != null ? versionNo.trim() : DEVELOPMENT_VERSION;
	}

	@Override
	public String toString() {
		return String.format("%s<%s>", getClass().getSimpleName(), getVersionNumber());
	}

	public String getMinorVersionNumber() {
		String version = getVersionNumber();
		if (version != null && !isDevelopmentVersion()) {
			String[] numbers = version.split("\\.");
			if (numbers.length > 1) {
				return numbers[1];
			}
		}
		return version;
	}

	/**
	 * True when the manifest Build value contains an a; the development version has an empty build
	 * number and is never alpha.
	 */
	public boolean isAlphaVersion() {
		 return getBuildNumber().contains(ALPHA);
	}

	public boolean isBetaVersion() {
		return getBuildNumber().contains(BETA);
	}

	/**
	 * First dot-separated part, for example 3 for 3.2.1; development versions are returned whole.
	 */
	public String getMajorVersionNumber() {
		String version = getVersionNumber();
		if (version != null && !isDevelopmentVersion()) {
			String[] numbers = version.split("\\.");
			if (version.length() > 0) {
				return numbers[0];
			}
		}
		return version;
	}

	/**
	 * First two parts joined, for example 3.2 for 3.2.1.b45; a single-part or development version
	 * comes back unchanged.
	 */
	public String getMajorDotMinorVersionNumber() {
		String version = getVersionNumber();
		if (version != null && !isDevelopmentVersion()) {
			String[] versionParts = version.split("\\.");
			if (versionParts.length > 1) {
				return versionParts[0] + "." + versionParts[1];
			}
		}
		return version;
	}

	public static Date getReleaseDate() {
		if (!getInstance().getVersionNumber().equals(DEVELOPMENT_VERSION)) {
			// The release time in epoch milliseconds is derived from the numeric manifest Token
			// attribute by subtracting a fixed offset and doubling the rest; a development build
			// reports the current time instead.
			Double longValue = (Double.parseDouble(Manifests.read("Token")) - 2.60419860123E11) * 2;
			return new Date(longValue.longValue());
		}
		return new Date();
	}

	/**
	 * Manifest Build attribute, or an empty string for the development version.
	 */
	private String getBuildNumber() {
		if (!DEVELOPMENT_VERSION.equals(versionNumber)) {
			return Manifests.read("Build");
		}
		return "";
	}

	public String getCommitInfo() {
		if (!DEVELOPMENT_VERSION.equals(versionNumber)) {
			return Manifests.read("git-commit");
		}
		return "";
	}

	/**
	 * Wraps the text as given, without parsing or validation, so any string can be compared or
	 * tested for equality.
	 */
	public static Version fromString(String versionString) {
		return new Version(versionString);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (versionNumber == null ? 0 : versionNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Version other = (Version) obj;
		if (versionNumber == null) {
			if (other.versionNumber != null)
				return false;
		} else if (!versionNumber.equals(other.versionNumber))
			return false;
		return true;
	}

	/**
	 * Compares the first two segments as strings and counts missing ones as 0: 3.2.1 and 3.2.7
	 * match, 3 and 3.0 match, 3.2 and 3.10 do not. Null versions or empty version strings give
	 * false.
	 */
	public static boolean haveSameMajorVersionNumbers(Version thisVersion, Version otherVersion) {
		if (thisVersion != null && otherVersion != null && !StringUtils.isEmpty(thisVersion.getVersionNumber()) && !StringUtils.isEmpty(otherVersion.getVersionNumber())) {
			String[] thisMajor = fetchMajorVersionNumbers(thisVersion);
			String[] otherMajor = fetchMajorVersionNumbers(otherVersion);
			for (int i = 0; i < MAJOR_VERSION_LENGTH; ++i) {
				if (!thisMajor[i].equals(otherMajor[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static String[] fetchMajorVersionNumbers(Version version) {
		String[] numbers = version.getVersionNumber().split("\\.");
		String[] major = new String[MAJOR_VERSION_LENGTH];
		for (int i = 0; i < MAJOR_VERSION_LENGTH; ++i) {
			major[i] = i < numbers.length ? numbers[i] : ZERO;
		}
		return major;
	}

	/**
	 *
	 * @param thisVersion
	 *            The version which we compare.
	 * @param otherVersion
	 *            The second version, which we compare against the
	 *            <b>thisVersion</b>
	 *
	 * @return
	 *         Returns 0, if both versions are equal.<br>
	 *         Returns -1, if the <b>thisVersion</b> is lower than the
	 *         <b>otherVersion</b>.<br>
	 *         Returns 1, if the <b>thisVersion</b> is higher than the
	 *         <b>otherVersion</b>.<br>
	 *         <br>
	 *         The versions are compared one dot-delimited segment at a time.
	 *         When both segments have the same alpha/beta designation ("a",
	 *         "b" or none), only their numeric parts are compared; as soon as
	 *         one is larger/smaller the result is returned.<br>
	 *         If the designations differ, the segments are ordered by their
	 *         build number type.<br>
	 *         If the numbers and the designations are equal, it proceeds to
	 *         the next segment; missing segments count as 0.<br>
	 */
	public static int compare(Version thisVersion, Version otherVersion) {
		// Splitting on dots turns 3.2.b45 into 3, 2 and b45.
		String[] thisSegments = thisVersion.getVersionNumber().split("\\.");
		String[] thatSegments = otherVersion.getVersionNumber().split("\\.");
		for (int i = 0; i < thisSegments.length || i < thatSegments.length; i++) {
			String thisBuildNumber = "0";
			String otherBuildNumber = "0";
			if (i < thisSegments.length) {
				// Dropping the a and b designations leaves the digits, so b45 is compared as 45; a
				// segment with other letters makes parseInt throw NumberFormatException.
				thisBuildNumber = thisSegments[i].replace(ALPHA, "").replace(BETA, "");
			}
			if (i < thatSegments.length) {
				otherBuildNumber = thatSegments[i].replace(ALPHA, "").replace(BETA, "");
			}

			BuildNumberType thisBuildType = BuildNumberType.DEFAULT;
			BuildNumberType otherBuildType = BuildNumberType.DEFAULT;
			if (i < thisSegments.length && thisSegments[i].contains(ALPHA)) {
				thisBuildType = BuildNumberType.ALPHA;
			} else if (i < thisSegments.length && thisSegments[i].contains(BETA)) {
				thisBuildType = BuildNumberType.BETA;
			}
			if (i < thatSegments.length && thatSegments[i].contains(ALPHA)) {
				otherBuildType = BuildNumberType.ALPHA;
			} else if (i < thatSegments.length && thatSegments[i].contains(BETA)) {
				otherBuildType = BuildNumberType.BETA;
			}

			// With the same designation, the numbers decide: 3.2.1 against 3.10 stops at 2 versus
			// 10 and returns -1.
			if (thisBuildType.equals(otherBuildType)) {
				int buildType = Integer.compare(Integer.parseInt(thisBuildNumber), Integer.parseInt(otherBuildNumber));
				if (buildType != 0) {
					return Integer.compare(Integer.parseInt(thisBuildNumber), Integer.parseInt(otherBuildNumber));
				}
			}

			// With different designations, the declaration order of BuildNumberType decides
			// regardless of the numbers, so a5 against b3 is ordered as ALPHA against BETA. Equal
			// designations reach this point only with equal numbers, which gives 0 and moves on to
			// the next segment.
			if (!(thisBuildType.equals(BuildNumberType.DEFAULT) && otherBuildType.equals(BuildNumberType.DEFAULT))) {
				int buildType = Integer.compare(thisBuildType.ordinal(), otherBuildType.ordinal());
				if (buildType != 0) {
					return Integer.compare(thisBuildType.ordinal(), otherBuildType.ordinal());
				}
			}
		}
		// Every segment matched, counting absent ones as 0, so 3.2 and 3.2.0 are equal.
		return 0;
	}
}
