/*
 * Shows a TitledView in one window created from the parent WindowContext on the first show and
 * reused afterwards. Window work in show and refreshTitle is deferred to the JavaFX thread. Show
 * sizes the window from explicit preferred dimensions or from the view's preferred size plus
 * window insets, clamps it to the screen, places it relative to the parent, and keeps resizing it
 * as the view's preferred size changes. Close listeners are notified through the default close
 * action and whenever the window becomes hidden.
 */
package com.sellenia.ui.dialog;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.awt.Dimension;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class DefaultDialog implements Dialog
{
    private final WindowContext parent;
    private final UpdateSupport closeListeners = new UpdateSupport();
    private WindowContext dialog;
    private TitledView view;
    /**
     * Removes the size listener from the previously shown view; null until the first deferred show
     * block has run.
     */
    private Runnable removeSizeListener;
    /**
     * Empty until setPreferredSize, which sets both, so width and height are either both present
     * or both empty.
     */
    private Optional<Integer> preferredWidth = Optional.empty();
    private Optional<Integer> preferredheight = Optional.empty();

    public DefaultDialog(WindowContext parent)
    {
        this.parent = parent;
    }

    @Override
    public void setPreferredSize(int width, int height)
    {
        preferredWidth = Optional.of(width);
        preferredheight = Optional.of(height);
    }

    @Override
    public void show(TitledView view)
    {
        // Read on the caller's thread before the deferred block, and used only when no explicit
        // size is set.
        final Dimension preferredSize = view.getComponent().getPreferredSize();
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Stored inside the deferred block, so pack and refreshTitle do nothing until this
            // block has run.
            this.view = view;
            if (dialog == null) {
                dialog = parent.createWindow(Optional.of(view.getTitle()), true, true); 
                dialog.setComponent(view.getComponent());
                dialog.registerDefaultActions(Optional.empty(), Optional.of((Runnable) () -> closeListeners.stateUpdated()));
                dialog.visible().addListener((obs, oldValue, newValue) -> {
                    // Notify close listeners whenever the window gets hidden
                    if (!newValue) {
                        closeListeners.stateUpdated();
                    }
                });
            }
            else {
                dialog.setTitle(view.getTitle());
                dialog.setComponent(view.getComponent());
            }
            if (preferredWidth.isPresent()) {
                dialog.setWidth(preferredWidth.get());
            }
            if (preferredheight.isPresent()) {
                dialog.setHeight(preferredheight.get());
            }
            // Fallback example: a 400x300 component gives a window 400 plus the width inset wide
            // and 300 plus the height inset high.
            if (!preferredWidth.isPresent() && !preferredheight.isPresent()) {
                dialog.setWidth(preferredSize.getWidth() + WindowContext.getDefaultWindowWidthInsets());
                dialog.setHeight(preferredSize.getHeight() + WindowContext.getDefaultWindowHeightInsets());
            }
            dialog.limitToScreenSize();
            dialog.setLocationRelativeToParent();
            // Showing only when hidden lets a repeated show swap the title and content of an open
            // window in place.
            if (!dialog.visible().get()) {
                dialog.show(Optional.empty());
            }
            // Removing the old listener first stops size changes of a previously shown view from
            // resizing the window now showing another view.
            if (removeSizeListener != null) {
                removeSizeListener.run();
            }
            removeSizeListener = listen(view.preferredSize(), (obs, oldSize, newSize) -> {
                dialog.setWidth(newSize.getWidth() + WindowContext.getDefaultWindowWidthInsets());
                dialog.setHeight(newSize.getHeight() + WindowContext.getDefaultWindowHeightInsets());
                dialog.setLocationRelativeToParent();
            }); 
        });
    }

    /**
     * Adds the listener and returns a Runnable that removes that same listener from that same
     * value.
     */
    private static <T> Runnable listen(ObservableValue<T> value, ChangeListener<? super T> listener)
    {
        value.addListener(listener);
        return () -> value.removeListener(listener);
    }

    @Override
    public void hide()
    {
        dialog.hide();
    }

    @Override
    public boolean isVisible()
    {
        // False before the first show has created the window.
        return dialog != null && dialog.visible().get();
    }

    @Override
    public Disposable onClose(UpdateListener listener)
    {
        closeListeners.addUpdateListener(listener);
        // The returned Disposable removes this listener again.
        return () -> closeListeners.removeUpdateListener(listener);
    }

    @Override
    public void pack()
    {
        // Skipped while hidden or before a view is attached; otherwise the packed size is clamped
        // to the screen.
        if (!isVisible()) {
            return;
        }
        // Terminate if the childview has not been attached to this window
        if (view == null) {
            return;
        }
        dialog.pack();
        dialog.limitToScreenSize();
    }

    @Override
    public void refreshTitle()
    {
        if (view != null) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                dialog.setTitle(view.getTitle());
            });
        }
    }
}
