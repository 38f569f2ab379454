/*
 * Adds access point entries to a right-click popup menu at a document point. The point becomes a
 * map position, and the radios found there among the filtered access points are sorted with
 * RadioComparator. The owner of the first radio is the clicked access point. The menu content then
 * comes from the shared actions manager.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioComparator;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.support.AccessPointEditor;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

public class EditAccessPointPopupMenu implements PointBasedPopupMenuContributor {

    private final AccessPointEditor accessPointService;
    private final MapPresentationModel mapPresentationModel;
    private final RadioFinder radioFinder;
    private final LayerController accessPointLayerController;
    
    public EditAccessPointPopupMenu(
            AccessPointEditor accessPointService, MapPresentationModel mapPresentationModel,
            LayerController accessPointLayerController, RadioFinder radioFinder) {
        this.accessPointService = accessPointService;
        this.mapPresentationModel = mapPresentationModel;
        this.accessPointLayerController = accessPointLayerController;
        this.radioFinder = radioFinder;
    }
    
    @Override
    public void contribute(JfxPopupMenuBuilder popupMenuBuilder, Point<Double> documentPoint) {
        // When the access point layer is hidden, the menu gets no access point entries at all.
        if (!accessPointLayerController.isLayerVisible()) {
            return;
        }
        Position documentPosition = mapPresentationModel.getMap().createPosition(documentPoint);
        // Empty when no radio lies at the position; no group is started in that case.
        Optional<AccessPoint> selectedAp = 
            radioFinder.find(documentPosition, accessPointService.getFilteredAccessPoints()).stream()
                    .sorted(new RadioComparator())
                    .map(Radio::getOwner)
                    .findFirst();

        if (selectedAp.isPresent()) {
            popupMenuBuilder.beginGroup();

            // Right-clicking an access point inside the current selection acts on the whole
            // selection. Right-clicking one outside it acts on that access point alone, so with A
            // and B selected, clicking C gives {C}.
            Set<AccessPoint> selectedApSet = accessPointService.getRadioGroup().getAccessPoints();
            if (!selectedApSet.contains(selectedAp.get())) {
                // If the right-clicked AP is not part of current selected APs,
                // select only it
                selectedApSet = Collections.singleton(selectedAp.get());
            }
            // The modifier-key flag is always false from this entry point.
            accessPointService.getActionsManager().addApRelatedContextMenuItems(
                    popupMenuBuilder.getMenuItemList(), popupMenuBuilder.getParent(), selectedApSet, false);
        }
    }

}
