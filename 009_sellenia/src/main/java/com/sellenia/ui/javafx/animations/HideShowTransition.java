/*
 * Fades a node in or out over one default-length play by setting its opacity from the progress
 * fraction, then runs an optional callback.
 */
package com.sellenia.ui.javafx.animations;

import com.sellenia.ui.javafx.AnimationUtil;

import javafx.animation.Transition;
import javafx.scene.Node;

public class HideShowTransition extends Transition {
    private final Node node;
    private final boolean show;
    private final Runnable runWhenDone;

    public HideShowTransition(Node node, boolean show, Runnable runWhenDone) {
        this.node = node;
        this.show = show;
        this.runWhenDone = runWhenDone;

        setCycleCount(1);
        setCycleDuration(AnimationUtil.ANIMATION_DEFAULT_DURATION);
    }

    @Override
    protected void interpolate(double frac) {
        // At frac 0.25 the opacity is 0.25 when showing and 0.75 when hiding.
        node.setOpacity(show ?
                1 * frac :
                1 - (1 * frac));
        // The callback fires from the interpolation step where frac is exactly 1; a null callback
        // is skipped.
        if (frac == 1d && runWhenDone != null) {
            runWhenDone.run();
        }
    }
}
