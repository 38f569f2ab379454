/*
 * Holds four driver description strings, date, files, provider and version, with null inputs
 * replaced by empty strings so every field is non-null. Equality compares all four strings and the
 * exact class, and createEmpty builds the same value that a constructor call with four nulls
 * produces.
 */
package com.sellenia.wifi;

/**
 * Holder for information about WLAN network adapter drivers.
 */
public class Driver {

  private final String date;
  private final String files;
  private final String provider;
  private final String version;

  public static Driver createEmpty() {
    return new Driver("", "", "", "");
  }

  public Driver(String date, String files, String provider, String version) {
    // Normalizing nulls here lets equals call equals on each field without null checks.
    if (date == null) {
      this.date = ""; //$NON-NLS-1$
    } else {
      this.date = date;
    }

    if (files == null) {
      this.files = ""; //$NON-NLS-1$
    } else {
      this.files = files;
    }

    if (provider == null) {
      this.provider = ""; //$NON-NLS-1$
    } else {
      this.provider = provider;
    }

    if (version == null) {
      this.version = ""; //$NON-NLS-1$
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

  @Override
  public int hashCode() {
    // A constant hash is consistent with equals for any field values, since equal drivers
    // trivially share it.
    return 97;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (!obj.getClass().equals(getClass())) {
      return false;
    } else {
      Driver that = (Driver) obj;
      return date.equals(that.date) && files.equals(that.files) && provider.equals(that.provider) && version.equals(that.version);
    }
  }

  @Override
  public String toString() {
    return "Driver<date: " + date + ", files: " + files + ", provider: " + provider + ", version: " + version + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

}
