/*
 * Locates the tooltip stylesheets under /styles on the classpath. Each can be returned as a URL,
 * wrapped in an HTML link tag, or read once into an inline string that is cached in a static
 * field. TooltipType decides which stylesheet a link points to.
 */
package com.sellenia.sitesurvey.brand;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class StyleManager {
    private static final Logger LOGGER = Logger.getLogger( StyleManager.class );

    private static final String STYLESHEET_RESOURCE_PATH = "/styles";

    private static final String CUSTOM_NOTE_TOOLTIP_STYLESHEET_FILENAME = "tooltips_custom_notes.css";
    private static final String VISUALIZATION_TOOLTIP_STYLESHEET_FILENAME = "tooltips_visualizations.css";
    
    /**
     * Set by the first successful read. A failed read leaves it null, so the next call tries
     * again.
     */
    private static String tooltipStyleSheetStr;

    /**
     * In getStyleSheetLinkFor only CUSTOM_NOTE selects its own stylesheet; AP and VISUALIZATION
     * both get the visualization one.
     */
    public enum TooltipType{
        AP,
        CUSTOM_NOTE,
        VISUALIZATION;
    }

    public static String getVisualizationTooltipStyleAsString(){
        if(tooltipStyleSheetStr == null) {
            tooltipStyleSheetStr = readStyleSheetAsString(VISUALIZATION_TOOLTIP_STYLESHEET_FILENAME);
        }
        return tooltipStyleSheetStr;
    }

    private static String readStyleSheetAsString(String styleSheetName) {
        String stringStyle = null;
        // A missing resource passes null to the reader. The resulting exception is caught and
        // logged, and the method returns null.
        try (InputStreamReader isr = new InputStreamReader(getStyleSheetAsInputStream(styleSheetName));
                BufferedReader br = new BufferedReader(isr)
         ) {
            // Lines are joined with no separator and double quotes become single quotes. For
            // example, font-family: "Roboto"; becomes font-family: 'Roboto';.
            stringStyle = br.lines().collect(Collectors.joining()).replace("\"", "'");
        } catch (Exception e) {
            LOGGER.error("stylesheet not found: \""+STYLESHEET_RESOURCE_PATH+"/"+styleSheetName+"\" not found");
        }
        return stringStyle;
    }

    private static InputStream getStyleSheetAsInputStream(String styleSheetName) {
        return StyleManager.class.getResourceAsStream(STYLESHEET_RESOURCE_PATH+"/"+styleSheetName);
    }

    public static URL getVisualizationStyleSheetURL() {
        LOGGER.debug("getVisualizationStyleSheetURL: "+StyleManager.class.getResource(STYLESHEET_RESOURCE_PATH+"/"+VISUALIZATION_TOOLTIP_STYLESHEET_FILENAME));
        // Looked up again after the debug log. Both calls resolve the same path.
        return StyleManager.class.getResource(STYLESHEET_RESOURCE_PATH+"/"+VISUALIZATION_TOOLTIP_STYLESHEET_FILENAME);
    }

    public static URL getCustomNoteStyleSheetURL() {
        LOGGER.debug("getCustomNoteStyleSheetURL: "+StyleManager.class.getResource(STYLESHEET_RESOURCE_PATH+"/"+CUSTOM_NOTE_TOOLTIP_STYLESHEET_FILENAME));
        return StyleManager.class.getResource(STYLESHEET_RESOURCE_PATH+"/"+CUSTOM_NOTE_TOOLTIP_STYLESHEET_FILENAME);
    }

    public static String getStyleSheetLinkFor(TooltipType type) {
        URL url = type.equals(TooltipType.CUSTOM_NOTE) ? getCustomNoteStyleSheetURL() : getVisualizationStyleSheetURL();
        // The stylesheet must exist on the classpath, since a null URL fails here.
        String url_s = url.toExternalForm();
        return "<link href=\""+url_s+"\" rel=\"stylesheet\">";
    }
}
