/*
 * Keeps an observable set of selected areas in step with both the handle system and the tree
 * selection. Handle updates are reduced to the areas of the selected area point handles and copied
 * into the set. Tree selection changes clear the handle selection, select every point handle of
 * each chosen area, and then refresh the set. Two flags stop the two directions from feeding back
 * into each other.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.handle.HandleSystemProxy;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.control.TreeItem;

public class AreasSelection implements ListChangeListener<TreeItem<AreasTreeItem>> {

    private final HandleSystem handleSystem;
    private final ObservableSet<CapacityRelatedArea> selectedAreas = FXCollections.observableSet();
    // Guards against feedback between the handle selection and the tree selection
    private boolean isUpdating;
    // Set while a tree selection change refreshes selectedAreas, so the refresh does not rebuild
    // the tree selection that is being reported.
    private boolean isTreeChanging;

    public AreasSelection(HandleSystemProxy handleSystem) {
        this.handleSystem = handleSystem;
        this.handleSystem.addUpdateListener(this::updateSelectedAreas);
    }

    /**
     * Rebuilds the set from the selected point handles. The rebuild is skipped while isUpdating is
     * set, for example while onChanged is pushing tree changes into the handle selection.
     */
    private void updateSelectedAreas() {
        if (!isUpdating) {
            isUpdating = true;
            updateSelectedAreas(
                    handleSystem.selectedHandles()
                            .filter(handle -> handle instanceof CapacityRelatedAreaPointHandle)
                            .map(handle -> ((CapacityRelatedAreaPointHandle)handle).getCapacityRelatedArea())
                            .collect(Collectors.toSet()));
            isUpdating = false;
        }
    }


    public void updateSelectedAreas(Set<CapacityRelatedArea> areas) {
        // Clearing and then adding fires removal and addition events even when the set ends up
        // unchanged, so listeners may run several times per update.
        selectedAreas.clear();
        selectedAreas.addAll(areas);
    }

    public void addListener(SetChangeListener<CapacityRelatedArea> listener) {
        // The wrapper suppresses the caller's listener while a tree change is refreshing the set,
        // so the tree is not rebuilt during its own change.
        selectedAreas.addListener((SetChangeListener<CapacityRelatedArea>) change -> {
            if (!isTreeChanging) {
                listener.onChanged(change);
            }
        });
    }

    public ObservableSet<CapacityRelatedArea> getAreas() {
        return selectedAreas;
    }

    public boolean isSelected(CapacityRelatedArea area) {
        return selectedAreas.contains(area);
    }

    /**
     * Selects every point handle that belongs to the area. An area with no handles passes an empty
     * iterator.
     */
    public void select(CapacityRelatedArea area) {
        List<CapacityRelatedAreaPointHandle> handles = getAreaHandles(area);
        handleSystem.getHandleSelection().select(handles.iterator());
    }

    private List<CapacityRelatedAreaPointHandle> getAreaHandles(CapacityRelatedArea area) {
        return handleSystem.allHandles(handle -> handle instanceof CapacityRelatedAreaPointHandle)
                .map(handle -> ((CapacityRelatedAreaPointHandle)handle))
                .filter(handle -> handle.getCapacityRelatedArea().equals(area))
                .toList();
    }

    public void clearSelection() {
        handleSystem.getHandleSelection().clear();
    }

    @Override
    public void onChanged(Change<? extends TreeItem<AreasTreeItem>> change) {
        // The order here matters. isUpdating is set while the handles are replaced, so the handle
        // update listener ignores the change. It is then cleared so that updateSelectedAreas
        // actually runs, with isTreeChanging set so that the set listeners do not rebuild the
        // tree.
        if(!isUpdating) {
            isUpdating = true;

            handleSystem.getHandleSelection().clear();

            // Uses the whole current selected list, not just the change delta, so the handle
            // selection always matches the full tree selection.
            var updatedHandles = change.getList().stream()
                    .filter(item -> item != null && item.getValue().isArea())
                    .map(item -> item.getValue().getArea())
                    .flatMap(area -> getAreaHandles(area).stream())
                    .toList();

            handleSystem.getHandleSelection().select(updatedHandles.iterator());

            isUpdating = false;
            isTreeChanging = true;
            updateSelectedAreas();
            isTreeChanging = false;
        }
    }
}
