/*
 * Gives tools default behaviour: a placeholder icon, the default cursor, the name as description,
 * an empty options component, no-op key and mouse handlers, and an active flag switched by
 * activate and deactivate. A mouse press first commits pending text-field edits. Tools can block
 * visualization updates through a control that starts as a null-object instance and can be
 * replaced. The block state is remembered so that unblocking only reaches the control after a
 * block.
 */
package com.sellenia.ui.tool;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.swing.EditorCommitUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;

public abstract class BaseTool implements Tool {

    /**
     * Shared sentinel that hasOptionsComponent compares against, so a subclass that returns any
     * other component from getOptionsComponent reports that it has options.
     */
    private final static JLabel EMPTY_LABEL = new JLabel();
    private boolean active;
    private VisualizationControl visualizationControl = NullVisualizationControl.INSTANCE;
    private boolean hasBlockedVisualizations;

    public void setVisualizationControl(VisualizationControl visualizationControl) {
        this.visualizationControl = visualizationControl;
    }

    /**
     * The field starts at the null-object instance, so this exception only fires if null was
     * passed to setVisualizationControl.
     */
    public VisualizationControl getVisualizationControl() {
        if (visualizationControl == null) {
            throw new IllegalStateException("visualization control not yet set, tool not added to plugin manager");
        }

        return visualizationControl;
    }

    @Override
    public Icon getIcon() {
        return IconManager.MISSING_ICON;
    }

    @Override
    public Cursor getCursor() {
        return Cursor.getDefaultCursor();
    }

    @Override
    public String getHTMLDescription() {
        return getName();
    }

    @Override
    public boolean hasOptionsComponent() {
        return !getOptionsComponent().equals(EMPTY_LABEL);
    }

    @Override
    public Component getOptionsComponent() {
        return EMPTY_LABEL;
    }

    protected final void setActive(boolean newActive) {
        if (active == newActive) {
            return;
        }
        this.active = newActive;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void activate() {
        setActive(true);
    }

    @Override
    public void deactivate() {
        setActive(false);
    }

    /**
     * Trace: false before any block returns without touching the control; true records the block
     * and forwards it; a later false forwards the unblock and clears the record.
     */
    protected void setShouldBlockVisualizationUpdates(boolean should) {
        if (!should && !hasBlockedVisualizations) {
            return;
        }

        hasBlockedVisualizations = should;
        visualizationControl.setShouldBlockVisualizationUpdates(should);
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        // Pending text-field edits are committed before the press is handled, so typed values take
        // effect first. Subclasses that override this should call super to keep that step.
        EditorCommitUtil.commitTextFieldEdits();
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseDragged(MouseEvent mouseEvent) {
    }

    @Override
    public void mouseMoved(MouseEvent mouseEvent) {
    }

    @Override
    public SelectToolAction createSelectAction(ToolContext toolContext) {
        return new SelectToolAction(toolContext, this);
    }

    @Override
    public Action getSideButtonAction() {
        // Null means the tool offers no side-button action.
        return null;
    }

}
