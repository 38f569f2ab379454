/*
 * Decides whether each named feature is on by combining a licensed set, a runtime set of disabled
 * names, brand rules and JVM system properties, and tracks the edition to describe. One instance
 * is built at class load for the default brand. Its constructor licenses every public static
 * String constant, disables three names and disables RTLS and GPS features based on brand, stored
 * RTLS selection and GPS installation. setProInUse and setEvaluationMode then change these sets
 * and the edition, and initEvaluationRestrictions starts one-shot Swing timers that later disable
 * survey or planning tools.
 */
package com.sellenia.sitesurvey.license.features;

import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.gps.GpsInstallationStatus;
import com.sellenia.sitesurvey.license.RTLSFeatureSelection;
import com.sellenia.sitesurvey.version.Version;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public class FeatureManager {
	
    /**
     * Used by allFeatures, which runs from the constructor during class initialisation, so it must
     * be set before INSTANCE is created.
     */
    private static final Logger LOGGER = Logger.getLogger(FeatureManager.class);

    /**
     * A copy-on-write list lets useFeature iterate while listeners are added; a listener added
     * during a notification is first called on the next one.
     */
    private CopyOnWriteArrayList<FeatureManagerListener> listenerList = new CopyOnWriteArrayList<FeatureManagerListener>();

    /**
     * Runtime switches, consulted last by isDisabled after system properties, the license and
     * brand rules; since it is a set, one enable undoes any number of disables of a name.
     */
    private Set<String> disabledFeatures = new HashSet<String>();
    
    /**
     * Built from the brand's "preferences" node; its stored choice decides at start whether RTLS
     * features are disabled, and its live state picks the pro or standard family.
     */
    private final RTLSFeatureSelection rtlsFeatureSelection;

    /**
     * Every public static String constant in this class is gathered by allFeatures into the
     * licensed set, so adding one makes it licensed by default.
     */
    public static final String EPE_CALIBRATION = "EpeCalibration";

    public static final String _80211n = "802.11n";

    public static final String ACCESS_POINT_TOOL = "Access Point Tool";

    public static final String ACCESS_POINT_VISUALS = "Access Point Visuals";

    public static final String ACCURACY_STATISTICS = "Accuracy Statistics";
    
    /**
     * Disabled in the constructor along with the spectrum feature and the normalized column; reset
     * clears those defaults as well.
     */
    public static final String ACCURACY_STATS_95_PERCENTILE_COL = "95errorPercentile";

    public static final String ALIGNMENT_POINT_TOOL = "Alignment Point Tool";

    public static final String AUTOLOCATE_OFF_BY_DEFAULT = "Automatic AP Locate Off by Default";

    public static final String AUTOMATIC_PLANNING = "AutomaticPlanning";

    public static final String UNLIMITED_AUTOMATIC_PLANNING = "UnlimitedAutomaticPlanning";

    public static final String AUTOREFRESH_OFF_BY_DEFAULT = "Automatic Refresh Off by Default";

    public static final String BUILDING_FLOOR_LIST = "Building Floor List";

    public static final String CALIBRATION_QUALITY_FEATURE = "Calibration Quality";

    public static final String COGNIO_SPECTRUM_FEATURE = "Cognio Spectrum";
      
    public static final String DATARATE_HEATMAP_VISUALIZATION_FEATURE = "Data Rate Visualization";
    public static final String MAX_THROUGHPUT_HEATMAP_VISUALIZATION_FEATURE = "Maximum Throughput Visualization";
    public static final String UNIFORM_APPL_MEDIUM_USAGE_HEATMAP_VISUALIZATION_FEATURE = "Uniform application medium usage visualization";
    public static final String APPLICATION_HEALTH_VISUALIZATION_FEATURE = "Application profile based network health visualization";
    public static final String NUMBER_OF_APPLICATIONS_VISUALIZATION_FEATURE = "Number of applications";
    
    public static final String ERROR_VECTORS = "Error Vectors";

    public static final String EXPORT_XML_FEATURE = "Export XML";

    public static final String GPS = "GPS";
 
    public static final String INTERFERENCE_VISUALIZATION_FEATURE = "Interference Visualization";

    public static final String LOCATE_ACCESS_POINTS = "Locate Access Points";
    
    public static final String LOCATION_ACCURACY_VISUALIZATION = "Location Accuracy Visualization";

    public static final String LOCATION_BEACONS = "Location Beacons";

    public static final String LOCATION_COVERAGE_VISUALIZATION = "Location Coverage Visualization";

    public static final String LOCATION_QUALITY_VISUALIZATION = "Location Quality Visualization";

    public static final String MAP_ACCURACY_VISUALIZATION = "Map Accuracy Visualization";

    public static final String MAP_TYPES = "Map Types";

    public static final String NETWORK_HEALTH_VISUALIZATION_FEATURE = "Network Health Visualization";

    public static final String NETWORK_ISSUES_VISUALIZATION_FEATURE = "Network Issues Visualization";

    public static final String NORMALIZED_COLUMN = "Normalized";

    public static final String NUMBER_OF_ACCESSPOINTS_VISUALIZATION_FEATURE = "Overlap Visualization";

    public static final String OPEN_AND_MERGE = "Open and Merge";

    public static final String OPEN_AND_SAVE_TO_ENGINE = "Open and Save to Sellenia RTLS Controller";

    public static final String PLANNING_TOOLS = "Planning Tools";

    public static final String POSITIONING_MENU = "Positioning Menu";

    public static final String RAIL_MODEL_CHECKS_FEATURE = "Rail Model Checks";

    public static final String RAIL_MODEL_TOOLS = "Rails and OpenSpaces";

    public static final String REPORT_FEATURE = "Reporting";

    public static final String RTLS_TOOLS = "RTLS Tools";

    public static final String RTLS_USER_GUIDE_FEATURE = "RTLS User Guide";

    public static final String RTLS_USER_PREFERENCE = "RTLS features preference";

    public static final String SAVE = "Save";

    public static final String SIGNAL_HISTORY_OPTION = "Signal History Option";

    public static final String SIGNAL_STRENGTH_VISUALIZATION_FEATURE = "Signal Strength Visualization";

    public static final String MEASURED_NOISE_VISUALIZATION_FEATURE = "Measured Noise Visualization";

    public static final String SIGNAL_TO_NOISE_VISUALIZATION_FEATURE = "Signal To Noise Visualization Feature";

    public static final String STRONGEST_ACCESSPOINT_VISUALIZATION_FEATURE = "Strongest Access Point Visualization";
    
    public static final String PING_ROUND_TRIP_TIME_VISUALIZATION_FEATURE = "Ping Round Trip Time Visualization";

    public static final String PING_PACKET_LOSS_VISUALIZATION_FEATURE = "Ping Packet Loss Visualization";

    public static final String GREENFIELD_SUPPORT_VISUALIZATION_FEATURE = "GreenField Supported";

    public static final String CHANNEL_BONDING_SUPPORT_VISUALIZATION_FEATURE = "Channel Bonding Supported";

    public static final String ASSOCIATED_ACCESS_POINT_VISUALIZATION_FEATURE = "Associated Access Point";
    
    public static final String SURVEY_TOOL = "Survey Tool";

    public static final String T201_CALIBRATION_FEATURE = "T201 Calibration";

    public static final String T301_CALIBRATION_FEATURE = "T301 Calibration";
    
    public static final String TEST_SURVEY_CHOICE_FEATURE = "Choose Test Surveys";

    public static final String THREE_DIMENSIONAL_PLANNING_FEATURE = "3D Planning";

   
   
    public static final String UNLIMITED_PLANNING = "Unlimited Planning";

    public static final String UNLIMITED_SURVEYS = "Unlimited Surveys";

    public static final String USER_GUIDE_FEATURE = "User Guide";

    public static final String WALL_TOOL = "Wall Tool";
    
    public static final String ZONE_ACCURACY_VISUALIZATION = "Zone Accuracy Visualization";

    public static final String ZONE_LAYER = "Zone Layer";

    public static final String ZONE_LIST  = "Zone List";
    
    public static final String ZONE_SIMILARITY_VISUALIZATION = "Zone Similarity Visualization";
    
    public static final String ZONE_VISUALIZATION_MODE  = "Zone Visualization Mode";
    
    public static final String ZONE_SANITY_CHECK = "Zone Sanity check";

    public static final String WCS_EXPORT = "WCS export";
    
    /**
     * Disabled when evaluation mode is turned on in builds not made for RTLS, and removed from the
     * disabled set when it is turned off.
     */
    private static final String[] ESS_EVALUATION_FEATURES = {
            EXPORT_XML_FEATURE,
            OPEN_AND_MERGE,
            SAVE,
            UNLIMITED_PLANNING,
            UNLIMITED_SURVEYS,
            UNLIMITED_AUTOMATIC_PLANNING
    };
    
    /**
     * RTLS-build counterpart of the list above; it has no survey or unlimited-planning names, so
     * in RTLS evaluation initEvaluationRestrictions starts timers only if those names were
     * disabled some other way.
     */
    private static final String[] RTLS_EVALUATION_FEATURES = {
            // Heatmaps
            DATARATE_HEATMAP_VISUALIZATION_FEATURE, //Data Rate Visualization
            MAX_THROUGHPUT_HEATMAP_VISUALIZATION_FEATURE, //Maximum Throughput Visualization
            UNIFORM_APPL_MEDIUM_USAGE_HEATMAP_VISUALIZATION_FEATURE, //Uniform application medium usage visualization
            INTERFERENCE_VISUALIZATION_FEATURE, //Interference Visualization
            NETWORK_HEALTH_VISUALIZATION_FEATURE, //Network Health Visualization
            NETWORK_ISSUES_VISUALIZATION_FEATURE, //Network Issues Visualization
            NUMBER_OF_ACCESSPOINTS_VISUALIZATION_FEATURE, //Overlap Visualization
            // Planning
            PLANNING_TOOLS,
            // heatmaps
            SIGNAL_TO_NOISE_VISUALIZATION_FEATURE,
            SIGNAL_STRENGTH_VISUALIZATION_FEATURE,
            STRONGEST_ACCESSPOINT_VISUALIZATION_FEATURE,
      };
    
    /**
     * setProInUse adds these to or removes them from licensedFeatures; removal makes isDisabled
     * report them off even though they never enter disabledFeatures.
     */
    private static final String[] PRO_FEATURES = { PLANNING_TOOLS,
            WALL_TOOL, 
            ALIGNMENT_POINT_TOOL, 
            ACCESS_POINT_TOOL,
            BUILDING_FLOOR_LIST, 
            THREE_DIMENSIONAL_PLANNING_FEATURE, 
            REPORT_FEATURE,
            EXPORT_XML_FEATURE,
            GPS,
            AUTOMATIC_PLANNING,
            WCS_EXPORT,
            };
    
    /**
     * Disabled at construction, always for one brand and otherwise only when the stored RTLS
     * selection is off; getRtlsFeatures gives out copies of this array.
     */
    private static final String[] RTLS_FEATURES = { ACCURACY_STATISTICS,
            AUTOLOCATE_OFF_BY_DEFAULT, 
            AUTOREFRESH_OFF_BY_DEFAULT, 
            CALIBRATION_QUALITY_FEATURE, 
            ERROR_VECTORS, 
            LOCATION_ACCURACY_VISUALIZATION,
            LOCATION_BEACONS,
            LOCATION_COVERAGE_VISUALIZATION,
            LOCATION_QUALITY_VISUALIZATION,
            MAP_ACCURACY_VISUALIZATION,
            MAP_TYPES,
            OPEN_AND_SAVE_TO_ENGINE, 
            POSITIONING_MENU, 
            RAIL_MODEL_CHECKS_FEATURE,
            RAIL_MODEL_TOOLS,
            RTLS_TOOLS,
            RTLS_USER_GUIDE_FEATURE,
            SIGNAL_HISTORY_OPTION,
            TEST_SURVEY_CHOICE_FEATURE,
            ZONE_ACCURACY_VISUALIZATION,
            ZONE_LAYER,
            ZONE_LIST,
            ZONE_SANITY_CHECK,
            ZONE_SIMILARITY_VISUALIZATION,
            ZONE_VISUALIZATION_MODE,
            };
    
    /**
     * Must stay below LOGGER and the arrays, because static initialisers run in textual order and
     * the constructor reads RTLS_FEATURES, which would still be null if this line came first.
     */
    private static FeatureManager INSTANCE = new FeatureManager(Brand.getDefaultBrand());

    /**
     * Starts as every feature constant, and only setProInUse changes it; a name missing here is
     * disabled unless the enabledFeatures system property lists it.
     */
    private Set<String> licensedFeatures;

    private final Brand brand;

    /**
     * Returns the instance built during class initialisation for the default brand; since the
     * constructor is package-private, other instances can be made only from within this package.
     */
    public static FeatureManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Stays NONE until setProInUse or setEvaluationMode(true) runs, and the later of those calls
     * fixes the edition.
     */
    private FeatureEdition edition = FeatureEdition.NONE;

    /**
     * Given in minutes; setupTimerForDisablingFeature turns 15 into 15 * 60 * 1000 = 900000 ms.
     */
    public static final int MINUTES_OF_PLANNING_TIME_WHEN_EVALUATING = 15;

    public static final int MINUTES_OF_SURVEY_TIME_WHEN_EVALUATING = 15;
    
    /**
     * Read from the same preferences node as the RTLS selection and consulted only once, in the
     * constructor.
     */
    private GpsInstallationStatus gpsInstallationStatus;
    
    FeatureManager(Brand brand) {
        // The RTLS and GPS steps only add to disabledFeatures, so a later reset undoes them
        // together with the three default disables.
        this.brand = brand;
        this.disabledFeatures.add(ACCURACY_STATS_95_PERCENTILE_COL);
        this.disabledFeatures.add(COGNIO_SPECTRUM_FEATURE);
        this.disabledFeatures.add(NORMALIZED_COLUMN);
        this.licensedFeatures = allFeatures();
        this.rtlsFeatureSelection = new RTLSFeatureSelection(brand.getPreferencesRoot().node("preferences"));
        // For this brand RTLS features are off whatever is stored; for every other brand the
        // stored initial selection decides.
        if (brand.isFlukeNetworks()) {
            disableRtlsFeaturesRegardlessOfTheSelection();
        }
        else {
            disableRtlsFeaturesIfNotSelected();
        }
        this.gpsInstallationStatus = new GpsInstallationStatus(brand.getPreferencesRoot().node("preferences"));
        disableGpsIfNotInstalled();
    }

    private void disableGpsIfNotInstalled() {
        if (!gpsInstallationStatus.isInstalled()) {
            markGpsAsNotInstalled();
        }
    }

    private void disableRtlsFeaturesRegardlessOfTheSelection() {
        disableFeatures(RTLS_FEATURES);
    }

    private void disableRtlsFeaturesIfNotSelected() {
        if (!rtlsFeatureSelection.getInitialRTLSFeatureSelection()) {
            disableFeatures(RTLS_FEATURES);
        }
    }

    /**
     * Returns a new copy on each call, so changing it leaves the class's array untouched.
     */
    public static String[] getRtlsFeatures() {
        return Arrays.copyOf(RTLS_FEATURES, RTLS_FEATURES.length);
    }

    public RTLSFeatureSelection getRtlsFeatureSelection() {
        return rtlsFeatureSelection;
    }

    /**
     * Listeners cannot be removed, and since the list allows duplicates, one added twice is called
     * twice on each useFeature.
     */
    public void addFeatureManagerListener(FeatureManagerListener listener) {
        listenerList.add(listener);
    }

    /**
     * Passes the name to each listener in the order they were added, without checking whether the
     * feature is enabled.
     */
    public void useFeature(String name) {
        for (FeatureManagerListener listener : listenerList) {
            listener.featureInvoked(name);
        }
    }

    /**
     * Clears every runtime disable, including those made in the constructor; the licensed set,
     * brand rules and system properties still apply afterwards.
     */
    public void reset() {
        disabledFeatures.clear();
    }

    /**
     * Adding or removing a set member twice changes nothing, so repeated calls give the same
     * result. The family follows the live RTLS selection, so pro with RTLS enabled gives
     * RTLS_PROFESSIONAL.
     */
    public void setProInUse(boolean isEditionPro) {
        if (isEditionPro) {
            for (String feature : PRO_FEATURES) {
                licensedFeatures.add(feature);
            }
            setProFamily();
        }
        else {
            for (String feature : PRO_FEATURES) {
                licensedFeatures.remove(feature);
            }
            setStandardFamily();
        }
    }
    
    public void setEvaluationMode(boolean isEvaluation) {
        // Check if this application built for RTLS mode.
        boolean builtForRTLS = brand.isFlukeNetworks() ? false : RTLSFeatureSelection.isEssBuiltForRTLS();
        
        String[] relevantFeatures  = (builtForRTLS) ?
                RTLS_EVALUATION_FEATURES :
                ESS_EVALUATION_FEATURES;
                
        if (isEvaluation) {
            disableFeatures(relevantFeatures);
            setEvaluationFamily(builtForRTLS);
        }
        else {
            enableFeatures(relevantFeatures);
        }
    }

    /**
     * Takes names as given; duplicates and names that match no constant are both accepted.
     */
    public void disableFeatures(String ... featureNames) {
        disabledFeatures.addAll(Arrays.asList(featureNames));
    }

    /**
     * Removes names only from disabledFeatures, so a name that is unlicensed, blocked by brand or
     * listed in the disabledFeatures property stays off.
     */
    public void enableFeatures(String ... featureNames) {
        disabledFeatures.removeAll(Arrays.asList(featureNames));
    }

    /**
     * Fixed precedence: the disabledFeatures property wins, then enabledFeatures overrides even
     * the license, then come the licensed set, brand rules and runtime set. With
     * -DenabledFeatures=GPS, GPS stays enabled after markGpsAsNotInstalled.
     */
    public boolean isDisabled(String featureName) {
        if (isDisabledInSystemProperty(featureName))
            return true;
        if (isEnabledInSystemProperty(featureName))
            return false;
        if (!this.licensedFeatures.contains(featureName))
            return true;
        if (flukeBiomedicalDisables(featureName))
            return true;
        if (flukeNetworksDisables(featureName))
            return true;
        return disabledFeatures.contains(featureName);
    }

    private boolean isEnabledInSystemProperty(String featureName) {
        return getCommandLinePropertyFeatures("enabledFeatures").contains(featureName);
    }

    private boolean isDisabledInSystemProperty(String featureName) {
        return getCommandLinePropertyFeatures("disabledFeatures").contains(featureName);
    }

    private boolean flukeBiomedicalDisables(String featureName) {
        // Returns false for every other brand; for this one, three guide and calibration names are
        // off whatever the license grants.
        if (!this.brand.isFlukeBiomedical())
            return false;
        return T201_CALIBRATION_FEATURE.equals(featureName) ||
                USER_GUIDE_FEATURE.equals(featureName) ||
                RTLS_USER_GUIDE_FEATURE.equals(featureName);
    }

    private boolean flukeNetworksDisables(String featureName) {
        // Returns false for every other brand; for this one, five calibration, guide and
        // preference names are always off.
        if (!this.brand.isFlukeNetworks())
            return false;
        return T201_CALIBRATION_FEATURE.equals(featureName) ||
                T301_CALIBRATION_FEATURE.equals(featureName) ||
                RTLS_USER_GUIDE_FEATURE.equals(featureName) ||
                RTLS_USER_PREFERENCE.equals(featureName) || 
                FeatureManager.EPE_CALIBRATION.equals(featureName);
    }

    public boolean isEnabled(String featureName) {
        return !isDisabled(featureName);
    }

    private List<String> getCommandLinePropertyFeatures(String propertyName) {
        // The property is read on every call, so System.setProperty changes take effect at once;
        // an unset property gives an empty list.
        String enabledFeaturesList = System.getProperty(propertyName);
        if (enabledFeaturesList == null)
            return Collections.emptyList();
        List<String> enabledFeatures = parseFeatureNames(enabledFeaturesList);
        return enabledFeatures;
    }

    private List<String> parseFeatureNames(String enabledFeaturesList) {
        List<String> features = new ArrayList<String>();
        // Splits on commas only and does not trim, since names contain spaces; "Save,Wall Tool"
        // matches both names, but "Save, Wall Tool" yields " Wall Tool", which matches nothing.
        String[] strings = enabledFeaturesList.split(",");
        for (String featureName : strings)
            features.add(featureName);
        return features;
    }

    /**
     * Collects every public static String field, including inherited ones and column-name
     * constants; a field that cannot be read is logged and skipped. This works during class
     * initialisation because constant strings are set before static initialisers run.
     */
    private static Set<String> allFeatures() {
        HashSet<String> features=new HashSet<String>();
        Field fields[]=FeatureManager.class.getFields();
        for (Field field : fields) {
            if (field.getType() == String.class) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers)) {
                    try {
                        features.add((String) field.get(null));
                    }
                    catch (IllegalArgumentException e) {
                        LOGGER.warn("weird field introduced in FeatureManager");
                    }
                    catch (IllegalAccessException e) {
                        LOGGER.warn("weird field introduced in FeatureManager, II");
                    }
                }
            }
        }
        return features;
    }

    /**
     * Run by the survey timer but also callable directly; reset or enableFeatures(SURVEY_TOOL)
     * reverses it.
     */
    public void disableSurveysForEvaluation() {
        disableFeatures(SURVEY_TOOL);
    }

    /**
     * The planning timer's action turns off the three drawing tools, not PLANNING_TOOLS itself.
     */
    private void disablePlanningForEvaluation() {
        disableFeatures(ACCESS_POINT_TOOL, ALIGNMENT_POINT_TOOL, WALL_TOOL);
    }

    public String describeEdition() {
        Version version = Version.getInstance();
        // With edition NONE the empty label leaves a stray space, e.g. "App 2.0 , Build: 7".
        return this.brand.getApplicationName()+" "+version.getVersionNumber()+" "+ edition.describe()+", Build: "+version.getBuild();
    }

    private void setProFamily() {
        if (getRtlsFeatureSelection().isRTLSEnabled()) {
            edition = FeatureEdition.RTLS_PROFESSIONAL;
        }
        else {
            edition = FeatureEdition.ESS_PROFESSIONAL;
        }
    }

    private void setStandardFamily() {
        if (getRtlsFeatureSelection().isRTLSEnabled()) {
            edition = FeatureEdition.RTLS_STANDARD;
        }
        else {
            edition = FeatureEdition.ESS_STANDARD;
        }
    }

    /**
     * Follows the build flag passed in, whereas the pro and standard families follow the live RTLS
     * selection.
     */
    private void setEvaluationFamily(boolean builtForRTLS) {
        if (builtForRTLS) {
            edition = FeatureEdition.RTLS_EVALUATION;
        }
        else {
            edition = FeatureEdition.ESS_EVALUATION;
        }
    }

    private void startTimerForTimeLimitedFeatures(ActionListener actionListener, int timeInMillis) {
        // The Swing timer fires once on the event dispatch thread; it is not stored, so nothing
        // here can cancel it.
        Timer surveyTimer = new Timer(timeInMillis,actionListener);
        surveyTimer.setRepeats(false);
        surveyTimer.start();
    }

    private void setupTimerForDisablingFeature(ActionListener disablingListener, String feature, int timeInMinutes) {
        // A timer starts only if the unlimited feature is disabled at the time of the call, e.g.
        // after setEvaluationMode(true) in a non-RTLS build disabled UNLIMITED_SURVEYS; otherwise
        // nothing is scheduled.
        boolean shouldTimeLimitFeature = isDisabled(feature);
        if (shouldTimeLimitFeature) {
            startTimerForTimeLimitedFeatures(disablingListener, timeInMinutes * 60 * 1000);
        }
    }

    /**
     * Call this after setEvaluationMode, since each timer depends on the state at the time of the
     * call; calling it twice can start a second pair of timers.
     */
    public void initEvaluationRestrictions() {
        // start timer for surveys.
        ActionListener surveyDisablingListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FeatureManager.this.disableSurveysForEvaluation();
            }
        };

        setupTimerForDisablingFeature(surveyDisablingListener, UNLIMITED_SURVEYS, MINUTES_OF_SURVEY_TIME_WHEN_EVALUATING);

        // start timer for planning.
        ActionListener planningDisablingListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FeatureManager.this.disablePlanningForEvaluation();
            }
        };
        setupTimerForDisablingFeature(planningDisablingListener, FeatureManager.UNLIMITED_PLANNING, MINUTES_OF_PLANNING_TIME_WHEN_EVALUATING);
    }

    /**
     * Labels that describeEdition prints; NONE has an empty label.
     */
    public enum FeatureEdition {
        NONE(""),
        ESS_EVALUATION("Evaluation"),
        RTLS_EVALUATION("Evaluation for RTLS"),
        ESS_STANDARD("Standard"),
        ESS_PROFESSIONAL("Professional"),
        RTLS_STANDARD("Standard for RTLS"),
        RTLS_PROFESSIONAL("Professional for RTLS");

        private final String edition;

        FeatureEdition(String edition) {
            this.edition = edition;
        }

        public String describe() {
          return this.edition;
        }
    }

    /**
     * Public so GPS can be marked missing after construction; it only adds GPS to the runtime set,
     * which reset or enableFeatures(GPS) undoes.
     */
    public void markGpsAsNotInstalled() {
        disableFeatures(GPS);
    }

}
