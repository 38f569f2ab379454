/*
 * Keeps one process-wide record of which named features may be used. It combines three sources: a
 * licensed set that starts as every public String constant and is narrowed by setEdition or
 * changed one name at a time, a set of features turned off whatever the license says, and a rule
 * that GPS is off on macOS. Callers ask isEnabled or isDisabled. They report use through
 * useFeature to FeatureManagerListener objects, and hear of license changes from the update event
 * that setEdition, addFeature and removeFeature fire.
 */
package com.sellenia.sitesurvey.license.features;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.sitesurvey.gps.GpsInstallationStatus;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.version.Version;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class FeatureManager {

    private static final Logger LOGGER = Logger.getLogger(FeatureManager.class);
    /**
     * The copy-on-write list lets a listener be added while useFeature is iterating; a running
     * loop sees the list as it was when the loop began.
     */
    private final CopyOnWriteArrayList<FeatureManagerListener> listenerList;
    /**
     * Holds features switched off regardless of license, such as GPS when it is not installed.
     * Nothing in this class removes entries, and changing this set fires no features-changed
     * event.
     */
    private final Set<String> disabledFeatures;

    /**
     * Each public static String constant here is a feature name and, through allFeatures, a member
     * of the initial licensed set, so a new constant is licensed by default.
     */
    public static final String ACCESS_POINT_TOOL = "Access Point Tool";
    public static final String ALIGNMENT_POINT_TOOL = "Alignment Point Tool";
    public static final String AREA_TOOLS = "Area tools";
    public static final String ATTENUATION_AREAS_TOOL = "Attenuation Areas Tool";
    public static final String AUTOMATIC_PLANNING = "AutomaticPlanning";
    public static final String CAPACITY_PLANNING = "Capacity Planning";
    public static final String CUSTOM_NOTES = "Custom Notes";
    public static final String EXPORT_IMAGE = "Map image exporting";
    public static final String GPS = "GPS";
    public static final String OPEN_AND_MERGE = "Open and Merge";
    public static final String PLANNING_TOOLS = "Planning Tools";
    public static final String REPORTING = "Reporting";
    public static final String SAVE = "Save";
    public static final String SURVEY_TOOL = "Survey Tool";
    public static final String THREE_DIMENSIONAL_PLANNING = "3D Planning";
    public static final String WALL_TOOL = "Wall Tool";
    public static final String WCS_EXPORT = "WCS export";

    public static final String SIDEKICK_EXPORT_IMPORT = "Export/Import Sidekick";

    public static final String CLOUD_EXPORT_IMPORT = "Export/Import Cloud";
    public static final String UNLIMITED_PLANNING_AND_SURVEYS = "Unlimited Planning And Surveys";

    /**
     * The Standard edition strips these names from the licensed set; being a private String[], the
     * array itself is never picked up by allFeatures.
     */
    private static final String[] PRO_FEATURES = new String[] {
            ACCESS_POINT_TOOL,
            ALIGNMENT_POINT_TOOL,
            AREA_TOOLS,
            ATTENUATION_AREAS_TOOL,
            AUTOMATIC_PLANNING,
            CAPACITY_PLANNING,
            GPS,
            PLANNING_TOOLS,
            REPORTING,
            THREE_DIMENSIONAL_PLANNING,
            WALL_TOOL,
            WCS_EXPORT,
            SIDEKICK_EXPORT_IMPORT};

    private static final String[] CONNECT_FEATURES = new String[] {
            CLOUD_EXPORT_IMPORT
    };

    /**
     * Built during class initialization; static fields initialize in textual order, so LOGGER,
     * which allFeatures may use, is already set at this point.
     */
    private static FeatureManager INSTANCE = new FeatureManager(new SystemSettings(TransactionManager.getInstance()));

    /**
     * Returns instance of FeatureManager.
     */
    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    /** Set of features that are currently licensed. */
    private final Set<String> licensedFeatures;
    /**
     * Stays NONE until setEdition runs, even though every feature starts licensed, so
     * describeEdition shows no label before then.
     */
    private FeatureEdition edition = FeatureEdition.NONE;
    private final GpsInstallationStatus gpsInstallationStatus;
    private final UpdateSupport featuresChangedEvent;

    /**
     * The GPS check runs last because disableFeatures needs disabledFeatures to exist already.
     */
    FeatureManager(SystemSettings systemSettings) {
        this.listenerList = new CopyOnWriteArrayList<FeatureManagerListener>();
        this.disabledFeatures = new HashSet<String>();
        this.licensedFeatures = allFeatures();
        this.featuresChangedEvent = new UpdateSupport();

        this.gpsInstallationStatus = new GpsInstallationStatus(systemSettings);
        disableGpsIfNotInstalled();

    }

    /**
     * GPS installation is checked only once, at construction; a later installation does not
     * re-enable GPS here because disabledFeatures is never cleared.
     */
    private void disableGpsIfNotInstalled() {
        if(!gpsInstallationStatus.isInstalled()) {
            this.disableFeatures(GPS);
        }
    }

    public void addFeatureManagerListener(FeatureManagerListener listener) {
        this.listenerList.add(listener);
    }

    /**
     * This method is called whenever someone attempts to use a particular
     * feature.
     * 
     * @param featureName
     *            the name of the feature
     */
    public void useFeature(String featureName) {
        // Listeners are told in the order they were added. The feature is not checked against
        // isEnabled first, so they hear about disabled features too.
        for (FeatureManagerListener listener : this.listenerList) {
            listener.featureInvoked(featureName);
        }
    }

    /**
     * Connect removes nothing; Professional removes the Connect features; Standard removes the
     * Connect and Pro features; every other edition, NONE included, empties the set. From the
     * initial 20 names, Standard leaves 6: Custom Notes, Map image exporting, Open and Merge,
     * Save, Survey Tool and Unlimited Planning And Surveys. Only the constructor and addFeature
     * add names, so a later wider edition does not restore them. A null edition throws
     * NullPointerException.
     */
    public void setEdition(FeatureEdition edition) {
        if (edition.equals(FeatureEdition.ESS_CONNECT)) {
            setConnectFamily();
        }
        else {
            for (String connectFeature : CONNECT_FEATURES) {
                licensedFeatures.remove(connectFeature);
            }

            if (edition.equals(FeatureEdition.ESS_PROFESSIONAL)) {
                setProFamily();
            }
            else if (edition.equals(FeatureEdition.ESS_STANDARD)) {
                for (String proFeature : PRO_FEATURES) {
                    licensedFeatures.remove(proFeature);
                }
                setStandardFamily();
            }
            else {
                licensedFeatures.clear();
                this.edition = FeatureEdition.NONE;
            }
        }
        this.featuresChangedEvent.stateUpdated();
    }

    /**
     * Any string is accepted, not just the constants; a name already present leaves the set
     * unchanged but still fires the event.
     */
    public void addFeature(String featureName) {
        this.licensedFeatures.add(featureName);
        this.featuresChangedEvent.stateUpdated();
    }

    public void removeFeature(String featureName) {
        this.licensedFeatures.remove(featureName);
        this.featuresChangedEvent.stateUpdated();
    }

    public void addFeaturesChangedListener(UpdateListener listener) {
        this.featuresChangedEvent.addUpdateListener(listener);
    }

    public void removeFeaturesChangedListener(UpdateListener listener) {
        this.featuresChangedEvent.removeUpdateListener(listener);
    }

    public void disableFeatures(String... features) {
        this.disabledFeatures.addAll(Arrays.asList(features));
    }

    /**
     * Returns <code>true</code> if specified feature is disabled.
     */
    public boolean isDisabled(String featureName) {
        // This check comes before the license lookup, so on macOS neither addFeature nor
        // setEdition can enable GPS.
        if (OS.isMacOS() && featureName.equals(GPS)) {
            return true;
        }
        if (!this.licensedFeatures.contains(featureName)) {
            return true;
        }
        return this.disabledFeatures.contains(featureName);
    }

    /**
     * Returns <code>true</code> if specified feature is enabled.
     */
    public boolean isEnabled(String featureName) {
        return !isDisabled(featureName);
    }

    /**
     * getFields returns only public fields, so LOGGER, INSTANCE and the private arrays are
     * skipped; a field whose read fails is logged and left out.
     */
    private static Set<String> allFeatures() {
        HashSet<String> result = new HashSet<String>();
        for (Field feature : FeatureManager.class.getFields()) {
            if (feature.getType() == String.class
                    && Modifier.isStatic(feature.getModifiers())) {
                try {
                    result.add((String) feature.get(null));
                }
                catch (IllegalArgumentException e) {
                    LOGGER.warn("weird field introduced in FeatureManager");
                }
                catch (IllegalAccessException e) {
                    LOGGER.warn("weird field introduced in FeatureManager, II");
                }
            }
        }
        return result;
    }

    public String describeEdition() {
        Version applicationVersion = Version.getInstance();
        // && binds tighter than ||, so the short form covers development builds and any build that
        // is neither alpha nor beta; only non-development alpha or beta builds get the commit info
        // after a dash.
        if (applicationVersion.isDevelopmentVersion()
                || !applicationVersion.isAlphaVersion()
                && !applicationVersion.isBetaVersion()) {
            // For edition NONE, describe returns an empty label, so the text ends in a space after
            // the version number.
            return String.format("%s %s %s",
                    ProductInformationUtil.INSTANCE.getApplicationName(),
                    applicationVersion.getVersionNumber(),
                    this.edition.describe());
        }

        return String.format("%s %s %s - %s",
                ProductInformationUtil.INSTANCE.getApplicationName(),
                applicationVersion.getVersionNumber(), this.edition.describe(),
                applicationVersion.getCommitInfo());
    }

    private void setConnectFamily() {
        this.edition = FeatureEdition.ESS_CONNECT;
    }

    private void setProFamily() {
        this.edition = FeatureEdition.ESS_PROFESSIONAL;
    }

    private void setStandardFamily() {
        this.edition = FeatureEdition.ESS_STANDARD;
    }

    public FeatureEdition getEdition() {
        return this.edition;
    }

    public enum FeatureEdition {

        NONE(""),
        ESS_STANDARD("Standard"),
        ESS_PROFESSIONAL("Professional"),
        ESS_CONNECT("Professional with Connect");

        private final String edition;

        private FeatureEdition(String edition) {
            this.edition = edition;
        }

        public String describe() {
            return this.edition;
        }
    }

}
