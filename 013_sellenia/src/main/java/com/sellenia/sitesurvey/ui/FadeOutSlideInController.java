/*
 * Animates a pane inside a master pane on the shared JavaFX scheduler, with one tick every 25 ms.
 * Fading out lowers opacity by 0.08 per tick from 1 and then hides the node. Sliding in moves
 * translateX from the master's width to 0 in steps of 4% of that width. Both animations share one
 * progress value, and starting either one cancels pending ticks of both so they never interleave.
 * A clip keeps the node visible only inside the master's bounds.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.util.DefaultUiScheduler;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class FadeOutSlideInController {
	private static final double FADE_OUT_PER_TICK = 0.08;
	private static final double SLIDE_IN_PER_TICK = 0.04;

	private static final AtomicInteger instanceIdCtr = new AtomicInteger(0);

    /**
     * The counter is incremented twice per instance (the first instance gets 0 and 1), so each
     * controller's scheduled tasks have unique ids.
     */
    private final String fadeOutTaskId = "FadeOutSlideInController.fadeOutTask." + instanceIdCtr.getAndIncrement();
    private final String slideInTaskId = "FadeOutSlideInController.slideInTask." + instanceIdCtr.getAndIncrement();

	private final Pane masterNode;
	private final Pane node;

	/**
	 * Progress value: opacity while fading, the slid-in fraction while sliding in.
	 */
	private double animationState = 0.0;

	public FadeOutSlideInController(Pane masterNode, Pane node) {
		this.masterNode = masterNode;
		this.node = node;

		Rectangle rectangle = new Rectangle();
		// The clip's x is the negative of the node's offset, so in master coordinates the clip
		// always covers 0 to the master width.
		rectangle.xProperty().bind(node.translateXProperty().negate());
		rectangle.setY(0);
		rectangle.widthProperty().bind(masterNode.widthProperty());
		rectangle.heightProperty().bind(masterNode.heightProperty());

		if(!node.isVisible()) {
			// A hidden node is parked just past the master's right edge and follows resizes until
			// a slide-in starts.
			node.translateXProperty().bind(masterNode.widthProperty());
		}

		node.setClip(rectangle);
	}

	public void fadeOut(Runnable runOnCompletionOrNull) {
	    DefaultUiScheduler.getJfxInstance().cancel(slideInTaskId);
	    DefaultUiScheduler.getJfxInstance().cancel(fadeOutTaskId);

	    this.animationState = 1.0;

        // Resets the node to full position and restarts opacity at 1, whatever the previous state.
        this.node.translateXProperty().set(0);
        this.node.setVisible(true); // ensure it's visible
        doFadeOut(runOnCompletionOrNull);

	}

	public void doFadeOut(Runnable runOnCompletionOrNull) {
		// Starting from 1.0, the 13th tick gives about -0.04, which hides the node, after about
		// 300 ms.
		animationState -= FADE_OUT_PER_TICK;
		this.node.setOpacity(animationState);
		if(animationState <= 0) {
		    this.node.setVisible(false);
		    if ( runOnCompletionOrNull != null ) {
		        runOnCompletionOrNull.run();
		    }
		} else {
		    DefaultUiScheduler.getJfxInstance().schedule(fadeOutTaskId, () -> doFadeOut(runOnCompletionOrNull), 25);
		}
	}

	public void slideIn(Runnable runOnCompletionOrNull) {
        DefaultUiScheduler.getJfxInstance().cancel(slideInTaskId);
        DefaultUiScheduler.getJfxInstance().cancel(fadeOutTaskId);

        this.animationState = 0.0;

        this.node.setOpacity(1.0);
		this.node.setVisible(true); // ensure it's visible
		doSlideIn(runOnCompletionOrNull);
	}

	public void doSlideIn(Runnable runOnCompletionOrNull) {
		animationState += SLIDE_IN_PER_TICK;
		// The binding from the constructor must be removed first, because setting a bound property
		// throws.
		this.node.translateXProperty().unbind();
		// With a width of 500 and state 0.4, translateX is 500 - 200 = 300.
		this.node.translateXProperty().set(masterNode.getWidth() - masterNode.getWidth() * animationState);
		if(animationState >= 1.0) {
		    if ( runOnCompletionOrNull != null ) {
		        runOnCompletionOrNull.run();
		    }
		} else {
		    DefaultUiScheduler.getJfxInstance().schedule(slideInTaskId, () -> doSlideIn(runOnCompletionOrNull), 25);
		}
	}
}
