package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.command.Command;

/**
 * An editable position on the map. It is used with {@link EditTool}.
 *
 */
public interface Handle extends Positional {
    /**
     * Paired with decrementBatchChange below; the counting itself is left to implementations.
     */
    public void incrementBatchChange();

    public void decrementBatchChange();
    
    /**
     * Callers should check this before relying on the position inherited from Positional.
     */
    public boolean hasValidPosition();

    /**
     * Should the handle be allowed to be deleted.
     */
    boolean canDelete();
    
    /**
     * 
     * @return The command to delete.
     */
    Command delete();

    /**
     * Use this to record the drag start point.
     */
    void startDragging();

    /**
     * The handle should be dragged to the given point.
     */
    void moveTo(Point<Double> realsPoint);

    /**
     * Signal that dragging has completed.
     */
    public void completeDragging();

    /**
     * Should this handle be allowed to be the only item selected.
     */
    boolean isSolo();

    /**
     * If a dragged handle could automatically snap to positions under it.
     */
    boolean isSnappable();

    /**
     * The pixel threshold at which dragging should start.
     */
    double getDragThreshold();

    /**
     * Should it be possible to move handle by dragging
     */
    boolean isMovable();

    /**
     * Lets a visitor inspect the item behind this handle. Does nothing by default.
     */
    default void accept(HandlePointeeVisitor visitor) {};

    /**
     * Called when the handle's item is clicked.
     */
    void itemClicked();

}
