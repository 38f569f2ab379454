/*
 * Holds the shared colors, fonts and sizes for the mini indication panes; IndicationBase extends
 * this class to use them without qualification. The pane heights are derived from the font sizes,
 * and the text color is read from the current theme once, when the class loads.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class MiniConstants {

    public static final String GREEN_COLOR_HEX = "#27ae60";
    public static final String RED_COLOR_HEX = "#e74c3c";
    public static final String GRAY_COLOR_HEX = "#9b9b9b";

    public static final Color MESSAGE_FILL_COLOR = Color.web ("#8f8f8f");
    public static final Color ALERT_COLOR = Color.web("#eb796e");
    public static final Color TEXT_FILL_COLOR = JavaFXStyle.getCurrentTheme().getTextColor();

    public static final Font VALUE_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 12);
    public static final Font NAME_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 10);
    public static final Font UNIT_FONT = ESSFont.REGULAR.getJFXFont(FontWeight.NORMAL, 10);

    public static final int PANE_PADDING = 3;
    /**
     * Heights are the font sizes cut to int: name 10, value 12.
     */
    public static final int NAME_SPACE_HEIGHT = (int) NAME_FONT.getSize();
    public static final int VALUE_SPACE_HEIGHT = (int) VALUE_FONT.getSize();
    /**
     * 10 + 12 + 3 * 3 = 31, the fixed height of the indication strip.
     */
    public static final int INDICATION_TOTAL_HEIGHT = NAME_SPACE_HEIGHT + VALUE_SPACE_HEIGHT + PANE_PADDING * 3;


    /**
     * Canvas height follows the value font, so a canvas fills the value row.
     */
    public static final int CANVAS_HEIGHT = VALUE_SPACE_HEIGHT;
    public static final int CANVAS_WIDTH = 25;

    public static final String NO_VALUE = "--";
    public static final String DISABLED_CROSS = "\u274c";
    public static final String ERROR_VALUE = "\u26a0";
}
