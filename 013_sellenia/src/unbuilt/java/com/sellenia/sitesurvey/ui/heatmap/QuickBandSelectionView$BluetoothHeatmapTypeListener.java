package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * When the heatmap type changes to Bluetooth, this disables the band buttons and moves FIVE to
 * TWO. BOTH is left as is. When the type leaves Bluetooth, the buttons are re-enabled and FIVE is
 * restored only if this listener replaced it.
 */
class QuickBandSelectionView$BluetoothHeatmapTypeListener implements UpdateListener {

    private final HeatmapSystem heatmapSystem;
    private final ObservableList<Node> nodes;
    private final QuickBandSelectionModel model;
    private boolean wasFive = false;
    private boolean wasBluetooth = false;

    QuickBandSelectionView$BluetoothHeatmapTypeListener(final HeatmapSystem heatmapSystem, final QuickBandSelectionModel model,
            final ObservableList<Node> nodes) {
        this.heatmapSystem = heatmapSystem;
        this.model = model;
        this.nodes = nodes;
    }

    @Override
    public void stateUpdated() {
        if (isBluetoothHeatmapSelected()) {
            final ObjectProperty<QuickBandSelectionModel$BandSelected> property = getBandProperty();
            if (property.get().equals(QuickBandSelectionModel$BandSelected.FIVE)) {
                property.set(QuickBandSelectionModel$BandSelected.TWO);
                // Remembers the forced change so it can be undone later.
                wasFive = true;
            }
            setNodesStateToDisabled(true);
            wasBluetooth = true;
        } else {
            setNodesStateToDisabled(false);
            // wasBluetooth prevents a restore when switching between two non-Bluetooth types.
            if (wasBluetooth && wasFive) {
                getBandProperty().set(QuickBandSelectionModel$BandSelected.FIVE);
                wasFive = false;
            }
            wasBluetooth = false;
        }
    }

    private void setNodesStateToDisabled(final boolean disabled) {
        for (Node button : getNodes()) {
            button.setDisable(disabled);
        }
    }

    private ObjectProperty<QuickBandSelectionModel$BandSelected> getBandProperty() {
        return model.bandSelectionProperty();
    }

    private boolean isBluetoothHeatmapSelected() {
        return QuickBandSelectionView.isBluetoothHeatmap(heatmapSystem.getTypeSelection().getSelectedObject());
    }

    private ObservableList<Node> getNodes() {
        return nodes;
    }

}
