/*
 * Checks that a ColorChooser built over a colour property shows that property's colour again after
 * the property was set to null. The chooser is built and read on the JavaFX thread through onFx,
 * which hands back the fill of the swatch it shows.
 */
package com.sellenia.sitesurvey.ui.colorchooser;

import static com.sellenia.sitesurvey.ui.RunningProgram.onFx;
import static org.junit.Assert.assertEquals;

import com.sellenia.sitesurvey.ui.RunningProgram;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The colour chooser of the wall type, attenuation area type and cable toolbars shows the colour of
 * the property it is bound to.
 */
public class ColorChooserTest {

    /**
     * Runs once before any test in the class, because onFx needs the JavaFX toolkit running.
     */
    @BeforeClass
    public static void startToolkit() {
        RunningProgram.startToolkit();
    }

    @Test
    public void theChooserFollowsItsColourAgainAfterTheColourWasCleared() throws Exception {
        SimpleObjectProperty<Color> colour = new SimpleObjectProperty<>(Color.BLACK);

        Object shown = onFx(() -> {
            Pane pane = ColorChooser.createForJfx(colour);
            // The null set between BLACK and RED is the case under test: the chooser must pick the
            // colour up again after it was cleared.
            colour.set(null);
            colour.set(Color.RED);
            // The label box is found by its style class; its first child is cast to Rectangle, and
            // that rectangle's fill is the colour the chooser shows.
            HBox labelBox = (HBox) pane.lookup(".customizable-combo-box-label-box");
            return ((Rectangle) labelBox.getChildren().get(0)).getFill();
        });

        assertEquals(Color.RED, shown);
    }
}
