/*
 * Draws a fixed-height rounded progress bar. A background rectangle of the given width sits under
 * a gradient rectangle whose width follows setProgress, and that rectangle is clipped to the
 * background's rounded outline.
 */
package com.sellenia.sitesurvey.ui.progress;

import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Rectangle;

public class Bar extends StackPane {
    private final static double HEIGHT = 10;
    private final static Paint BACKGROUND_FILL = JavaFXStyle.getCurrentTheme().getBackgroundColorSecondary();
    private final static Paint FOREGROUND_FILL = new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE, new Stop[]{
            new Stop(0, new Color(0.21, 0.58, 0.16, 1)),
            new Stop(1, new Color(0.30, 0.82, 0.22, 1))
    });
    
    private final Rectangle background;
    private final Rectangle bar;
    private final Rectangle clip;
    
    public Bar(double width) {
        this.background = new Rectangle(width, HEIGHT);
        // An arc equal to HEIGHT gives both ends a full half-circle rounding.
        this.background.setArcWidth(10);
        this.background.setArcHeight(10);
        this.background.setFill(BACKGROUND_FILL);
        
        this.clip = new Rectangle(width, HEIGHT);
        this.clip.setArcWidth(10);
        this.clip.setArcHeight(10);
        
        this.bar = new Rectangle(0, 0, 0, HEIGHT);
        this.bar.setFill(FOREGROUND_FILL);
        // The clip keeps the full width and the rounded corners, so the filled part gets the same
        // rounded left end as the background.
        this.bar.setClip(this.clip);
        // Unmanaged, the StackPane neither centers nor resizes the bar, so it stays anchored at
        // the left edge with the width setProgress gives it.
        this.bar.setManaged(false);
        
        this.getChildren().addAll(background, bar);
    }
    
    /**
     * Expects a fraction of the full width: width 600 and progress 0.25 give a 150-pixel bar.
     */
    public void setProgress(double progress) {
        this.bar.setWidth(background.getWidth() * progress);
    }
}
