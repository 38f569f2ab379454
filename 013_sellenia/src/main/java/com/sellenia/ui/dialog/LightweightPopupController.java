/*
 * Shows one lightweight popup beside an invoker and keeps it placed there while it is visible,
 * whether called from Swing or JavaFX threads. show() marks the popup open, then on the JavaFX
 * thread builds and sizes it, subscribes a hide listener to closeEvent and hands it to the
 * invoker's parent window. hide() fires closeEvent, which schedules popup.hide() on the JavaFX
 * thread. When the popup's visible property turns false, the open flags are cleared, lastClosed is
 * stamped and the listeners are removed, so show() can run again.
 */
package com.sellenia.ui.dialog;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.layout.Region;

/**
 * The controller class for popups. Can be used from both Swing and JavaFX threads.
 */
public class LightweightPopupController {

    /**
     * Fired by hide(); each shown popup adds one listener that hides it and removes that listener
     * once hidden.
     */
    private final UpdateSupport closeEvent = new UpdateSupport();
    /**
     * Set in show() on the caller's thread and cleared on the AWT thread, while openedJfx is set
     * and cleared on the JavaFX thread; either being true makes show() return early.
     */
    private final ReadOnlyBooleanWrapper openedAwt = new ReadOnlyBooleanWrapper(false);
    private final ReadOnlyBooleanWrapper openedJfx = new ReadOnlyBooleanWrapper(false);

    private final PopupInvoker invoker;
    private final Region popupContents;
    private final PopupAlignment alignment;
    private final double margin;
    private final boolean autoClose;
    /**
     * Milliseconds at which the last popup became hidden, or empty if none has closed yet.
     */
    private Optional<Long> lastClosed = Optional.empty();

    public LightweightPopupController(PopupInvoker invoker, Region popupContents, PopupAlignment alignment, double margin,
                                      boolean autoClose) {
        this.invoker = invoker;
        this.popupContents = popupContents;
        this.alignment = alignment;
        this.margin = margin;
        this.autoClose = autoClose;
    }

    /**
     * Can be called from Swing or JavaFX threads.
     */
    public void show() {
        // Example: closed at 1000 ms, show() at 1400 ms gives 400 <= 500 and returns; at 1600 ms
        // it proceeds. The flag checks allow one popup per controller at a time.
        if ((lastClosed.isPresent() && System.currentTimeMillis() - lastClosed.get() <= 500L) || openedAwt.get() || openedJfx.get()) {
            return;
        }
        // Set before queuing the JavaFX task so a second show() arriving before that task runs
        // already returns.
        openedAwt.set(true);

        JavaFXUtil.runLaterInJfxThread(() -> {
            openedJfx.set(true);
            LightweightPopup popup = new LightweightPopup(popupContents);
            setupPopupBounds(popup);
            popup.setAutoClose(autoClose);

            // The hop to the JavaFX thread is needed because hide() may fire the event from the
            // Swing thread.
            UpdateListener listener = () -> JavaFXUtil.runLaterInJfxThread(() -> popup.hide());
            closeEvent.addUpdateListener(listener);

            popup.visibleProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
                if (!newValue.booleanValue()) {
                    lastClosed = Optional.of(System.currentTimeMillis());
                    openedJfx.set(false);
                    closeEvent.removeUpdateListener(listener);
                    // The flag exposed through showingAwtProperty() changes only on the AWT
                    // thread.
                    SwingUtilitiesSellenia.runInAwtThread(() -> openedAwt.set(false));
                }
            });

            invoker.getParent().showPopup(popup, false);
            // Placed once shown: a hidden popup is not positioned.
            followInvokerLocationWhileVisible(popup, invoker, alignment);
        });
    }

    /**
     * Contents are briefly made a scene root so CSS and layout run and bounds can be measured;
     * swapping in an empty Group detaches them again. Bounds start at 0,0 and are moved once the
     * popup is shown.
     */
    private void setupPopupBounds(LightweightPopup popup) {
        // Set the scene to calculate bounds for popup contents.
        Scene scene = new Scene(popupContents);
        popupContents.applyCss();
        popupContents.layout();
        double width = popupContents.getBoundsInLocal().getWidth();
        double height = popupContents.getBoundsInLocal().getHeight();
        scene.setRoot(new Group());

        // Example: a preferred width of -1 (computed size) and a measured width of 120 give a
        // preferred width of 120.
        popupContents.setPrefSize(Math.max(popupContents.getPrefWidth(), width), Math.max(popupContents.getPrefHeight(), height));
        popup.setBounds(new Rectangle2D(0, 0, getPopupWidth(), getPopupHeight()));
    }

    /**
     * Falls back to layout bounds when no positive preferred width is set; getPopupHeight does the
     * same for height.
     */
    private double getPopupWidth() {
        return popupContents.getPrefWidth() <= 0 ?
                popupContents.getLayoutBounds().getWidth() : popupContents.getPrefWidth();
    }

    private double getPopupHeight() {
        return popupContents.getPrefHeight() <= 0 ?
                popupContents.getLayoutBounds().getHeight() : popupContents.getPrefHeight();
    }

    /**
     * Can be called from Swing or JavaFX threads.
     */
    public void hide() {
        closeEvent.stateUpdated();
    }

    public ReadOnlyBooleanProperty showingAwtProperty() {
        return openedAwt.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty showingJfxProperty() {
        return openedJfx.getReadOnlyProperty();
    }

    /**
     * An anonymous class is used so the visibility listener can remove itself through this once
     * the popup is hidden, along with the bounds listener.
     */
    private void followInvokerLocationWhileVisible(LightweightPopup popup, PopupInvoker invoker, PopupAlignment alignment) {
        ChangeListener<Rectangle2D> listener = (observable, oldValue, newValue) -> setPopupLocationRelativeToInvoker(popup);

        invoker.boundsProperty().addListener(listener);
        setPopupLocationRelativeToInvoker(popup);

        popup.visibleProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue.booleanValue()) {
                    invoker.boundsProperty().removeListener(listener);
                    popup.visibleProperty().removeListener(this);
                }
            }
        });
    }

    void setPopupLocationRelativeToInvoker(LightweightPopup popup) {
        if (!popup.visibleProperty().get()) {
            return;
        }

        double popupWidth = getPopupWidth();
        double popupHeight = getPopupHeight();

        WindowContext parent = invoker.getParent();
        Rectangle2D bounds = invoker.boundsProperty().get();
        // The invoker's bounds are taken as scene coordinates; only their top-left corner is used.
        Point2D pointOnScene = getPointOnScene(bounds);
        double x = 0;
        double y = 0;

        // Example for the BELOW alignments: invoker at y 100, height 20, margin 4 gives y 124. Any
        // other alignment leaves y at 0.
        if (alignment == PopupAlignment.BELOW_CENTER || alignment == PopupAlignment.BELOW_LEFT ||
                alignment == PopupAlignment.BELOW_RIGHT) {
            y = pointOnScene.getY() + margin + bounds.getHeight();
        } else if (alignment == PopupAlignment.ABOVE_CENTER || alignment == PopupAlignment.ABOVE_LEFT ||
                alignment == PopupAlignment.ABOVE_RIGHT) {
            y = pointOnScene.getY() - margin - popupHeight;
        } else if (alignment == PopupAlignment.LEFT_ABOVE || alignment == PopupAlignment.RIGHT_ABOVE) {
            y = pointOnScene.getY() + bounds.getHeight() - popupHeight;
        } else if (alignment == PopupAlignment.LEFT_BELOW || alignment == PopupAlignment.RIGHT_BELOW) {
            y = pointOnScene.getY();
        } else if (alignment == PopupAlignment.LEFT_CENTER || alignment == PopupAlignment.RIGHT_CENTER) {
            y = pointOnScene.getY() + (bounds.getHeight() / 2) - (popupHeight / 2);
        }

        // Only one edge is corrected: y below 0 becomes 0, otherwise a scene 600 high with a 150
        // high popup at 500 moves it to 450.
        if (y < 0) {
            y = 0;
        } else if (parent != null && parent.getScene() != null && (y + popupHeight) > parent.getScene().getHeight()) {
            y = parent.getScene().getHeight() - popupHeight;
        }

        // Example with invoker at x 200, width 80, popup 120: BELOW_LEFT gives 160, aligning right
        // edges; BELOW_RIGHT gives 200; BELOW_CENTER gives 200 + 40 - 60 = 180.
        if (alignment == PopupAlignment.LEFT_CENTER || alignment == PopupAlignment.LEFT_ABOVE ||
                alignment == PopupAlignment.LEFT_BELOW) {
            x = pointOnScene.getX() - margin - popupWidth;
        } else if (alignment == PopupAlignment.RIGHT_CENTER || alignment == PopupAlignment.RIGHT_ABOVE ||
                alignment == PopupAlignment.RIGHT_BELOW) {
            x = pointOnScene.getX() + bounds.getWidth() + margin;
        } else if (alignment == PopupAlignment.ABOVE_LEFT || alignment == PopupAlignment.BELOW_LEFT) {
            x = pointOnScene.getX() + bounds.getWidth() - popupWidth;
        } else if (alignment == PopupAlignment.ABOVE_RIGHT || alignment == PopupAlignment.BELOW_RIGHT) {
            x = pointOnScene.getX();
        } else if (alignment == PopupAlignment.ABOVE_CENTER || alignment == PopupAlignment.BELOW_CENTER) {
            x = pointOnScene.getX() + (bounds.getWidth() / 2) - (popupWidth / 2);
        }

        // Same single-edge correction as for y, against the scene width.
        if (x < 0) {
            x = 0;
        } else if (parent != null && parent.getScene() != null && (x + popupWidth) > parent.getScene().getWidth()) {
            x = parent.getScene().getWidth() - popupWidth;
        }

        popup.setBounds(new Rectangle2D(x, y, popupWidth, popupHeight));
    }

    private Point2D getPointOnScene(Rectangle2D bounds) {
        double minX = bounds.getMinX();
        double minY = bounds.getMinY();
        Point2D sceneCoordinates = new Point2D(minX, minY);
        return sceneCoordinates;
    }

}
