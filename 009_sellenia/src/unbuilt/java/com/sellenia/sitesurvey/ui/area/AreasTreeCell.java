/*
 * Renders the area rows of the areas tree. Each cell reuses one box per area kind, and a row is
 * marked selected when any selected handle is a point handle of its area. updateItem picks the
 * user-defined or exclusion box from the area's type. The click consumer is passed through to the
 * boxes so clicks reach the list view's handler. Rows without an area are left to the superclass's
 * updateItem.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.lists.ListTreeCell;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.LengthUnitSetting;

import java.util.function.BiConsumer;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;

public class AreasTreeCell extends ListTreeCell<AreasTreeItem> {

    private final LengthUnitSetting lengthUnitSelection;
    private final MapModel mapModel;
    private final BiConsumer<MouseEvent, CapacityRelatedAreasBox> areaBoxClickConsumer;
    private final CapacityRelatedAreaService areaService;
    private final HandleSystem handleSystem;

    /**
     * Each box is created lazily on first use and then reused, because cells are recycled across
     * rows.
     */
    private ExclusionAreasBox exclusionAreasBox;
    private UserDefinedAreasBox userDefinedAreasBox;

    public AreasTreeCell(
            HandleSystem handleSystem,
            CapacityRelatedAreaService areaService,
            MapModel mapModel,
            LengthUnitSetting lengthUnitSelection,
            BiConsumer<MouseEvent, CapacityRelatedAreasBox> areaBoxClickConsumer) {

        super();

        this.areaService = areaService;
        this.handleSystem = handleSystem;
        this.mapModel = mapModel;
        this.lengthUnitSelection = lengthUnitSelection;
        this.areaBoxClickConsumer = areaBoxClickConsumer;
    }

    @Override
    protected void updateItem(AreasTreeItem item, boolean empty) {
        super.updateItem(item, empty);

        if (!empty && item != null) {
            if (item.isArea()) {
                // Any area that does not report itself as user-defined is cast to ExclusionArea.
                if (item.getArea().isUserDefinedArea()) {
                    setGraphic(createUserDefinedAreaNode((UserDefinedArea)item.getArea()));
                } else {
                    setGraphic(createExclusionAreaNode((ExclusionArea)item.getArea()));
                }
            }
        }
    }

    private Node createExclusionAreaNode(ExclusionArea exclusionArea) {

        if (exclusionAreasBox == null) {
            exclusionAreasBox = new ExclusionAreasBox(areaService, mapModel, lengthUnitSelection, areaBoxClickConsumer);
        }
        // The selected state comes from the handle system, not from the tree's selection model.
        exclusionAreasBox.updateItem(exclusionArea, isAreaSelected(exclusionArea));

        return exclusionAreasBox;
    }

    private Node createUserDefinedAreaNode(UserDefinedArea area) {

        if (userDefinedAreasBox == null) {
            userDefinedAreasBox = new UserDefinedAreasBox(areaService, mapModel, lengthUnitSelection, areaBoxClickConsumer);
        }

        userDefinedAreasBox.updateItem(area, isAreaSelected(area));

        return userDefinedAreasBox;
    }

    /**
     * Scans all selected handles on each render and is true if any point handle belongs to the
     * area.
     */
    private boolean isAreaSelected(CapacityRelatedArea area) {
        return handleSystem.selectedHandles()
                .filter(handle -> handle instanceof CapacityRelatedAreaPointHandle)
                .anyMatch(handle -> ((CapacityRelatedAreaPointHandle)handle).getCapacityRelatedArea().equals(area));
    }

    @Override
    public Node getRootNode() {
        return new Label(AreasListView.AREAS_TEXT);
    }
}
