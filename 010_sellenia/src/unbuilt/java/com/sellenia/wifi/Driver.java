package com.sellenia.wifi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver {
	/**
	 * A leading part ending in a non-digit and a trailing wildcard let the four dotted numbers
	 * appear anywhere in the version text.
	 */
	private static final Pattern VERSION_PATTERN = Pattern
			.compile("(?:.*\\D)?(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+).*");
	/**
	 * System property name; when Boolean.getBoolean finds it set to "true", allowNoise returns
	 * true for any version.
	 */
	public static final String ALLOW_NOISE_FROM_OLD_DRIVER = "allow_noise_from_old_driver";
	private final String date;
	private final String files;
	private final String provider;
	private final String version;

	public static Driver createEmpty() {
		return new Driver("", "", "", "");
	}

	public Driver(String date, String files, String provider, String version) {
		if (date == null) {
			this.date = "";
		} else {
			this.date = date;
		}
		if (files == null) {
			this.files = "";
		} else {
			this.files = files;
		}
		if (provider == null) {
			this.provider = "";
		} else {
			this.provider = provider;
		}

		if (version == null) {
			this.version = "";
		} else {
			this.version = version;
		}
	}

	public String getDate() {
		return date;
	}

	public String getFiles() {
		return files;
	}

	public String getProvider() {
		return provider;
	}

	public String getVersion() {
		return version;
	}

	public boolean allowNoise() {
		if (Boolean.getBoolean(ALLOW_NOISE_FROM_OLD_DRIVER)) {
			return true;
		}
		if (version.isEmpty()) {
			return false;
		}
		Matcher versionMatcher = VERSION_PATTERN.matcher(version);
		if (versionMatcher.matches()) {
			int first = Integer.parseInt(versionMatcher.group(1));
			int second = Integer.parseInt(versionMatcher.group(2));
			int third = Integer.parseInt(versionMatcher.group(3));
			int fourth = Integer.parseInt(versionMatcher.group(4));
			if (first != 7) {
				return first > 7;
			}
			if (second != 6) {
				return second > 6;
			}
			if (third != 1) {
				return third > 1;
			}
			return fourth >= 292;
		}
		// Non-empty text with no four dotted numbers is allowed.
		return true;
	}

	/**
	 * A constant hash agrees with equals for any field values.
	 */
	public int hashCode() {
		return 97;
	}

	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!obj.getClass().equals(getClass())) {
			return false;
		}

		Driver that = (Driver) obj;
		return this.date.equals(that.date) && this.files.equals(that.files)
				&& this.provider.equals(that.provider)
				&& this.version.equals(that.version);
	}

	public String toString() {
		return "Driver<date: " + this.date + ", files: " + this.files
				+ ", provider: " + this.provider + ", version: " + this.version
				+ ">";
	}

}
