/*
 * Collects string identifiers for UI components: one per preference control, one for the view menu
 * tooltips entry and one for the planning and survey toolbar.
 */
package com.sellenia.sitesurvey.ui;

public class UIComponentIDs {

    /**
     * Each preference identifier is the word Preferences followed by the setting name, but the
     * letter case after the prefix varies, as in PreferencesmW against PreferencesDBm. Code that
     * looks these components up should therefore use the constants instead of retyping the
     * strings.
     */
    public static final String PREFERENCES_METERS = "PreferencesMeters";
    public static final String PREFERENCES_FEET = "PreferencesFeet";
    public static final String PREFERENCES_MW = "PreferencesmW";
    public static final String PREFERENCES_DBM = "PreferencesDBm";
    public static final String PREFERENCES_AUTOCHANNELCONFIG = "PreferencesAutochannelconfig";
    public static final String PREFERENCES_AUTOPLACE_APS = "PreferencesAutoplaceAPs";
    public static final String PREFERENCES_REGDOMAIN = "PreferencesRegdomain";
    public static final String PREFERENCES_SCROLLMAPWHILESURVEYING = "PreferencesScrollmapwhilesurveying";
    public static final String PREFERENCES_CHECKFORUPDATES = "PreferencesCheckforupdates";
    public static final String PREFERENCES_CHECKFORFIRMWAREUPDATES = "PreferencesCheckforFirmwareUpdates";
    public static final String PREFERENCES_MINSTOPGOTIME = "PreferencesMinstopngotime";
    public static final String PREFERENCES_WARNINGSOUND = "PreferencesWarningsound";
    public static final String PREFERENCES_START_WITH_EMPTY_VISUALIZATION = "PreferencesStartWithEmptyVisualization";
    public static final String PREFERENCES_ENABLE_BETA_FEATURES = "PreferencesEnableBetaFeatures";



    /*
     * view menu
     */

    public static final String VIEWMENU_TOOLTIPS = "ViewMenuToolTips";

    /*
    * tool bar
    */
    public static final String PLANNING_SURVEY_TOOLBAR = "PlanningSurveyToolBar";


}
