/*
 * Colours, fonts and pixel sizes that IndicationBase inherits; the three fonts are also the ones
 * getSampleWidth measures text with.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.brand.ESSFont;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class MiniConstants {

    public static final String GREEN_COLOR_HEX = "#27ae60";
    public static final String RED_COLOR_HEX = "#e74c3c";
    public static final String GRAY_COLOR_HEX = "#9b9b9b";
    public static final Color MESSAGE_FILL_COLOR = Color.web("#8f8f8f");
    public static final Color ALERT_COLOR = Color.web("#eb796e");
    public static final Color TEXT_FILL_COLOR = Color.WHITE;

    /**
     * The value, name and unit fonts are sized 12, 9 and 7, and getFont maps the value, name and
     * unit style names to them.
     */
    public static final Font VALUE_FONT =
            ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 12);

    public static final Font NAME_FONT =
            ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 9);

    public static final Font UNIT_FONT =
            ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 7);

    /**
     * The overall height equals NAME_SPACE_HEIGHT plus VALUE_SPACE_HEIGHT: 13 + 14 = 27.
     */
    public static final int OVERALL_HEIGHT = 27;
    public static final int NAME_SPACE_HEIGHT = 13;
    public static final int VALUE_SPACE_HEIGHT = 14;
    public static final int VERTICAL_PADDING = 4;

    public static final int CANVAS_HEIGHT = 10;
    public static final int CANVAS_WIDTH = 25;

    public static final String NO_VALUE = "--";
    public static final String DISABLED_CROSS = "\u274C";

}
