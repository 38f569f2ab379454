/*
 * Keeps the tree's selection and the access point editor's radio group consistent in both
 * directions. stateUpdated runs on radio group updates and after sorting, and it rebuilds the tree
 * selection from the radio group's access points. onChanged runs when the tree selection changes,
 * and it replaces the radio group with the radios of the selected access points. The isUpdating
 * flag blocks each path while the other runs, since each path's own changes would otherwise
 * trigger the other.
 */
package com.sellenia.sitesurvey.ui.accesspoint.aptree;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.support.AccessPointEditor;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.ListChangeListener;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AccessPointSelectionListener implements UpdateListener, ListChangeListener<TreeItem<AccessPointTreeItem>> {

    private static final Logger LOG = LoggerFactory.getLogger(AccessPointSelectionListener.class);

    private final AccessPointEditor accessPointService;
    private final MultipleSelectionModel<TreeItem<AccessPointTreeItem>> selectionModel;
    private final Map<AccessPoint, TreeItem<AccessPointTreeItem>> apNodeIndex;
    private final TreeView<AccessPointTreeItem> treeView;

    private boolean isUpdating = false;

    AccessPointSelectionListener(
        TreeView<AccessPointTreeItem> treeView,
        AccessPointEditor accessPointService,
        Map<AccessPoint, TreeItem<AccessPointTreeItem>> apNodeIndex) {

        this.accessPointService = accessPointService;
        this.selectionModel = treeView.getSelectionModel();
        this.apNodeIndex = apNodeIndex;
        this.treeView = treeView;
    }

    @Override
    public void stateUpdated() {
        if (!isUpdating) {
            isUpdating = true;

            selectionModel.clearSelection();
            Set<AccessPoint> accessPoints = accessPointService.getRadioGroup().getAccessPoints();
            // Only access points that have a node in the tree can be selected, so the rest are
            // dropped from the set.
            accessPoints.retainAll(apNodeIndex.keySet());

            // Collapsed parents are expanded first so that every remaining item has a row index.
            for (AccessPoint ap : accessPoints) {
                TreeItem<AccessPointTreeItem> item = apNodeIndex.get(ap);
                if (!item.getParent().isExpanded()) {
                    item.getParent().setExpanded(true);
                }
            }

            int[] indices = accessPoints.stream()
                .map(apNodeIndex::get)
                .mapToInt(treeView::getRow)
                .toArray();

            // With no matching access points the selection stays cleared.
            if (indices.length > 0) {
                selectionModel.selectIndices(indices[0], indices);
            }

            isUpdating = false;
        }
    }

    @Override
    public void onChanged(ListChangeListener.Change<? extends TreeItem<AccessPointTreeItem>> change) {
        if (!isUpdating) {
            isUpdating = true;
            // Uses the full selected list rather than the change's delta, so the radio group
            // always mirrors the whole current selection; deselecting everything passes an empty
            // list.
            setSelectedAccessPoints(change.getList());
            isUpdating = false;
        }
    }

    private void setSelectedAccessPoints(List<? extends TreeItem<AccessPointTreeItem>> sublist) {
        // Null entries and map rows are skipped. Collecting into a set drops duplicate access
        // points before their radios are flattened into one list.
        Set<AccessPoint> selectedAccessPoints = sublist.stream()
            .filter(item -> item != null && item.getValue().isAccessPoint())
            .map(item -> item.getValue().getAccessPoint())
            .collect(Collectors.toSet());
        accessPointService.replaceRadioGroup(selectedAccessPoints.stream()
            .flatMap(ap -> ap.getRadios().stream())
            .collect(Collectors.toList()));
    }
}
