/*
 * Cycles a label's text through three, one and two dots, starting a new default-length play after
 * each change until the label leaves the scene graph.
 */
package com.sellenia.ui.javafx.animations;

import com.sellenia.ui.javafx.AnimationUtil;

import javafx.animation.Transition;
import javafx.scene.control.Label;

public class ThreeDotsTransition extends Transition {

    public static String THREE_DOTS_TEXT = "...";
    public static String TWO_DOTS_TEXT = ".. ";
    public static String ONE_DOT_TEXT = ".  ";

    private final Label threeDotsLabel;

    public ThreeDotsTransition(Label threeDotsLabel) {
        this.threeDotsLabel = threeDotsLabel;
        threeDotsLabel.setText(THREE_DOTS_TEXT);
        setCycleCount(1);
        setCycleDuration(AnimationUtil.ANIMATION_DEFAULT_DURATION);
        // Each finished play advances the text and restarts, which makes the loop endless; stop()
        // in interpolate ends it because onFinished does not fire on a stopped animation.
        setOnFinished(onFinished -> {
            threeDotsLabel.setText(getNextText());
            playFromStart();
        });
    }

    @Override
    protected void interpolate(double frac) {
        // Stop drawing when the label is not in active UI
        if (threeDotsLabel.getParent() == null || threeDotsLabel.getScene() == null) {
            stop();
        }
    }

    /**
     * After "..." comes ".  ", then ".. ", then "..." again, and any other text also leads to ".
     * "; the padded strings all have three characters.
     */
    private String getNextText() {
        String currText = threeDotsLabel.getText();

        if (ONE_DOT_TEXT.equals(currText)) {
            return TWO_DOTS_TEXT;
        }
        if (TWO_DOTS_TEXT.equals(currText)) {
            return THREE_DOTS_TEXT;
        }
        return ONE_DOT_TEXT;
    }
}
