/*
 * Lets the user select, move and delete map handles. A press selects through the HandleSystem at
 * the pressed map position: Shift adds, Control toggles, and otherwise the selection is replaced.
 * If that leaves nothing selected, the press starts a selection rectangle; otherwise it builds a
 * HandleDragging over the selected handles. Drags then stretch the rectangle or move the handles,
 * and the release either selects by rectangle or completes or resets the drag. Visualization
 * updates stay blocked from press to release.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.sitesurvey.ui.selection.PositionSelector;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.tool.BaseTool;

import java.awt.event.KeyEvent;

import javax.swing.Icon;

public class EditTool extends BaseTool {
    
    public static final String TOOL_NAME = Messages.getString("EditTool.ToolName"); //$NON-NLS-1$
    
    private final SelectionRectangleGraphicsMapper selectionRectangleGraphicsMapper;

    /**
     * Map position of the last press other than a middle-button one; it is null until the first
     * such press, which makes mouseReleased ignore a release with no press before it.
     */
    private Position mousePressedPosition;
    
    /**
     * Result of the last handled release: true after a finished rectangle or a valid or absent
     * drag, false after an invalid drag was reset; read through wasSuccesful.
     */
    private boolean wasSuccessful;
    private PopupMenu popupMenu;
    /**
     * Rebuilt on each press that leaves handles selected; a rectangle press leaves it as it was,
     * and mouseDragged and mouseReleased check isSelecting before touching it.
     */
    private HandleDragging handleDragging;
    private final MapPresentationModel mapPresentationModel;
    
    private final HandleSystem handleSystem;
    
    private final CommandExecutor commandExecutor;
    private final PositionSelector positionSelector;

    public EditTool(HandleSystem handleSystem, SelectionRectangleGraphicsMapper selectionRectangleGraphicsMapper, 
            PopupMenu popupMenu, MapPresentationModel mapPresentationModel, CommandExecutor commandExecutor, 
            PositionSelector positionSelector) {
        this.selectionRectangleGraphicsMapper = selectionRectangleGraphicsMapper;
        this.popupMenu = popupMenu;
        this.mapPresentationModel = mapPresentationModel;
        this.handleSystem = handleSystem;
        this.commandExecutor = commandExecutor;
        this.positionSelector = positionSelector;
    }

    @Override
    public String getName() {
        return TOOL_NAME;
    }
    
    @Override
    public String getHTMLDescription() {
        return Messages.getString("EditTool.Description"); //$NON-NLS-1$
    }

    @Override
    public Icon getIcon() {
        return IconManager.getIcon("edit_24x24px.gif"); //$NON-NLS-1$
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isMiddleMouseButton()) {
            return;
        }
        // A middle-button press returns before this line, so it never sets the block.
        setShouldBlockVisualizationUpdates(true);
        this.mousePressedPosition = positionFrom(e);
        if (e.isShiftDown()) {
            this.handleSystem.addToSelectionByPosition(this.mousePressedPosition);
        } else if (e.isControlDown()) {
            this.handleSystem.toggleSelectionByPosition(this.mousePressedPosition);
        } else {
            this.handleSystem.selectByPosition(this.mousePressedPosition);
        }
        // Checked after the selection call, so a press that selected no handle starts a rectangle,
        // while one that selected handles drags them from the press position using the map
        // transform.
        if (isSelecting()) {
            startSelectionRectangle(e.getPoint());
        } else {
            this.handleDragging = new HandleDragging(this.mousePressedPosition, this.handleSystem.selectedHandles(),
                    this.commandExecutor, this.mapPresentationModel.getTransform());
        }
        e.showPopupMenuIfIsPopupTrigger(this.popupMenu);
    }

    private boolean isSelecting() {
        return this.handleSystem.isSelectionEmpty();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (e.isMiddleMouseButton()) {
            return;
        }
        if (isSelecting()) {
            updateSelectionRectangle(e.getPoint());
        } else {
            // Only left-button drags move handles.
            if (e.isLeftMouseButton() && this.handleDragging != null) {
                this.handleDragging.dragTo(positionFrom(e));
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Placed before the early returns, so every release lifts the block set in mousePressed,
        // even when the rest is skipped.
        setShouldBlockVisualizationUpdates(false);
        if (this.mousePressedPosition == null) {
            return;
        }
        if (e.isMiddleMouseButton()) {
            return;
        }
        this.wasSuccessful = true;
        if (isSelecting()) {
            this.selectionRectangleGraphicsMapper.rectangleFinished();
            this.handleSystem.selectByRectangle(this.mousePressedPosition.getPoint(), positionFrom(e).getPoint());
        } else {
            if (this.handleDragging != null) {
                // An invalid drag is undone with reset and marks the release unsuccessful; a valid
                // one is committed with complete.
                if (!this.handleDragging.isValid()) {
                    this.handleDragging.reset();
                    this.wasSuccessful = false;
                } else {
                    this.handleDragging.complete();
                }
            }
        }
        e.showPopupMenuIfIsPopupTrigger(this.popupMenu);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.isMiddleMouseButton()) {
            return;
        }
        // A plain left click replaces the selection with the handle at the click, while Shift or
        // Control clicks keep the selection built in mousePressed.
        if (e.isLeftMouseButton() && !e.isControlDown() && !e.isShiftDown()) {
            this.handleSystem.getHandleSelection().clear();
            this.handleSystem.selectByPosition(positionFrom(e));
        }
        e.showPopupMenuIfIsPopupTrigger(this.popupMenu);
        // Every left click, with or without modifiers, also passes the clicked map position to the
        // PositionSelector.
        if (e.isLeftMouseButton()) {
            this.positionSelector.selectAt(positionFrom(e));
        }
    }
    
    @Override
    public void keyReleased(KeyEvent e) {
        super.keyReleased(e);
        // The superclass handling runs first; Delete or Backspace then calls delete on the
        // HandleSystem.
        if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyChar() == KeyEvent.VK_BACK_SPACE) {
            this.handleSystem.delete();
        }
    }

    private Position positionFrom(MouseEvent e) {
        return this.mapPresentationModel.createPosition(e.getPoint());
    }

    public boolean wasSuccesful() {
        return this.wasSuccessful;
    }
    
    private void startSelectionRectangle(Point<Double> point) {
        this.selectionRectangleGraphicsMapper.rectangleStarted(point.getX(), point.getY());
    }

    private void updateSelectionRectangle(Point<Double> point) {
        this.selectionRectangleGraphicsMapper.rectangleUpdated(point.getX(), point.getY());
    }
    
    @Override
    public void deactivate() {
        super.deactivate();
        // Clears the handle selection so no handles stay selected once the tool is switched away.
        this.handleSystem.getHandleSelection().clear();
    }
}
