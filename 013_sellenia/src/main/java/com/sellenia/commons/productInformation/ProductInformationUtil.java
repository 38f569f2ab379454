/*
 * A single enum instance serves product details, links and image names from a resource bundle
 * loaded once at class initialization, and builds Preferences paths from the bundle's vendor and
 * application name. Most getters pass a fixed key through getString, which may prefix the key
 * before lookup. URL getters parse the text they look up and rethrow parse failures unchecked, and
 * two of them prepend a base taken from the cloud.url system property. License-service endpoint
 * values are set in code, not read from the bundle.
 */
package com.sellenia.commons.productInformation;

import com.sellenia.commons.os.OS;
import com.sellenia.commons.string.StringUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public enum ProductInformationUtil {
  INSTANCE;

  /**
   * Serves both as the bundle base name and as the value getName returns, so changing it changes
   * which bundle is loaded.
   */
  private final String name = "ESS";

  /**
   * Loaded when INSTANCE is created; if no bundle with this base name is found, getBundle throws
   * and the enum fails to initialize.
   */
  private final ResourceBundle bundle = ResourceBundle.getBundle(name);

  public static final String DEFAULT_BASE_URL = "https://portal.example";

  /**
   * Keys for which StringUtils.startsWithNumber returns true are looked up with a leading
   * underscore, so such bundle entries must be stored under the prefixed name.
   */
  private String normalizeName(String name) {
    if (StringUtils.startsWithNumber(name)) {
      return "_" + name;
    }
    return name;
  }

  public String getVendor() {
    return getString("vendor");
  }

  public String getApplicationName() {
    return getString("applicationName");
  }

  public String getSalesEmailAddress() {
    return getString("salesEmailAddress");
  }

  public String getSalesUrl() {
    return getString("salesURL");
  }

  public String getSupportURL() {
    return getString("supportURL");
  }

  /**
   * Returns four paths in the order smallest, small, medium, large, each under appIcons/. Any
   * missing key makes getString throw before the list is returned.
   */
  public List<String> getAppIconsLocations() {
    List<String> result = new ArrayList<>();
    result.add("appIcons/" + getString("applicationIcon.smallest"));
    result.add("appIcons/" + getString("applicationIcon.small"));
    result.add("appIcons/" + getString("applicationIcon.medium"));
    result.add("appIcons/" + getString("applicationIcon.large"));
    return result;
  }

  public String getSplashScreenImageProBeta() {
    return getString("splashScreenImageProBeta");
  }

  public String getSplashScreenImageProAlpha() {
    return getString("splashScreenImageProAlpha");
  }

  public String getSplashScreenImageStdBeta() {
    return getString("splashScreenImageStdBeta");
  }

  public String getSplashScreenImageStdAlpha() {
    return getString("splashScreenImageStdAlpha");
  }

  public String getSplashScreenImagePro() {
    return getString("splashScreenImagePro");
  }

  public String getSplashScreenImageStd() {
    return getString("splashScreenImageStd");
  }

  /**
   * Preferences.node creates missing nodes, so calling this creates the vendor/application path as
   * a side effect.
   */
  public Preferences getPreferencesRoot() {
    return Preferences.userRoot().node(getVendor()).node(getApplicationName());
  }

  /**
   * Checks the application node with nodeExists so it is not created, although node() still
   * creates the vendor node.
   */
  public boolean isPreferencesRootExist() throws BackingStoreException {
    return Preferences.userRoot().node(getVendor()).nodeExists(getApplicationName());
  }

  /**
   * Goes through getPreferencesRoot, so the vendor and application nodes are created before the
   * child is checked.
   */
  public boolean isPreferencesNodeExist() throws BackingStoreException {
    return getPreferencesRoot().nodeExists("preferences");
  }

  public Preferences getSystemPreferencesRoot() {
    return Preferences.systemRoot().node(getVendor()).node(getApplicationName());
  }

  public String getCopyright() {
    return getString("copyright");
  }

  /**
   * On Windows the warranty node sits under the system root, elsewhere under the user root; in
   * both cases it is named by the lowercased productId.
   */
  public Preferences getWarrantyPreferencesRoot() {
    if (OS.isWindows()) {
      return getSystemPreferencesRoot().node(getProductId().toLowerCase());
    } else {
      return getPreferencesRoot().node(getProductId().toLowerCase());
    }
  }

  public String getProductId() {
    return getString("productId");
  }

  public String getName() {
    return name;
  }

  /**
   * Throws MissingResourceException when the normalized key is absent; no default value is
   * substituted.
   */
  private String getString(String name) {
    String str = bundle.getString(normalizeName(name));
    return str;
  }

  /**
   * Port, host and both paths below are fixed in code rather than read from the bundle.
   */
  public int getLicenseServicePort() {
    return 443;
  }

  public String getLicenseActivationPath() {
    return "EssLicenseService/LicenseActivation";
  }

  public String getLicenseInfoPath() {
    return "EssLicenseService/LicenseInfo";
  }

  public String getLicenseServiceHost() {
    return "keys.example";
  }

  public String getGpsGateEmail() {
    return getString("gpsgate.email");
  }

  public String getGpsGateLicensekey() {
    return getString("gpsgate.licensekey");
  }

  public Preferences getPreferencesNode() {
    return getPreferencesRoot().node("preferences");
  }

  public String getDownloadUrl() {
    return getString("downloadUrl");
  }

  public String getEssReleaseNotesUrl() {
    return getString("releaseNotesUrl");
  }

  public String getSidekickReleaseNotesUrl() {
    return getString("releaseNotesSidekickUrl");
  }

  public String getBetaSidekickReleaseNotesUrl() {
    return getString("betaReleaseNotesSidekickUrl");
  }

  public String getSupportRenewalUrl() {
    return getString("supportRenewal");
  }

  /**
   * The bundle value must be an absolute URL. A MalformedURLException becomes a RuntimeException
   * carrying only its message, the same pattern the URL getters below follow.
   */
  public URL getWikiUserGuideURL() {
    try {
      return new URL(getString("wikiUserGuideURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getWikiQuickGuideURL() {
    try {
      return new URL(getString("wikiQuickGuideURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getTrainingURL() {
    try {
      return new URL(getString("trainingURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getWikiKeyboardShortcutsURL() {
    try {
      return new URL(getString("wikiKeyboardShortcutsURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getWikiTemplateReportSpecificationURL() {
    try {
      return new URL(getString("wikiTemplateReportSpecificationURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getEPerfServerHelpURL() {
    try {
      return new URL(getString("ePerfServerHelpURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  /**
   * The base and the bundle path are joined by plain concatenation with no separator added. For
   * example, DEFAULT_BASE_URL plus a value like /reset gives the base followed directly by /reset,
   * so the bundle value must supply any slash.
   */
  public URL getForgotPasswordURL() {
    try {
      return new URL(System.getProperty("cloud.url", DEFAULT_BASE_URL) + getString("forgotPasswordURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getAccountCreationURL() {
    try {
      return new URL(System.getProperty("cloud.url", DEFAULT_BASE_URL) + getString("createAccountURL"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getSecurityDisclaimerURL() {
    try {
      return new URL(getString("securityDisclaimer"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  public URL getHowToBuyURL() {
    try {
      return new URL(getString("howToBuy"));
    } catch (MalformedURLException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }

  /**
   * Parsed as a URI, so only syntax is checked and relative or scheme-less values are accepted;
   * the error text still says URL.
   */
  public URI getBlogSubscribeURI() {
    try {
      return new URI(getString("www.blog.signup"));
    } catch (URISyntaxException e) {
      throw new RuntimeException("Malformed URL: " + e.getMessage());
    }
  }
}
