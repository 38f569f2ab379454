/*
 * Decides which user-defined areas count as selected. These are the areas behind capacity-related
 * point handles in the current handle selection. When none are selected, the single largest area
 * (by square metres) on the map from `activeMapSelection` is used instead. The two `Optional`
 * accessors build on `getSelectedAreasOrLargest`.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.survey.model.map.Map;
import com.sellenia.accesspoint.CapacityRelatedAreaService;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultUserDefinedAreaSelectionProvider implements UserDefinedAreaSelectionProvider {

    private final HandleSystem handleSystem;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final ActiveMapSelection activeMapSelection;

    public DefaultUserDefinedAreaSelectionProvider(HandleSystem handleSystem,
                                                   CapacityRelatedAreaService capacityRelatedAreaService,
                                                   ActiveMapSelection activeMapSelection) {
        this.handleSystem = handleSystem;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.activeMapSelection = activeMapSelection;
    }

    @Override
    public Set<UserDefinedArea> getSelectedAreasOrLargest() {
        // Handles of other kinds and capacity-related areas that are not `UserDefinedArea` are
        // dropped; several handles of one area collapse into one set entry.
        Set<UserDefinedArea> ret = handleSystem.getHandleSelection().handles()
                .filter(CapacityRelatedAreaPointHandle.class::isInstance)
                .map(CapacityRelatedAreaPointHandle.class::cast)
                .map(CapacityRelatedAreaPointHandle::getCapacityRelatedArea)
                .filter(UserDefinedArea.class::isInstance)
                .map(UserDefinedArea.class::cast)
                .collect(Collectors.toSet());
        // Fallback only when nothing is selected: with areas of 10 and 25 square metres the 25 one
        // is added; if the map has no areas the set stays empty.
        if (ret.isEmpty()) {
            capacityRelatedAreaService.listUserDefinedAreas(activeMapSelection.getSelectedObject())
                .stream()
                .max(Comparator.comparing(area -> area.getArea().areaInSquareMetres()))
                .ifPresent(area -> ret.add(area));
        }
        return ret;
    }

    @Override
    public Optional<UserDefinedArea> getFirstSelectedAreaOrLargest() {
        Set<UserDefinedArea> areas = getSelectedAreasOrLargest();
        // The set has no defined order, so with several selected areas the one returned is
        // whichever the iterator yields first.
        if (areas == null || !areas.iterator().hasNext()) {
            return Optional.empty();
        } else {
            return Optional.of(areas.iterator().next());
        }
    }

    @Override
    public Optional<UserDefinedArea> getCurrentlySelectedAreaOrLargest() {
        // Gives an area only when the result holds exactly one: one selected area, or the
        // largest-area fallback; two or more selected areas yield empty.
        if (getSelectedAreasOrLargest().size() == 1) {
            return Optional.of(getSelectedAreasOrLargest().iterator().next());
        } else {
            return Optional.empty();
        }
    }

}
