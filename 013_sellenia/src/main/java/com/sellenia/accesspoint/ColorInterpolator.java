/*
 * Blends between two colors by a fraction, with one overload for AWT colors and one for JavaFX
 * colors.
 */
package com.sellenia.accesspoint;

import java.awt.Color;

public interface ColorInterpolator {

    Color interpolate2(Color source, Color target, double fraction);

    javafx.scene.paint.Color interpolate2(javafx.scene.paint.Color source, javafx.scene.paint.Color target, double fraction);
}
