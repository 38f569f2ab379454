/*
 * Specializes the generic area tool for capacity-related areas by adding selection and filtering
 * rules to the inherited mouse and key handling. A right click selects the handle under the
 * cursor. A left press must pass the position filter and clears the handle selection before the
 * base class handles it. Delete or Backspace removes the selected handles after the base class has
 * handled the key.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.area.AreaTool;
import com.sellenia.sitesurvey.ui.area.AreaToolBehavior;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.event.MouseEvent;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.support.UndoManager;
import com.sellenia.support.ReportingHooks;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class CapacityRelatedAreaTool<A extends CapacityRelatedArea> extends AreaTool<A> {

    private final MapPresentationModel presentationModel;
    private final HandleSystem handleSystem;
    private final CapacityRelatedAreaMapPositionEventFilter mouseEventFilter;
    private final Optional<Node> optionsNode;

    public CapacityRelatedAreaTool(AreaToolBehavior<A> areaToolBehavior, LayerController layerController, String toolNameLocaleKey,
                                   String toolTipText, ThemeIcon themeIcon, ThemeIcon themeIconWhite, ThemeIcon cursor,
                                   Optional<Node> optionsNode, HandleSystem handleSystem, MapPresentationModel presentationModel,
                                   CapacityRelatedAreaMapPositionEventFilter mouseEventFilter, ReportingHooks analyticsService) {
        // Each tool gets its own new UndoManager; optionsNode is not passed to the base class but
        // kept here and returned by getCompactOptionsNode.
        super(areaToolBehavior, layerController, toolNameLocaleKey, toolTipText, themeIcon, themeIconWhite, cursor, Optional.empty(), analyticsService, new UndoManager());
        this.handleSystem = handleSystem;
        this.presentationModel = presentationModel;
        this.mouseEventFilter = mouseEventFilter;
        this.optionsNode = optionsNode;
    }

    @Override
    public Optional<Node> getCompactOptionsNode(SettingsPanelController panelController) {
        return this.optionsNode;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // A right click turns the screen point into a map Position and selects at it, then still
        // falls through to the base handler.
        if (event.isRightMouseButton()) {
            Position pos = this.positionFromEvent(event);
            this.handleSystem.selectByPosition(pos);
        } else {
            Point<Double> point = this.findClosestPointTo(event);
            // A rejected press is swallowed: the selection stays as it was and the base class
            // never sees the event.
            if (!this.mouseEventFilter.accepts(event, point)) {
                return;
            }

            this.handleSystem.getHandleSelection().clear();
        }

        super.mousePressed(event);
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        super.mouseReleased(event);
    }

    @Override
    public void keyReleased(KeyEvent event) {
        super.keyReleased(event);
        // Deletion runs only when every selected handle is a point handle, so a mixed selection is
        // left alone; allMatch is true for an empty stream, so delete is also called when nothing
        // is selected.
        if (event.getCode() == KeyCode.DELETE || event.getCode() == KeyCode.BACK_SPACE) {
            if (this.handleSystem.selectedHandles().allMatch(it -> {
                return it instanceof CapacityRelatedAreaPointHandle;
            })) {
                this.handleSystem.delete();
            }
        }

    }

    private Position positionFromEvent(MouseEvent event) {
        return this.createPosition(event.getPoint());
    }

    private Position createPosition(Point<Double> point) {
        return this.presentationModel.createPosition(point);
    }
}
