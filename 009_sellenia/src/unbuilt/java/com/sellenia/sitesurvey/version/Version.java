/*
 * Holds the application version as a dotted string and offers parsing and ordering helpers. The
 * shared instance comes from getInstance, which reads the package's specification version from the
 * manifest and appends the manifest's Build attribute unless the version is "0.0.0". fromString
 * builds instances from any string without reading the manifest. Major, minor and major-dot-minor
 * accessors split on dots, haveSameMajorVersionNumbers compares the first two parts, and compare
 * orders whole versions part by part while ranking alpha and beta markers below plain releases.
 * Build number, commit and release date are read from the manifest on each call.
 */
package com.sellenia.sitesurvey.version;

import com.jcabi.manifests.Manifests;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Version {

    /**
     * Markers searched for anywhere inside a part, so "b12" counts as beta.
     */
    private static final String ALPHA = "a";
    private static final String BETA = "b";

    /**
     * Group 1 captures the version after "Version ", e.g. "Version 2.3.1.b7" captures "2.3.1.b7";
     * the fourth part is optional and may start with a or b.
     */
    public static final Pattern VERSION_PATTERN = Pattern.compile("Version (\\d{1,3}.\\d{1,3}.\\d{1,3}(?:\\.[ab]?\\d+)?)");

    private static final String DEVELOPMENT_VERSION = "0.0.0";
    /**
     * Number of leading parts that haveSameMajorVersionNumbers compares.
     */
    private static final int MAJOR_VERSION_LENGTH = 2;
    private static final String ZERO = "0";

    private static volatile Version INSTANCE = null;

    /**
     * Creation happens under the class lock, so the manifest is read for only one instance, which
     * every later call returns.
     */
    public static Version getInstance() {
        synchronized (Version.class) {
            if (INSTANCE == null) {
                INSTANCE = new Version();
            }
        }
        return INSTANCE;
    }

    /**
     * @return true if there is no version number available, i.e. we are running from development sources
     */
    public boolean isDevelopmentVersion() {
        // "DEVEL" is matched without case, so fromString("devel") also counts as a development
        // version.
        return versionNumber.equals(DEVELOPMENT_VERSION) || versionNumber.equalsIgnoreCase("DEVEL");
    }

    private final String versionNumber;

    /**
     * Used by fromString; the string is stored as given, with no manifest access.
     */
    private Version(String versionNumberParam) {
        this.versionNumber = versionNumberParam;
    }

    /**
     * With specification version "2.3.1" and Build "b7" the version becomes "2.3.1.b7"; an empty
     * Build leaves "2.3.1", and the development version never gets a build suffix.
     */
    private Version() {
        String version = readVersionNumber();
        if (!version.equals(DEVELOPMENT_VERSION)) {
            String buildNumber = getBuildNumber();
            if (!buildNumber.isEmpty()) {
                version += "." + buildNumber;
            }
        }
        versionNumber = version;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Returns the trimmed Specification-Version of this class's package, or "0.0.0" when the
     * package has none.
     */
    public static String readVersionNumber() {
        Package aPackage = Version.class.getPackage();
        String version = aPackage.getSpecificationVersion();
        if (version != null) {
            return version.trim();
        }
        return DEVELOPMENT_VERSION;
    }

    @Override
    public String toString() {
        // For example "Version<2.3.1.b7>".
        return String.format("%s<%s>", getClass().getSimpleName(), getVersionNumber());
    }

    /**
     * Returns the minor version number. If getVersionNumber returns the string "12.34.56", this method will return the string "34".
     * 
     * @return The version number
     */
    public String getMinorVersionNumber() {
        // Null and development versions come back unchanged, and a string without dots is returned
        // whole, e.g. "7" gives "7".
        String versionNumber = getVersionNumber();
        if (versionNumber == null || isDevelopmentVersion()) {
            return versionNumber;
        }

        String[] parts = versionNumber.split("\\.");
        if (parts.length > 1) {
            return parts[1];
        }
        return versionNumber;
    }

    /** Returns the major version number. If getVersionNumber returns the string "12.34.56", this method will return the string "12". */
    public String getMajorVersionNumber() {
        // "2.3.1.b7" gives "2"; null and development versions are returned unchanged.
        String versionNumber = getVersionNumber();
        if (versionNumber == null || isDevelopmentVersion()) {
            return versionNumber;
        }

        String[] parts = versionNumber.split("\\.");
        if (parts.length > 0) {
            return parts[0];
        }
        return versionNumber;
    }

    /**
     * Returns the major.minor version number. If getVersionNumber returns the string "12.34.56", this method will return the string "12.34".
     * 
     * @return The version number
     */
    public String getMajorDotMinorVersionNumber() {
        // "2.3.1.b7" gives "2.3"; with only one part the whole string is returned.
        String versionNumber = getVersionNumber();
        if (versionNumber == null || isDevelopmentVersion()) {
            return versionNumber;
        }

        String[] parts = versionNumber.split("\\.");
        if (parts.length > 1) {
            return parts[0] + "." + parts[1];
        }
        return versionNumber;
    }

    /**
     * The build number is always read from the running application's manifest, so for an instance
     * from fromString("1.2.3.b4") the answer does not come from the string; a development version
     * reads "" and gives false.
     */
    public boolean isAlphaVersion() {
        final String buildNumber = getBuildNumber();
        return buildNumber.contains(ALPHA);
    }

    public boolean isBetaVersion() {
        final String buildNumber = getBuildNumber();
        return buildNumber.contains(BETA);
    }

    /**
     * Outside development, the manifest's Token value is parsed as a double, reduced by the
     * constant, doubled and truncated to a long that Date takes as milliseconds since the epoch;
     * the development version gets the current time.
     */
    public static Date getReleaseDate() {
        if (!getInstance().getVersionNumber().equals(DEVELOPMENT_VERSION)) {
            Double tokenNumber = Double.parseDouble(Manifests.read("Token"));
            Double nanoTimestamp = (tokenNumber - 260419860123d) * 2d;
            Date result = new Date(nanoTimestamp.longValue());
            return result;
        }
        return new Date();
    }

    /**
     * During construction versionNumber is still null here, so the manifest is read; the
     * constructor has already ruled out the development version.
     */
    private String getBuildNumber() {
        if (!DEVELOPMENT_VERSION.equals(versionNumber)) {
            return Manifests.read("Build");
        }
        return "";
    }

    /**
     * Returns the manifest's git-commit attribute, or "" for the development version.
     */
    public String getCommitInfo() {
        if (!DEVELOPMENT_VERSION.equals(versionNumber)) {
            return Manifests.read("git-commit");
        }
        return "";
    }

    public static Version fromString(String versionnumber) {
        return new Version(versionnumber);
    }

    /**
     * Equality and hash use only the exact string, so "2.3" and "2.3.0" are unequal even though
     * compare returns 0 for them.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((versionNumber == null) ? 0 : versionNumber.hashCode());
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
     * Null or empty versions never match. Otherwise the first two parts must be equal as strings,
     * with missing parts read as "0": "2" matches "2.0", and "2.3.1" matches "2.3.9.b4".
     */
    public static boolean haveSameMajorVersionNumbers(Version one, Version other) {
        if (one == null || other == null || StringUtils.isEmpty(one.getVersionNumber()) || StringUtils.isEmpty(other.getVersionNumber())) {
            return false;
        }
        final String[] oneVersionNumbers = fetchMajorVersionNumbers(one);
        final String[] otherVersionNumbers = fetchMajorVersionNumbers(other);

        for (int i = 0; i < MAJOR_VERSION_LENGTH; i++) {
            if (!oneVersionNumbers[i].equals(otherVersionNumbers[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns exactly two parts, padding with "0", so the caller's loop never goes out of
     * bounds.
     */
    private static String[] fetchMajorVersionNumbers(Version versionParam) {
        final String[] splitStrings = versionParam.getVersionNumber().split("\\.");
        final String[] result = new String[MAJOR_VERSION_LENGTH];
        for (int i = 0; i < MAJOR_VERSION_LENGTH; i++) {
            result[i] = (i < splitStrings.length) ? splitStrings[i] : ZERO;
        }
        return result;
    }

    /**
     * Walks the longer part list, reading missing parts as "0" of default kind. "1.2.3.b5" against
     * "1.2.3.a9" reaches part 3, where BETA (ordinal 1) beats ALPHA (ordinal 0) and gives a
     * positive result. "1.2.3" against "1.2.3.b5" reads a missing "0" of default kind (ordinal 2)
     * against beta and also gives a positive result, so a plain release ranks above its betas.
     * Neither argument may be null.
     */
    public static int compare(Version one, Version other) {
        final String[] oneVersionNumbers = one.getVersionNumber().split("\\.");
        final String[] otherVersionNumbers = other.getVersionNumber().split("\\.");
        for (int i = 0; i < oneVersionNumbers.length || i < otherVersionNumbers.length; i++) {
            String oneString = ZERO;
            String otherString = ZERO;
            if (i < oneVersionNumbers.length) {
                // Every a and b is stripped so the rest can be parsed as a number, e.g. "b5"
                // becomes "5".
                oneString = oneVersionNumbers[i].replace(ALPHA, "").replace(BETA, "");
            }
            if (i < otherVersionNumbers.length) {
                otherString = otherVersionNumbers[i].replace(ALPHA, "").replace(BETA, "");
            }
            // Default if nothing else specified: not alpha or beta
            BuildNumberType oneBuildNumberType = BuildNumberType.DEFAULT;
            BuildNumberType otherBuildNumberType = BuildNumberType.DEFAULT;
            if (i < oneVersionNumbers.length && oneVersionNumbers[i].contains(ALPHA)) {
                oneBuildNumberType = BuildNumberType.ALPHA;
            } else if (i < oneVersionNumbers.length && oneVersionNumbers[i].contains(BETA)) {
                oneBuildNumberType = BuildNumberType.BETA;
            }
            if (i < otherVersionNumbers.length && otherVersionNumbers[i].contains(ALPHA)) {
                otherBuildNumberType = BuildNumberType.ALPHA;
            } else if (i < otherVersionNumbers.length && otherVersionNumbers[i].contains(BETA)) {
                otherBuildNumberType = BuildNumberType.BETA;
            }
            // With the same kind, the numbers decide; text that is still not numeric after
            // stripping, such as "DEVEL", makes Integer.valueOf throw NumberFormatException.
            if (oneBuildNumberType.equals(otherBuildNumberType)) {
                if (Integer.compare(Integer.valueOf(oneString), Integer.valueOf(otherString)) != 0) {
                    return Integer.compare(Integer.valueOf(oneString), Integer.valueOf(otherString));
                }
            } else {
                // With different kinds the number is ignored and the enum order decides, so "a9"
                // is below "b1".
                if ((!oneBuildNumberType.equals(BuildNumberType.DEFAULT) || !otherBuildNumberType.equals(BuildNumberType.DEFAULT))
                            && Integer.compare(oneBuildNumberType.ordinal(), otherBuildNumberType.ordinal()) != 0) {
                    return Integer.compare(oneBuildNumberType.ordinal(), otherBuildNumberType.ordinal());
                }
            }
        }
        // All parts matched, so "1.2" and "1.2.0" compare as equal.
        return 0;
    }
}
