/*
 * Singleton holding product settings: most getters look up text in the "ESS" resource bundle by
 * key and return it as a string, URL or URI. The bundle is loaded once, when INSTANCE is created.
 * Any key that starts with a number gets an underscore in front before the lookup. The preference
 * getters build nodes under the user root at vendor, then application name, both read from that
 * same bundle. The static host strings come from a fixed literal and the "cloud.url" system
 * property, not from the bundle.
 */
package com.sellenia.support;

import com.sellenia.commons.string.StringUtils;
import com.sellenia.sitesurvey.brand.ThemeIcon;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javafx.scene.image.Image;

public enum ProductConfig {
    INSTANCE;

    /**
     * Derived from the fixed literal, so it does not follow the "cloud.url" system property the
     * way CLOUD_URL and APP_HOST do.
     */
    public static final String CLOUD_HOST = "https://platform.example".replace("https://", "");

    public static final String CLOUD_URL = System.getProperty("cloud.url", "https://platform.example");

    /**
     * Static fields are initialised in textual order, so this must stay below CLOUD_URL; above it,
     * buildAppHost would read null and throw.
     */
    public static final String APP_HOST = buildAppHost();

    private static String buildAppHost() {
        boolean devOrQaUrl = CLOUD_URL.contains("dev") || CLOUD_URL.contains("qa");
        String prefix = devOrQaUrl ? "planner." : "aipro.";
        return prefix + Pattern.compile("[a-z]+://").matcher(CLOUD_URL).replaceFirst("");
    }

    /**
     * Bundle keys that begin with a number are stored with a leading underscore, so "1abc" is
     * looked up as "_1abc"; other keys pass through unchanged.
     */
    private String escapeLeadingDigit(String name) {
        if (StringUtils.startsWithNumber(name)) {
            return "_" + name;
        }
        return name;
    }

    /**
     * If the bundle cannot be found, getBundle throws MissingResourceException while INSTANCE is
     * being built, and the enum cannot be used at all.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("ESS");

    public String getVendor() {
        return getProperty("vendor");
    }

    public String getApplicationName() {
        return getProperty("applicationName");
    }

    public String getSupportUrl() {
        return getProperty("supportURL");
    }

    public List<Image> getIcons() {
        return List.of(
                ThemeIcon.APP_ICON_AI_PRO_16.getImage(),
                ThemeIcon.APP_ICON_AI_PRO_32.getImage(),
                ThemeIcon.APP_ICON_AI_PRO_48.getImage(),
                ThemeIcon.APP_ICON_AI_PRO_256.getImage()
        );
    }

    /**
     * Preferences.node creates missing nodes, so calling this creates the vendor and application
     * nodes as a side effect.
     */
    public Preferences getPreferences() {
        return Preferences.userRoot()
                .node(getVendor())
                .node(getApplicationName());
    }

    /**
     * Uses nodeExists for the application level so that this check does not create the application
     * node; the vendor node is still created by node().
     */
    public boolean hasUserNode() throws BackingStoreException {
        return Preferences.userRoot().node(getVendor()).nodeExists(getApplicationName());
    }

    /**
     * Calling getPreferences first creates the application node, and only the "preferences" child
     * is tested for existence.
     */
    public boolean hasPreferences() throws BackingStoreException {
        return getPreferences().nodeExists("preferences");
    }

    public String getCopyright() {
        return getProperty("copyright");
    }

    /**
     * ResourceBundle.getString throws MissingResourceException when the key is absent, so every
     * getter built on this fails the same way.
     */
    private String getProperty(String key) {
        return bundle.getString(escapeLeadingDigit(key));
    }

    public Preferences getPreferencesNode() {
        return getPreferences().node("preferences");
    }

    public String getDownloadUrl() {
        return getProperty("downloadUrl");
    }

    public String getReleaseNotesUrl() {
        return getProperty("releaseNotesUrl");
    }

    public String getReleaseNotesSidekickTwoUrl() {
        return getProperty("releaseNotesSidekickTwoUrl");
    }

    public String getBetaReleaseNotesSidekickTwoUrl() {
        return getProperty("betaReleaseNotesSidekickTwoUrl");
    }

    public String getReleaseNotesSidekickOneUrl() {
        return getProperty("releaseNotesSidekickOneUrl");
    }

    public String getBetaReleaseNotesSidekickOneUrl() {
        return getProperty("betaReleaseNotesSidekickOneUrl");
    }

    public String getSupportRenewal() {
        return getProperty("supportRenewal");
    }

    public URL getUserGuideUrl() {
        return toUrl(getProperty("wikiUserGuideURL"));
    }

    public URL getTrainingUrl() {
        return toUrl(getProperty("trainingURL"));
    }

    public URL getKeyboardShortcutsUrl() {
        return toUrl(getProperty("wikiKeyboardShortcutsURL"));
    }

    public URL getTemplateReportSpecificationUrl() {
        return toUrl(getProperty("wikiTemplateReportSpecificationURL"));
    }

    public URL getEPerfServerHelpUrl() {
        return toUrl(getProperty("ePerfServerHelpURL"));
    }

    public URL getHowToBuyUrl() {
        return toUrl(getProperty("howToBuy"));
    }

    public URL getAdvertisementUrl() {
        return toUrl(getProperty("advertisementURL"));
    }

    /**
     * Turns the checked MalformedURLException into an unchecked exception, keeping only its
     * message, so callers need no try block.
     */
    private URL toUrl(String value) {
        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            throw new RuntimeException("Malformed URL: " + e.getMessage());
        }
    }

    public URI getAipoUri() {
        return toUri(getProperty("aipoURL"));
    }

    public URI getInsightsUri() {
        return toUri(getProperty("insights"));
    }

    public URI getSurveyAppUri() {
        return toUri(getProperty("surveyApp"));
    }

    public URI getAnalyzerUri() {
        return toUri(getProperty("analyzer"));
    }

    /**
     * Does the same for URIs: a URISyntaxException becomes a RuntimeException that carries only
     * the original message.
     */
    private URI toUri(String value) {
        try {
            return new URI(value);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Malformed URI: " + e.getMessage());
        }
    }
}
