/*
 * Maps each constant to a PNG under the icons resource folder and hands it out as a JavaFX Image,
 * ImageView or ImageCursor. Every public accessor funnels into the private getImage(width,
 * height). That method loads the picture once and keeps it in the constant's image field, and the
 * getImage(fileName, width, height) loader resolves the classpath resource and decodes it.
 * Constants built with hasThemeIcons true are read from a dark-theme or white-theme subfolder,
 * chosen from JavaFXStyle's current theme at that first load. All other constants come straight
 * from the icons folder. Because the cache is per constant and filled only once, the size and
 * theme of the first request stay in place for every later call.
 */
package com.sellenia.sitesurvey.brand;

import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXStyle.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javafx.scene.ImageCursor;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Each constant is a single JVM-wide instance, so its cached Image is shared by every caller that
 * asks for that icon anywhere in the application.
 */
public enum ThemeIcon {

    /**
     * A true second argument means the file exists once per theme, e.g. under the dark theme
     * TOOL_ACCESS_POINT resolves to /icons/dark-theme/icon-access-point.png and otherwise to
     * /icons/white-theme/icon-access-point.png.
     */
    TOOL_ALIGNMENT_POINT("icon-alignment-points.png", true),
    TOOL_ACCESS_POINT("icon-access-point.png", true),

    TOOL_ATTENUATION_AREA_FREEFORM("icon-freeform-attenuation-area.png", true),
    TOOL_HOLE_IN_THE_FLOOR("icon-hole-in-the-floor.png", true),
    TOOL_EXCLUSION_AREA("icon-exclusion-area.png", true),
    TOOL_CAPACITY_AREA_TOOL("icon-area.png", true),
    TOOL_BLE_DEVICE("icon-ble-device.png", true),
    TOOL_CABLE("icon-cable-note.png", true),
    TOOL_SCALE("icon-scale.png", true),
    TOOL_EDIT("icon-arrow.png", true),
    TOOL_MAP_NOTE("icon-comment.png", true),
    TOOL_WALL("icon-wall.png", true),
    TOOL_RECTANGULAR_WALL("icon-wall-rectangular.png", true),
    TOOL_PREDEFINED_LENGTH_WALL("icon-wall-predefined.png", true),
    TOOL_ATTENUATION_AREA("icon-attenuation-area.png", true),


    TOOL_CONTINUOUS_SURVEY("icon-continuous-survey.png", true),
    TOOL_STOP_AND_GO_SURVEY("icon-stop-and-go-survey.png", true),
    TOOL_AUTOPLANNER("icon-autoplanner.png"),
    TOOL_CHANNELPLANNER("icon-channelplanner.png"),


    /**
     * These use the one-argument constructor, so hasThemeIcons is false and the named file is read
     * directly from /icons/, e.g. /icons/icon-access-point-white.png, regardless of the current
     * theme.
     */
    TOOL_ALIGNMENT_POINT_WHITE("icon-alignment-points-white.png"),
    TOOL_ACCESS_POINT_WHITE("icon-access-point-white.png"),
    TOOL_ATTENUATION_AREA_FREEFORM_WHITE("icon-freeform-attenuation-area-white.png"),
    TOOL_HOLE_IN_THE_FLOOR_WHITE("icon-hole-in-the-floor-white.png"),
    TOOL_EXCLUSION_AREA_WHITE("icon-exclusion-area-white.png"),
    TOOL_CAPACITY_AREA_TOOL_WHITE("icon-area-white.png"),
    TOOL_BLE_DEVICE_WHITE("icon-ble-device-white.png"),
    TOOL_CABLE_WHITE("icon-cable-note-white.png"),
    TOOL_SCALE_WHITE("icon-scale-white.png"),
    TOOL_EDIT_WHITE("icon-arrow-white.png"),
    TOOL_MAP_NOTE_WHITE("icon-comment-white.png"),
    TOOL_WALL_WHITE("icon-wall-white.png"),
    TOOL_RECTANGULAR_WALL_WHITE("icon-wall-rectangular-white.png"),
    TOOL_PREDEFINED_LENGTH_WALL_WHITE("icon-wall-predefined-white.png"),
    TOOL_ATTENUATION_AREA_WHITE("icon-attenuation-area-white.png"),


    TOOL_CONTINUOUS_SURVEY_WHITE("icon-continuous-survey-white.png"),
    TOOL_STOP_AND_GO_SURVEY_WHITE("icon-stop-and-go-survey-white.png"),
    TOOL_SURVEY_INSPECTOR("icon-survey-inspector.png"),

    TOPBAR_OPEN("topbar-icon-open.png", true),
    TOPBAR_REDO("topbar-icon-redo.png", true),
    TOPBAR_UNDO("topbar-icon-undo.png", true),
    TOPBAR_SAVE("topbar-icon-save.png", true),
    TOPBAR_SETTINGS("topbar-icon-settings.png", true),
    TOPBAR_SYNC("topbar-icon-sync.png", true),
    TOPBAR_SYNC_CHANGES("topbar-icon-sync-changes.png", true),
    TOPBAR_ZOOM_FIT("topbar-icon-zoom-fit.png", true),
    TOPBAR_ZOOM_IN("topbar-icon-zoom-in.png", true),
    TOPBAR_ZOOM_OUT("topbar-icon-zoom-out.png", true),
    TOPBAR_REPORT("topbar-icon-report.png"),
    TOPBAR_REPORT2("topbar-icon-report-2.png"),
    TOPBAR_SIDEKICK("topbar-icon-sidekick.png"),
    TOPBAR_SURVEY_STATISTICS("topbar-icon-survey-statistics.png"),

    WIFI_TECH_1("wifi-tech-1.png"),
    WIFI_TECH_2("wifi-tech-2.png"),
    WIFI_TECH_3("wifi-tech-3.png"),
    WIFI_TECH_4("wifi-tech-4.png"),
    WIFI_TECH_5("wifi-tech-5.png"),
    WIFI_TECH_6("wifi-tech-6.png"),
    WIFI_TECH_6E("wifi-tech-6E.png"),
    WIFI_TECH_7("wifi-tech-7.png"),

    WIFI_TECH_1_WHITE("wifi-tech-1-white.png"),
    WIFI_TECH_2_WHITE("wifi-tech-2-white.png"),
    WIFI_TECH_3_WHITE("wifi-tech-3-white.png"),
    WIFI_TECH_4_WHITE("wifi-tech-4-white.png"),
    WIFI_TECH_5_WHITE("wifi-tech-5-white.png"),
    WIFI_TECH_6_WHITE("wifi-tech-6-white.png"),
    WIFI_TECH_6E_WHITE("wifi-tech-6E-white.png"),
    WIFI_TECH_7_WHITE("wifi-tech-7-white.png"),
    WIFI_TECH_OFF_WHITE("wifi-tech-OFF-white.png"),

    /**
     * Unlike the other wifi-tech constants above it, this one passes true, so its file must exist
     * in both theme subfolders rather than in /icons/ itself.
     */
    WIFI_TECH_OFF("wifi-tech-OFF.png", true),

    ZOOM_FIT_24("zoom-fit-24.png", true),
    ZOOM_MINUS_24("zoom-minus-24.png", true),
    ZOOM_ORIGINAL_24("zoom-original-24.png", true),
    ZOOM_PLUS_24("zoom-plus-24.png", true),

    // Help
    QUICK_SELECT("icon-quick-select.png"),
    HELP("icon-help.png"),
    BULB("bulb.png"),

    // Warning icons
    WARNING_CIRCLE("warning-icon-circle.png"),
    WARNING_ICON("warning_16x16.png"),
    WARNING_24("warning-icon-24.png"),
    WARNING_5("warning-icon-5.png"),
    WARNING_6("warning-icon-6.png"),

    // Search icons
    SEARCH("icon-search.png"),

    // Profile icons
    PROFILE("profile_icon.png"),

    MISC_CLOUD("icon-cloud.png", true),
    MISC_SPECTRUM_ZOOM("icon-spectrum-zoom.png", true),
    MIST_BLUETOOTH("icon-bluetooth.png", true),
    MISC_BLUETOOTH_WHITE("icon-bluetooth-white.png"),
    MISC_BULB("icon-bulb.png"),
    MISC_INFO_WHITE("icon-info-white.png"),
    MISC_INFO("icon-info.png", true),
    MISC_LOCATE("icon-locate.png", true),
    MISC_LOCATE_WHITE("icon-locate-white.png"),

    // Access Point Settings
    AP_SETTINGS("icon-ap-settings.png", true),
    AP_SETTINGS_WHITE("icon-ap-settings-white.png"),

    // Playback player
    PLAYER_PLAY_SMALL("icon-play-small.png", true),
    PLAYER_STOP_SMALL("icon-stop-small.png", true),

    SHARE("icon-share.png", true),
    MAP_ROTATE("icon-rotate-map.png", true),

    LINK_TOGGLE_OFF("link-toggle-off.png", true),
    LINK_TOGGLE_ON("link-toggle-on.png", true),

    METRICS("metrics-icon.png"),
    METRICS_WHITE("metrics-icon-white.png", true),

    MOB_CLOSE("mob-icon-close.png"),
    MOB_CARET_LEFT("mob-icon-caret-left.png", true),

    NOTES_DOWNLOAD("notes-download-image.png", true),
    SAVE_POPUP_CLOUD("save-popup-cloud.png", true),
    SAVE_POPUP_LOCAL("save-popup-local.png", true),

    ARROW_WHITE("arrow-white.png", true),
    ARROW_DOWN("down_arrow_black_24x24.png"),
    ARROW_UP("up_arrow_black_24x24.png"),

    ARROW_RIGHT("toggle-arrow-right_8x13.png"),
    ARROW_LEFT("toggle-arrow-left_8x13.png"),

    TOGGLE_ARROW("shrinking_and_expanding_arrow.png", true),

    // Comment widgets
    COMMENT_WHITE("comment-icon-white.png"),
    COMMENT("comment-icon.png", true),

    COMMENT_ATTACHMENT_WHITE("comment-icon-attachment-white.png"),
    COMMENT_ATTACHMENT("comment-icon-attachment.png", true),
    COMMENT_MAP("comment-icon-map.png"),

    // Plus icons
    PLUS("icon-plus.png", true),
    PLUS_WHITE("icon-plus-white.png"),

    // Results
    PASSED("icon-passed.png"),
    FAILED("icon-failed.png"),

    // Change stats
    ARROW_CHANGE_PASSED("change-arrow-green.png"),
    ARROW_CHANGE_FAILED("change-arrow-red.png"),
    ARROW_CHANGE_WHITE("change-arrow-white.png"),

    // Stars
    STAR_BLACK("ic_star_border_black_24dp_1x.png", true),
    STAR_YELLOW("ic_star_border_yellow_24dp_1x.png"),
    STAR_DISABLED("ic_star_border_black_disabled_24dp_1x.png", true),

    POP_OUT("pop_out_24x24.png"),
    POP_IN("pop_in_24x24.png"),

    NOTES_DELETE("notes-delete-image_16x16.png"),
    MISSING_IMAGE("missing-image.png"),
    TRASHCAN("trashcan-icon-96x96.png"),

    SURVEY_BOOKMARK("survey-bookmark-96x96.png"),

    NOTE("icon-note.png"),
    TAG("tag_16x16.png"),
    ERROR("error_16x16.png"),
    COMPLETE("complete_16x16.png"),

    // AP Icons
    AP_LOWER_FLOOR("access_point_on_lower_floor.png"),
    AP_UPPER_FLOOR("access_point_on_upper_floor.png"),
    AP_MY_NETWORK("my_network.png"),
    AP_FROZEN("access_point_frozen.png"),

    // Application icons
    APP_ICON_SURVEY("survey-app-icon.png"),
    APP_ICON_INSIGHTS("ico-appInsights_24@2x.png"),
    APP_ICON_ANALYZER("analyzer-icon-1024.png"),

    APP_ICON_AI_PRO_16("sellenia-ai-pro-app-icon-16.png"),
    APP_ICON_AI_PRO_32("sellenia-ai-pro-app-icon-32.png"),
    APP_ICON_AI_PRO_48("sellenia-ai-pro-app-icon-48.png"),
    APP_ICON_AI_PRO_256("sellenia-ai-pro-app-icon-256.png"),
    APP_ICON_AI_PRO_512("sellenia-ai-pro-app-icon-512.png"),

    SPLASH("sellenia-ai-pro-splash.png"),
    LANDING_SCREEN("landing-screen.png"),
    ADVERT_BANNER("advert-banner.png"),
    ADVERT_STAR("advert-star.png"),

    SELLENIA_LOGO_130("sellenia-logo-130.png"),
    BLANK_SLANT("blank_slant.png"),
    NO_CONNECTION("icon-no-connection.png"),
    HOX("icon-hox.png", true),
    OPEN_BROWSER("icon-open-browser.png", true),

    CHECK("color-selected-icon.png"),
    QUESTION("color-multiple-icon.png"),
    ACTION("icon-action.png"),
    ALERT("icon-alert.png"),

    // Battery component
    BATTERY("battery_48x22.png"),
    BATTERY_15("battery_48x22_15.png"),
    BATTERY_20("battery_48x22_20.png"),
    BATTERY_50("battery_48x22_50.png"),
    BATTERY_75("battery_48x22_75.png"),
    BATTERY_CHARGING("battery_charging_48x22.png"),

    SIGNAL_PREDICTION_1("signal-prediction-1.png", true),
    SIGNAL_PREDICTION_3("signal-prediction-3.png", true),
    SIGNAL_PREDICTION_5("signal-prediction-5.png", true),
    SIGNAL_PREDICTION_ALL("signal-prediction-all.png", true),
    SIGNAL_PREDICTION_OFF("signal-prediction-off.png", true),

    VISUALIZATION_MODE_DETAILED("visualization-mode-detailed.png", true),
    VISUALIZATION_MODE_INSPECTOR("visualization-mode-inspector.png", true),
    VISUALIZATION_MODE_SMOOTH("visualization-mode-smooth.png", true),

    SIGNAL_PREDICTION_1_WHITE("signal-prediction-1-white.png"),
    SIGNAL_PREDICTION_3_WHITE("signal-prediction-3-white.png"),
    SIGNAL_PREDICTION_5_WHITE("signal-prediction-5-white.png"),
    SIGNAL_PREDICTION_ALL_WHITE("signal-prediction-all-white.png"),
    SIGNAL_PREDICTION_OFF_WHITE("signal-prediction-off-white.png"),

    VISUALIZATION_MODE_DETAILED_WHITE("visualization-mode-detailed-white.png"),
    VISUALIZATION_MODE_INSPECTOR_WHITE("visualization-mode-inspector-white.png"),
    VISUALIZATION_MODE_SMOOTH_WHITE("visualization-mode-smooth-white.png"),


    LOGO_SMALL_WHITE("2019_sellenia_logo_white_small.png"),

    PAPER("paper.png"),
    PAPER_EMPTY("paper_empty.png"),

    COPY("copy_16x16.png"),
    CUT("cut_16x16.png"),
    PASTE("paste_16x16.png"),
    UNDO("undo_46x46.png"),

    CLOUD_MAN("cloud-man.png"),
    DELETE("icon-delete.png", true),

    /**
     * Cursor constants are plain root-folder files; whether they are shown as cursors depends on
     * callers using getCursor, which requests them at the 32-unit cursor size.
     */
    CURSOR_NO_DEVICE("cursor-no-device.png"),
    CURSOR_HOLE_IN_THE_FLOOR("cursor-icon-hole-in-the-floor.png"),
    CURSOR_ACCESS_POINT("cursor-icon-access-point.png"),
    CURSOR_BLUETOOTH_BEACON("cursor-icon-ble-device.png"),
    CURSOR_CABLE_NOTE("cursor-icon-cable-note.png"),
    CURSOR_ALIGNMENT_POINTS("cursor-icon-alignment-points.png"),
    CURSOR_EXCLUSION_AREA("cursor-icon-exclusion-area.png"),
    CURSOR_ATTENUATION_AREA("cursor-icon-attenuation-area.png"),

    CURSOR_AREA("cursor-icon-area.png"),

    // Others
    CURSOR_ZOOM_MINUS("zoom_minus_gray_halfcross_32x32.png"),
    CURSOR_ZOOM_PLUS("zoom_plus_gray_halfcross_32x32.png"),
    CURSOR_COMMENT("cursor-icon-comment.png"),
    CURSOR_SCALE("cursor-icon-scale.png"),
    CURSOR_WALL("cursor-icon-wall.png"),
    CURSOR_WALL_RECTANGULAR("cursor-icon-wall-rectangular.png"),
    CURSOR_WALL_PREDEFINED("cursor-icon-wall-predefined.png"),
    CURSOR_POINTER("cursor-pointer.png"),
    CURSOR_ARROW("cursor-arrow.png"),
    CURSOR_ARROW_HOVER("cursor-arrow-hover.png"),
    CURSOR_FREEFORM_ATTENUATION_AREA("cursor-icon-freeform-attenuation-area.png"),
    CURSOR_SURVEY_CONTINUOUS("cursor-survey-continuous.png"),
    CURSOR_SURVEY_STOP_AND_GO("cursor-survey-stop-and-go.png"),

    OPTIMIZER_DISABLED("icon-optimizer-disabled.png"),
    OPTIMIZER_ENABLED("icon-optimizer-enabled.png"),
    OPTIMIZER_STATE_BAD("icon-optimizer-state-bad.png"),
    OPTIMIZER_STATE_OK("icon-optimizer-state-ok.png"),
    OPTIMIZER_STATE_PATCHY("icon-optimizer-state-patchy.png"),

    SURVEY_STOP("icon-survey-stop.png"),
    SURVEY_AUTO("icon-survey-auto.png", true),
    SURVEY_CONTINUOUS("icon-survey-continuous.png", true),
    SURVEY_GPS("icon-survey-gps.png", true),
    SURVEY_STOP_AND_GO("icon-survey-stop-and-go.png", true),
    SURVEY_JUST_GO("icon-survey-just-go.png", true),

    /**
     * An explicit false behaves exactly like the one-argument constructor, so these files are
     * looked up directly under /icons/.
     */
    SURVEY_AUTO_WHITE("icon-survey-auto-white.png", false),
    SURVEY_CONTINUOUS_WHITE("icon-survey-continuous-white.png", false),
    SURVEY_GPS_WHITE("icon-survey-gps-white.png", false),
    SURVEY_STOP_AND_GO_WHITE("icon-survey-stop-and-go-white.png", false),
    SURVEY_JUST_GO_WHITE("icon-survey-just-go-white.png", false),

    SPEEDTEST_NOTE_WHITE("speedtest-note-white.png",false),
    SPEEDTEST_NOTE("speedtest-note.png", true),
    SPEEDTEST_NOTE_MAP("speedtest-note-map.png", false),

    /**
     * The lone semicolon ends the constant list, so new constants can be added above it without
     * touching the trailing comma of the last entry.
     */
    ;


    /**
     * Leading slash makes Class.getResource resolve from the classpath root rather than relative
     * to this enum's package.
     */
    private static final String ICON_PATH = "/icons/";

    /**
     * Only Theme.DARK selects this folder; getThemeUrlPrefix sends every other theme value to
     * LIGHT_THEME_PATH.
     */
    private static final String DARK_THEME_PATH = "dark-theme/";
    private static final String LIGHT_THEME_PATH = "white-theme/";

    public static final double HELP_ICON_SIZE = 16;
    public static final double TOOLBAR_ICON_SIZE = 24;
    /**
     * Passed as both requested width and height when a cursor triggers the first load; with
     * preserved ratio the image fits inside a 32 by 32 box.
     */
    private static final double CURSOR_ICON_SIZE = 32;

    /**
     * Relative to ICON_PATH, or to ICON_PATH plus a theme folder when hasThemeIcons is true.
     */
    private final String iconFileName;
    private final boolean hasThemeIcons;
    /**
     * Lazily filled cache: null until the first getImage call, then reused for all sizes and
     * themes. It is never reset here, so a later theme switch does not reload the icon.
     */
    private Image image;

    /**
     * One-argument form for icons that have a single file shared by all themes.
     */
    ThemeIcon(String iconFileName) {
        this(iconFileName, false);
    }

    ThemeIcon(String iconFileName, boolean hasThemeIcons) {
        this.iconFileName = iconFileName;
        this.hasThemeIcons = hasThemeIcons;
    }

    /**
     * Shorthand for getImageView(TOOLBAR_ICON_SIZE), i.e. a view 24 units high with width scaled
     * to keep the image's proportions.
     */
    public ImageView getToolSizedImageView() {
        return getImageView(TOOLBAR_ICON_SIZE);
    }

    /**
     * A new ImageView is built per call because a JavaFX node can sit in only one parent, while
     * the underlying Image is the shared cached one. Only the view is scaled: a 48 by 22 battery
     * image with fitHeight 24 is displayed about 52.4 wide, and the cached Image itself is
     * untouched.
     */
    public ImageView getImageView(double fitHeight) {
        ImageView imageView = new ImageView(getImage());
        imageView.setPreserveRatio(true);
        imageView.setFitHeight(fitHeight);
        return imageView;
    }

    /**
     * No fit size is set, so preserveRatio has no visible effect and the view shows the image at
     * whatever size it was cached with.
     */
    public ImageView getImageView() {
        ImageView imageView = new ImageView(getImage());
        imageView.setPreserveRatio(true);
        return imageView;
    }

    /**
     * Hotspot defaults to the image's top-left corner. If another accessor loaded this icon first
     * at natural size, the cursor uses that cached image instead of a 32-unit one.
     */
    public ImageCursor getCursor() {
        return new ImageCursor(getImage(CURSOR_ICON_SIZE, CURSOR_ICON_SIZE));
    }

    /**
     * Hotspot coordinates are passed straight to ImageCursor and are measured within the cursor
     * image.
     */
    public ImageCursor getCursor(double hotspotX, double hotspotY) {
        return new ImageCursor(getImage(CURSOR_ICON_SIZE, CURSOR_ICON_SIZE), hotspotX, hotspotY);
    }

    /**
     * Zero width and height ask JavaFX to keep the file's natural dimensions, but only when this
     * is the first request for the constant.
     */
    public Image getImage() {
        return getImage(0, 0);
    }

    /**
     * Get the icon matching to width and height.
     * The image is loaded once and cached on first use.
     * @param width  desired width
     * @param height desired height
     * @return Image for width and height
     */
    private Image getImage(double width, double height) {
        if (image == null) {
            if (hasThemeIcons) {
                // The theme is read only here, at first load, so the folder chosen then stays
                // fixed for the constant's lifetime.
                Theme currentTheme = JavaFXStyle.getCurrentTheme();
                image = getImage(getThemeUrlPrefix(currentTheme) + iconFileName, width, height);
            } else {
                image = getImage(iconFileName, width, height);
            }
        }
        return image;
    }

    /**
     * Returns a folder name ending in a slash so it can be prefixed directly to the file name.
     */
    private String getThemeUrlPrefix(Theme currentTheme) {
        return currentTheme == Theme.DARK ? DARK_THEME_PATH : LIGHT_THEME_PATH;
    }

    /**
     * Get icon for the given file name
     * @param fileName The file name for icon
     * @param width The width of image
     * @param height The height of image
     * @return Image for the filename
     */
    private Image getImage(String fileName, double width, double height) {
        String path = ICON_PATH + fileName;
        URL resource = getClass().getResource(path);
        if (resource == null) {
            throw new IllegalArgumentException("Image not found from: " + path);
        }
        try (InputStream stream = resource.openStream()) {
            // The arguments request preserved aspect ratio and turn smoothing off, which selects
            // the faster, lower-quality scaling filter. An Image built from an InputStream reads
            // its data in the constructor, so the stream can be closed as soon as it returns.
            return new Image(stream, width, height, true, false);
        } catch (IOException e) {
            // Read errors are wrapped in the same unchecked exception type as a missing resource,
            // keeping the cause attached, so callers never handle a checked IOException.
            throw new IllegalArgumentException("Failed to load icon resource: " + resource, e);
        }
    }


}
