/*
 * Builds a three-button segmented control (2.4, 5, dual) that shows and edits the band held in
 * QuickBandSelectionModel. User clicks travel from the toggle group to the model on the AWT
 * thread. Model changes travel back to the toggle group on the JavaFX thread through
 * synchModelToComponent. The shared updatingCtr counter marks an update in flight, so each
 * direction ignores the echo of the other. A nested listener on the heatmap type selection
 * disables the buttons while a Bluetooth heatmap is shown, moving the band from 5 to 2.4 and
 * restoring it afterwards.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.BluetoothCoverageHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.BluetoothSignalStrengthHeatmapType;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import com.sellenia.commons.event.UpdateListener;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class QuickBandSelectionView {

    /**
     * Count of updates in flight in either direction; nonzero means a listener should treat a
     * change as an echo and skip it. It is an AtomicInteger because both the AWT and JavaFX
     * threads change and read it.
     */
    private final AtomicInteger updatingCtr = new AtomicInteger(0);

    private final HBox comp;
    private final QuickBandSelectionModel model;
    private final ToggleGroup group;
    private final ToggleButton twoGigBand;
    private final ToggleButton fiveGigBand;
    private final ToggleButton bothBands;

    private final HeatmapSystem heatmapSystem;

    public QuickBandSelectionView(QuickBandSelectionModel model, HeatmapSystem heatmapSystem) {
        super();
        this.model = model;
        this.heatmapSystem = heatmapSystem;
        // One tooltip instance is shared by all three buttons.
        Tooltip tooltip = ToolTipUtil.createHtmlTooltipJfx(Messages.getString("QuickbandSelectionView.TooltipText"), Optional.empty());
        this.group = new ToggleGroup();
        this.twoGigBand = createRadioButton("2.4", tooltip);
        // The corner radii round only the outer left corners of the first button, no corners of
        // the middle one and the outer right corners of the last, so the three read as one
        // segmented control.
        this.twoGigBand.setStyle("-fx-background-radius: 3 0 0 3;");
        this.fiveGigBand = createRadioButton("5", tooltip);
        this.fiveGigBand.setStyle("-fx-background-radius: 0 0 0 0;");
        // The middle button swaps the heatmap-toggle-button class that createRadioButton added for
        // a middle-button variant.
        this.fiveGigBand.getStyleClass().remove("heatmap-toggle-button");
        this.fiveGigBand.getStyleClass().add("heatmap-toggle-middle-button");
        this.bothBands = createRadioButton(Messages.getString("QuickBandSelectionView.Dual"), tooltip);
        this.bothBands.setStyle("-fx-background-radius: 0 3 3 0;");

        this.comp = new HBox();
        comp.setAlignment(Pos.CENTER);
        comp.getChildren().addAll(twoGigBand, fiveGigBand, bothBands);

        // The listener gets the HBox children list, so enabling or disabling acts on exactly these
        // three buttons.
        heatmapSystem.getTypeSelection().addSelectionUpdateListener(new BluetoothHeatmapTypeListener(heatmapSystem, model, comp.getChildren()));

        group.selectedToggleProperty().addListener((ChangeListener<Toggle>) (observable, oldToggle, newToggle) -> {
            // A nonzero counter means this selection change came from synchModelToComponent, so
            // writing it back to the model is skipped.
            if (updatingCtr.get() != 0) {
                return;
            }
            // The counter stays above zero until the model write on the AWT thread finishes,
            // including when that write throws.
            updatingCtr.incrementAndGet();
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                try {
                    // Maps the pressed button to its band; any other toggle value, the dual button
                    // included, becomes BOTH.
                    if (newToggle == twoGigBand) {
                        model.bandSelectionProperty().set(QuickBandSelectionModel.BandSelected.TWO);
                    } else if (newToggle == fiveGigBand) {
                        model.bandSelectionProperty().set(QuickBandSelectionModel.BandSelected.FIVE);
                    } else {
                        model.bandSelectionProperty().set(QuickBandSelectionModel.BandSelected.BOTH);
                    }
                } finally {
                    updatingCtr.decrementAndGet();
                }

            });

        });

        // Every model change, whether from this view or from elsewhere, is pushed back to the
        // buttons.
        final ChangeListener<QuickBandSelectionModel.BandSelected> listener = (observable, oldValue, newValue) -> synchModelToComponent();
        model.bandSelectionProperty().addListener(listener);
        // Initial sync, so the buttons start out showing the model's current band.
        SwingUtilitiesSellenia.runInAwtThread(() -> synchModelToComponent());
    }

    private RadioButton createRadioButton(String text, Tooltip tooltip) {

        final RadioButton button = new RadioButton(text);
        // Replacing the radio-button style class with toggle-button gives a toggle look while
        // keeping RadioButton behaviour, where clicking an already selected button does not
        // deselect it.
        button.getStyleClass().remove("radio-button");
        button.getStyleClass().addAll("toggle-button", "heatmap-toggle-button");
        button.setToggleGroup(group);
        button.setTooltip(tooltip);
        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the button never shrinks below
        // its preferred width and its label is not cut off.
        button.setMinWidth(Double.NEGATIVE_INFINITY);
        return button;
    }

    private void synchModelToComponent() {
        // The counter is raised before the JavaFX work is queued and lowered only when that work
        // finishes, so the group listener ignores the selectToggle call made here.
        updatingCtr.incrementAndGet();
        // The band is read now, on the calling thread, and the captured value is applied later on
        // the JavaFX thread.
        final QuickBandSelectionModel.BandSelected selected = model.bandSelectionProperty().get();
        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                if (selected.equals(QuickBandSelectionModel.BandSelected.TWO)) {
                    group.selectToggle(twoGigBand);
                } else if (selected.equals(QuickBandSelectionModel.BandSelected.FIVE)) {
                    group.selectToggle(fiveGigBand);
                } else if (selected.equals(QuickBandSelectionModel.BandSelected.BOTH)) {
                    group.selectToggle(bothBands);
                }
            } finally {
                updatingCtr.decrementAndGet();
            }
        });
    }

    /**
     * Cycles the band TWO → FIVE → BOTH → TWO; for example, FIVE becomes BOTH. It does nothing
     * while an update is in flight or while a Bluetooth heatmap is selected.
     */
    public synchronized void toggleBands() {
        QuickBandSelectionModel.BandSelected selected = model.bandSelectionProperty().get();
        if (updatingCtr.get() != 0) {
            return;
        }
        if (isBluetoothHeatmapSelected()) {
            return;
        }
        // Marks the write as in flight, so a group change or another toggleBands call during the
        // write is skipped.
        updatingCtr.incrementAndGet();
        try {
            if (selected.equals(QuickBandSelectionModel.BandSelected.TWO)) {
                model.bandSelectionProperty().set(QuickBandSelectionModel.BandSelected.FIVE);
            } else if (selected.equals(QuickBandSelectionModel.BandSelected.FIVE)) {
                model.bandSelectionProperty().set(QuickBandSelectionModel.BandSelected.BOTH);
            } else if (selected.equals(QuickBandSelectionModel.BandSelected.BOTH)) {
                model.bandSelectionProperty().set(QuickBandSelectionModel.BandSelected.TWO);
            }
        } finally {
            updatingCtr.decrementAndGet();
        }

    }

    private boolean isBluetoothHeatmapSelected() {
        return isBluetoothHeatmap(heatmapSystem.getTypeSelection().getSelectedObject());
    }

    public Region getComponent() {
        return comp;
    }

    /**
     * Only the two Bluetooth heatmap types count. A null type gives false because instanceof fails
     * on null.
     */
    static boolean isBluetoothHeatmap(final HeatmapType type) {
        return type instanceof BluetoothCoverageHeatmapType || type instanceof BluetoothSignalStrengthHeatmapType;
    }

    /**
     * For a Bluetooth heatmap, moves the band off FIVE, remembers that it did so, and disables the
     * buttons. For any other type, re-enables them and restores FIVE if it had been moved.
     */
    static class BluetoothHeatmapTypeListener implements UpdateListener {

        private final HeatmapSystem heatmapSystem;
        private final ObservableList<Node> nodes;
        private final QuickBandSelectionModel model;
        /**
         * wasFive records that FIVE was replaced by TWO on entering Bluetooth. wasBluetooth
         * records that the last type seen was Bluetooth, so FIVE is restored only on the switch
         * away.
         */
        private boolean wasFive = false;
        private boolean wasBluetooth = false;

        BluetoothHeatmapTypeListener(final HeatmapSystem heatmapSystem, final QuickBandSelectionModel model,
                final ObservableList<Node> nodes) {
            this.heatmapSystem = heatmapSystem;
            this.model = model;
            this.nodes = nodes;
        }

        @Override
        public void stateUpdated() {
            if (isBluetoothHeatmapSelected()) {
                final ObjectProperty<QuickBandSelectionModel.BandSelected> property = getBandProperty();
                if (property.get().equals(QuickBandSelectionModel.BandSelected.FIVE)) {
                    // Writing the property fires the view's model listener, so the buttons show
                    // 2.4 as well.
                    property.set(QuickBandSelectionModel.BandSelected.TWO);
                    wasFive = true;
                }
                setNodesStateToDisabled(true);
                wasBluetooth = true;
            } else {
                setNodesStateToDisabled(false);
                // Example: with FIVE selected, picking a Bluetooth heatmap sets TWO and wasFive.
                // Picking a non-Bluetooth heatmap next finds both flags true, sets FIVE again and
                // clears both flags.
                if (wasBluetooth && wasFive) {
                    getBandProperty().set(QuickBandSelectionModel.BandSelected.FIVE);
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

        private ObjectProperty<QuickBandSelectionModel.BandSelected> getBandProperty() {
            return model.bandSelectionProperty();
        }

        private boolean isBluetoothHeatmapSelected() {
            return QuickBandSelectionView.isBluetoothHeatmap(heatmapSystem.getTypeSelection().getSelectedObject());
        }

        private ObservableList<Node> getNodes() {
            return nodes;
        }

    }
}
