/*
 * Helpers that fade a node in or out with HideShowTransition, and that build a label styled in the
 * primary accent colour running a ThreeDotsTransition.
 */
package com.sellenia.ui.javafx;

import com.sellenia.ui.javafx.animations.HideShowTransition;
import com.sellenia.ui.javafx.animations.ThreeDotsTransition;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.util.Duration;

public class AnimationUtil {

  public static final Duration ANIMATION_DEFAULT_DURATION = new Duration(500);

  public static void hideShowAnimate(Node n, boolean visible) {
    hideShowAnimate(n, visible, null);
  }

  public static void hideShowAnimate(Node n, boolean visible, Runnable onFinished) {
    // Exact comparison with full or zero opacity: a node partway through a fade is animated
    // anyway. In the early-return case the callback runs at once, on the calling thread.
    if (n.getOpacity() == (visible ? 1.0 : 0.0)) {
      // Nothing to do, requested state already set
      if (onFinished != null) {
        onFinished.run();
      }
      return;
    }

    JavaFXUtil.runLaterInJfxThread(() -> {
      // Here onFinished is handed to the transition rather than run directly.
      new HideShowTransition(n, visible, onFinished).play();
    });
  }

  public static Label createThreeDotsAnimatedLabel() {
    Label label = new Label();
    JavaFXStyle.styleLabel(label, "font-color-primary-accent", "font-size-18");

    ThreeDotsTransition animation = new ThreeDotsTransition(label);
    animation.play();

    // Restarts the animation each time the label gets a new parent or scene, so it begins from the
    // first frame whenever it is shown again.
    label.parentProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
      if (newValue != null) {
        animation.playFromStart();
      }
    });

    label.sceneProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
      if (newValue != null) {
        animation.playFromStart();
      }
    });
    return label;
  }
}
