/*
 * Callback that receives the new JavaFX Color each time a color is updated.
 */
package com.sellenia.sitesurvey.ui;

import javafx.scene.paint.Color;

public interface ColorUpdateListener {
    void colorUpdated(Color color);
}
