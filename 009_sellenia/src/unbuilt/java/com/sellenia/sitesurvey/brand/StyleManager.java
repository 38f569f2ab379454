/*
 * Builds an HTML link tag that points at the tooltip stylesheet matching the current JavaFX theme,
 * for embedding in HTML content.
 */
package com.sellenia.sitesurvey.brand;

import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXStyle.Theme;

import java.net.URL;

public class StyleManager {

    private static final String STYLESHEET_RESOURCE_PATH = "/styles";
    private static final String TOOLTIP_STYLESHEET_FILENAME_DARK = "tooltips_visualizations-dark.css";
    private static final String TOOLTIP_STYLESHEET_FILENAME_LIGHT = "tooltips_visualizations-light.css";

    public static String getTooltipStyleSheetLink() {
        return "<link href=\"" + getTooltipStyleSheetURL().toExternalForm() + "\" rel=\"stylesheet\">";
    }

    private static URL getTooltipStyleSheetURL() {
        // Only the dark theme selects the dark file; any other theme gets the light one.
        String cssFileName = JavaFXStyle.getCurrentTheme().equals(Theme.DARK) ?
                TOOLTIP_STYLESHEET_FILENAME_DARK : TOOLTIP_STYLESHEET_FILENAME_LIGHT;
        return StyleManager.class.getResource(STYLESHEET_RESOURCE_PATH + "/" + cssFileName);
    }
}
