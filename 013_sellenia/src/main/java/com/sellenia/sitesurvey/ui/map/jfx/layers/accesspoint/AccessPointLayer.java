/*
 * Concrete access point layer that creates one AccessPointNode per data item, each given the
 * shared size property and indicator scale. It registers a repository listener that receives this
 * layer and the selected-radio set. It mirrors set changes onto AccessPointData: adding a radio
 * marks its owner AP as selected and removing one unmarks it. The affected AP's node is
 * revalidated only when its map is a real map and is the one currently shown.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.NullID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.Collections;
import java.util.Optional;

import javafx.collections.SetChangeListener.Change;

public class AccessPointLayer extends AbstractAccessPointLayer {

    /**
     * Optional number-label layer passed through to every created node.
     */
    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;

    public AccessPointLayer(final MapModel mapModel, final Optional<Runnable> exceptionHandler,
            final AccessPointRepository accessPointRepository, final RadioGroup selectedRadioGroup,
            final boolean showMyApCheckbox, final boolean showBluetoothApCheckbox, final Optional<Double> forReport,
            final Optional<ObjectNumberLabelLayer<ID>> numberLayer) {
        super(mapModel, exceptionHandler, Optional.of(selectedRadioGroup), forReport);
        this.numberLayer = numberLayer;

        accessPointRepository.addListener(new AccessPointRepositoryListener((EntityRepository) accessPointRepository,
                mapModel, showMyApCheckbox, showBluetoothApCheckbox, this, Optional.of(selectedRadiosSet)));

        // Both the added and the removed branch are checked for each change, independently of each
        // other.
        selectedRadiosSet.addListener((Change<? extends Radio> change) -> {
            if (change.wasAdded()) {
                final Radio addedRadio = change.getElementAdded();

                // Looks up the owner's floor first, then the AP within it; an unknown floor gives
                // an empty map and so a null result.
                final ID mapId = addedRadio.getOwner().getPosition().getMap().getId();
                final AccessPointData accessPointData = accessPointDatasByMapId
                        .getOrDefault(mapId, Collections.emptyMap()).get(addedRadio.getOwner().getId());
                if (accessPointData != null) {
                    updateSelection(accessPointData, true);
                    // Only the current, non-null map is redrawn now; for other maps only the flag
                    // changes.
                    if (!NullID.INSTANCE.equals(mapId) && getMapModel().getMapId().equals(mapId)) {
                        AccessPointLayer.this.revalidateObjects(Collections.singleton(accessPointData),
                                Collections.emptySet());
                    }
                }
            }
            // An owner is required because the AP lookup needs the owner's ID.
            if (change.wasRemoved() && change.getElementRemoved().getOwner() != null) {
                final Radio removedRadio = change.getElementRemoved();

                final ID mapId = removedRadio.getPosition().getMap().getId();
                final AccessPointData accessPointData = accessPointDatasByMapId
                        .getOrDefault(mapId, Collections.emptyMap()).get(removedRadio.getOwner().getId());
                if (accessPointData != null) {
                    // The AP's flag is cleared as soon as any one of its radios leaves the set.
                    updateSelection(accessPointData, false);
                    if (!NullID.INSTANCE.equals(mapId) && getMapModel().getMapId().equals(mapId)) {
                        AccessPointLayer.this.revalidateObjects(Collections.singleton(accessPointData),
                                Collections.emptySet());
                    }
                }
            }
        });

    }

    private void updateSelection(final AccessPointData accessPointData, final boolean select) {
        accessPointData.setSelected(select);
    }

    /**
     * Passes the same apSizeProperty and numberIndicatorScale objects to every node, so all nodes
     * share one set of size sources.
     */
    @Override
    protected AccessPointNode createObjectNode(final AccessPointData objectData) {
        return new AccessPointNode(objectData, apSizeProperty, numberIndicatorScale, numberLayer);
    }

}
