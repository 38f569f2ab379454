/*
 * Holds the node ids that the UI tests look up, always as "#" plus the id, so each value must
 * equal the id set on the control in the application. Preferences and license ids are written out
 * as is. Each View menu id is built from the menu item's label with every space removed, so an
 * indented sub-item label loses its leading spaces as well.
 */
package com.sellenia.testautomation;

/**
 * Manually assigned component identifiers, used in lookups as #id.
 */
public class UIComponentIDs {

	// License activation
	public static final String ACTIVATION_VIEW_CONTINUE_EVALUATION = "ContinueEvaluation";

	// Close label of context dialogs
	public static final String CONTEXT_DIALOG_CLOSE = "crossLabel";

	/**
	 * Ids for the fields of the license activation form, looked up the same way as the preferences
	 * ids.
	 */
	public static final String LICENSEACTIVATION_KEY = "LicenseActivationKey";
	public static final String LICENSEACTIVATION_NAME = "LicenseActivationName";
	public static final String LICENSEACTIVATION_COMPANY = "LicenseActivationCompany";
	public static final String LICENSEACTIVATION_EMAIL = "LicenseActivationEmail";
	public static final String LICENSEACTIVATION_REGDOMAIN = "LicenseActivationRegDomain";

	// Preferences dialog
	public static final String PREFERENCES_METERS = "PreferencesMeters";
	/**
	 * The tests read Feet and dBm only through their radio partners: the set-defaults test clicks
	 * the visible text "Feet" and "dBm", and the verify test checks that Meters and mW are no
	 * longer selected.
	 */
	public static final String PREFERENCES_FEET = "PreferencesFeet";
	public static final String PREFERENCES_MW = "PreferencesmW";
	public static final String PREFERENCES_DBM = "PreferencesDBm";
	public static final String PREFERENCES_AUTOCHANNELCONFIG = "PreferencesAutochannelconfig";
	public static final String PREFERENCES_AUTOPLACE_APS = "PreferencesAutoplaceAPs";
	public static final String PREFERENCES_AUTODETECT_MYAPS = "PreferencesAutodetectMyAPs";
	public static final String PREFERENCES_REGDOMAIN = "PreferencesRegdomain";
	public static final String PREFERENCES_SCROLLMAPWHILESURVEYING = "PreferencesScrollmapwhilesurveying";
	public static final String PREFERENCES_CHECKFORUPDATES = "PreferencesCheckforupdates";
	public static final String PREFERENCES_CHECKFORFIRMWAREUPDATES = "PreferencesCheckforFirmwareUpdates";
	public static final String PREFERENCES_STARTELPLISTENER = "PreferencesStartELPListener";
	/**
	 * Both ids name TextFields whose text the tests compare as strings, such as "8552" for the
	 * port and "5000" for the minimum stop time.
	 */
	public static final String PREFERENCES_ELPPORT = "PreferencesELPPort";
	public static final String PREFERENCES_MINSTOPGOTIME = "PreferencesMinstopngotime";
	public static final String PREFERENCES_WARNINGSOUND = "PreferencesWarningsound";
	public static final String PREFERENCES_START_WITH_EMPTY_VISUALIZATION = "PreferencesStartWithEmptyVisualization";
	public static final String PREFERENCES_ENABLE_BETA_FEATURES = "PreferencesEnableBetaFeatures";

	// View menu
	public static final String VIEWMENU_TOOLTIPS = "ViewMenuToolTips";
	/**
	 * "Access Points".replace(" ", "") gives "AccessPoints", so the lookup is "#AccessPoints".
	 */
	public static final String VIEWMENU_APS = "Access Points".replace(" ", "");
	public static final String VIEWMENU_APS_NAMES = "      Names".replace(" ", "");
	public static final String VIEWMENU_APS_ANTENNAS = "      Antennas".replace(" ", "");
	public static final String VIEWMENU_APS_RADIOS = "      Radios/Channels".replace(" ", "");
	public static final String VIEWMENU_ATTENUATION_AREAS = "Attenuation Areas".replace(" ", "");
	/**
	 * "      Labels" reduces to "Labels", the same string as NOTES_LABELS and
	 * SURVEY_INSPECTOR_BOOKMARKS_LABELS, so all three ids look up the same "#Labels" selector.
	 */
	public static final String VIEWMENU_ATTENUATION_AREAS_LABELS = "      Labels".replace(" ", "");
	public static final String VIEWMENU_AREAS = "Areas".replace(" ", "");
	public static final String VIEWMENU_AREAS_LABELS = "      Area Labels".replace(" ", "");
	public static final String VIEWMENU_FLOOR_ALIGNMENT_POINTS = "Floor Alignment Points".replace(" ", "");
	public static final String VIEWMENU_GPS_REFERENCE_POINTS = "GPS Reference Points".replace(" ", "");
	public static final String VIEWMENU_HOLES_IN_FLOOR = "Holes In Floor".replace(" ", "");
	public static final String VIEWMENU_NOTES = "Notes".replace(" ", "");
	public static final String VIEWMENU_NOTES_LABELS = "      Labels".replace(" ", "");
	public static final String VIEWMENU_SURVEY_INSPECTOR_BOOKMARKS = "Survey Inspector Bookmarks".replace(" ", "");
	public static final String VIEWMENU_SURVEY_INSPECTOR_BOOKMARKS_LABELS = "      Labels".replace(" ", "");
	public static final String VIEWMENU_SURVEYS = "Surveys".replace(" ", "");
	/**
	 * The leading spaces go too, so these become "Primary" and "Secondary".
	 */
	public static final String VIEWMENU_SURVEYS_PRIMARY = "      Primary".replace(" ", "");
	public static final String VIEWMENU_SURVEYS_SECONDARY = "      Secondary".replace(" ", "");
	public static final String VIEWMENU_WALLS = "Walls".replace(" ", "");

	public static final String PLANNING_SURVEY_TOOLBAR = "PlanningSurveyToolBar";

}
