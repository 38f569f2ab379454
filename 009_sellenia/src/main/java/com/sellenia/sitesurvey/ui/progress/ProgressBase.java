/*
 * Holds shared state for progress overlays. This includes a static root pane that overlays size
 * themselves against, a darkening rectangle created per instance, and fonts. It also keeps a
 * global busy flag backed by a counter of outstanding busy requests.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Cursor;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public abstract class ProgressBase {
    
    protected static final Color RECTANGLE_COLOR = JavaFXStyle.getCurrentTheme().getBackgroundColorSecondary().deriveColor(1,1,1, 0.9);
    protected static final double CORNER_RADIUS = 25;
    /**
     * Must be set through setRootPane before instances are built, because the constructor binds
     * the darkening rectangle to it only at construction time.
     */
    protected static Pane rootPane;
    protected Rectangle darkenRect;
    private static BooleanProperty busyProperty = new SimpleBooleanProperty(false);
    private static int busyCount = 0;
    
    protected Font font = new Font("Roboto", 15);
    protected Font boldFont = Font.font("Roboto", FontWeight.BOLD, 15);
    
    ProgressBase() {
       
        darkenRect = new Rectangle();
        darkenRect.setManaged(false);
        darkenRect.setX(0);
        darkenRect.setY(0);
        // Starts fully transparent and shows a wait cursor; its size tracks the root pane once
        // bound.
        darkenRect.setOpacity(0);
        darkenRect.setCursor(Cursor.WAIT);
        if (rootPane != null) {
            darkenRect.widthProperty().bind(rootPane.widthProperty());
            darkenRect.heightProperty().bind(rootPane.heightProperty());
        }
    }
    
    public static void setRootPane(Pane rootPane) {
        ProgressBase.rootPane = rootPane;
    }
    
    public static BooleanProperty busyProperty() {
        return busyProperty;
    }

    /**
     * Counts nested busy requests: two true calls then one false leave the count at 1, so the
     * property stays true until every request is released. The method is synchronized so
     * concurrent calls don't lose counts.
     */
    static synchronized void  setBusy(boolean busy) {
        if (busy) {
            busyCount++;
        } else {
            busyCount--;
        }
        busyProperty().setValue(busyCount > 0);
    }
}
