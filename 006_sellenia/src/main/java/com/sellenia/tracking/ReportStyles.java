/*
 * Abstract text exporter base that adds shared styling constants: a plain 12-point SansSerif label
 * font and two blue colors, plus a private font render context.
 */
package com.sellenia.tracking;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public abstract class ReportStyles extends AbstractTextExporter {
    
    /**
     * Identity transform with anti-aliasing and fractional metrics both turned on.
     */
    private static final FontRenderContext fontRenderContext =
        new FontRenderContext(new AffineTransform(), true, true);
    
    public static final Font labelFont = new Font("SansSerif", Font.PLAIN, 12);

    public static final Color primaryColor = new Color(0, 131, 215); // rgb(0,131,215)

    public static final Color secondaryColor = new Color(88, 179, 231); // rgb(88,179,231)
    
}
