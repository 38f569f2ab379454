/*
 * Follows the handle selection to work out which user-defined areas are in use and publishes
 * changes. While a followed tool is active, each handle update recomputes the selected areas, or
 * every area on the active map when none is selected. If that set differs from the cached one, the
 * cache is updated and a flag telling whether the change looks map-driven is pushed. The service
 * also keeps an observable holding one selected area, or null. Query methods recompute from the
 * handles on every call.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.commons.event.PushUpdateSupport;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.event.ObservableReference;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaToolBarController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.inspection.MarkerTool;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.CapacityRelatedAreaService;
import com.google.common.collect.ImmutableSet;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DefaultUserDefinedAreaSelectionService implements UserDefinedAreaSelectionService {

    /**
     * Handle updates under any other tool are ignored and leave the cached selection and the
     * observable unchanged.
     */
    private static final Set<String> TOOLS_TO_FOLLOW = ImmutableSet.of(EditTool.TOOL_NAME,
            CapacityRelatedAreaToolBarController.CAPACITY_AREA_TOOL_NAME,
            CapacityRelatedAreaToolBarController.EXCLUSION_AREA_TOOL_NAME,
            MarkerTool.TOOL_NAME);

    private final PushUpdateSupport<Boolean> selectedAreasUpdateSupport = new PushUpdateSupport<>();

    private final HandleSystem handleSystem;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final ActiveMapSelection activeMapSelection;
    private final ObservableReference<UserDefinedArea> areaSelectionForRequirementType;
    private final Set<UserDefinedArea> currentAreaSelection;

    public DefaultUserDefinedAreaSelectionService(HandleSystem handleSystem,
                                                  CapacityRelatedAreaService capacityRelatedAreaService,
                                                  ActiveMapSelection activeMapSelection) {
        this.handleSystem = handleSystem;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.activeMapSelection = activeMapSelection;
        areaSelectionForRequirementType = new ObservableReference<>(null);
        currentAreaSelection = new HashSet<>();
        this.handleSystem.addUpdateListener(createHandleSelectionUpdateListener());
    }

    @Override
    public ObservableReference<UserDefinedArea> getSelectedAreaObservable() {
        return areaSelectionForRequirementType;
    }

    @Override
    public PushUpdateSupport<Boolean> getSelectedAreasUpdateSupport() {
        return selectedAreasUpdateSupport;
    }

    private UpdateListener createHandleSelectionUpdateListener() {
        return () -> {
            String tool = getActiveToolName();
            if (!TOOLS_TO_FOLLOW.contains(tool)) {
                return;
            }

            Set<UserDefinedArea> areaSelection = getSelectedAreasOrAll();
            if (!currentAreaSelection.equals(areaSelection)) {
                // Must run before the cache changes, since it compares the new set with the old
                // one.
                boolean areaSelectionChangedForMapUpdate = areaSelectionChangeCausedByMapUpdate(areaSelection);
                // addAll then retainAll make the cache equal to the new set in place: cached {A,B}
                // with new {B,C} gives {A,B,C}, then {B,C}.
                currentAreaSelection.addAll(areaSelection);
                currentAreaSelection.retainAll(areaSelection);
                selectedAreasUpdateSupport.updated(areaSelectionChangedForMapUpdate);
            }

            Set<UserDefinedArea> selectedAreas = getSelectedAreas();
            // With several areas selected, the pick is whichever the set iterates first, which has
            // no defined order.
            UserDefinedArea area = selectedAreas.iterator().hasNext() ? selectedAreas.iterator().next() : null;
            // Writes only when the pick differs from the stored value, counting null on either
            // side, so observers get no no-op updates.
            if (area == null && areaSelectionForRequirementType.getValue() != null ||
                    area != null && !area.equals(areaSelectionForRequirementType.getValue())) {
                areaSelectionForRequirementType.setValue(area);
            }
        };
    }

    private boolean areaSelectionChangeCausedByMapUpdate(Set<UserDefinedArea> areaSelection) {
        // An empty new or old selection counts as a map change, so the first followed update that
        // finds areas reports true.
        if (areaSelection.isEmpty()) {
            return true;
        }
        if (currentAreaSelection.isEmpty()) {
            return true;
        }

        // Counts distinct maps over both sets: old {A on map 1} and new {B on map 2} give 2, so
        // true; areas all on one map give 1, so false.
        long mapsInSelection = Stream.concat(areaSelection.stream(), currentAreaSelection.stream())
                .map(CapacityRelatedArea::getMap)
                .distinct()
                .count();
        return mapsInSelection > 1;
    }

    private String getActiveToolName() {
        try {
            // An uninitialised proxy or a null anywhere along the chain gives an empty name
            // instead of an exception.
            return ToolSystemProxy.getToolSystemProxy().getToolContext().getTool().getName();
        } catch (UninitialisedClassVariableException | NullPointerException e) {
            return "";
        }
    }

    public Set<UserDefinedArea> getSelectedAreas() {
        // Keeps only point handles of user-defined areas; collecting into a set merges several
        // handles of one area.
        return handleSystem.getHandleSelection().handles()
                .filter(CapacityRelatedAreaPointHandle.class::isInstance)
                .map(CapacityRelatedAreaPointHandle.class::cast)
                .map(CapacityRelatedAreaPointHandle::getCapacityRelatedArea)
                .filter(UserDefinedArea.class::isInstance)
                .map(UserDefinedArea.class::cast)
                .collect(Collectors.toSet());
    }

    @Override
    public Set<UserDefinedArea> getSelectedAreasOrLargest() {
        Set<UserDefinedArea> selectionSet = getSelectedAreas();
        // Falls back to the single largest area by areaInSquareMetres on the active map; a map
        // with no such areas leaves the set empty.
        if (selectionSet.isEmpty()) {
            capacityRelatedAreaService.listUserDefinedAreasOnMap((Map) activeMapSelection.getSelectedObject())
                    .stream()
                    .max(Comparator.comparing(b -> b.getArea().areaInSquareMetres()))
                    .ifPresent(selectionSet::add);
        }
        return selectionSet;
    }

    @Override
    public Set<UserDefinedArea> getSelectedAreasOrAll() {
        Set<UserDefinedArea> selectionSet = getSelectedAreas();
        // Empty only when nothing is selected and the active map has no user-defined areas.
        if (selectionSet.isEmpty()) {
            selectionSet.addAll(capacityRelatedAreaService.listUserDefinedAreasOnMap((Map) activeMapSelection.getSelectedObject())
            );
        }
        return selectionSet;
    }

    @Override
    public Optional<UserDefinedArea> getFirstSelectedAreaOrLargest() {
        Set<UserDefinedArea> selectedAreaSet = getSelectedAreasOrLargest();
        return selectedAreaSet.iterator().hasNext() ? Optional.of(selectedAreaSet.iterator().next()) : Optional.<UserDefinedArea>empty();
    }

    @Override
    public Optional<UserDefinedArea> getSingleCurrentlySelectedAreaOrLargest() {
        Set<UserDefinedArea> selectedAreaSet = getSelectedAreasOrLargest();
        // Empty when two or more areas are selected or when no fallback exists; otherwise it holds
        // the lone selection or the largest area.
        return selectedAreaSet.size() == 1 ? Optional.of(selectedAreaSet.iterator().next()) : Optional.<UserDefinedArea>empty();
    }
}
