/*
 * Shows the band choice as a row of four radio buttons (2.4, 5, 6 and All), bound both ways to the
 * model's property. A click sets the property, first warning when the project has radios on a band
 * the selected adapter cannot measure. Any property change is mirrored back onto the toggle group
 * on the JavaFX thread. While either direction is in progress, updatingCtr stays above zero, so
 * the echo from the other direction is ignored. toggleBands and selectNextBand step the choice
 * round the buttons, skipping disabled ones.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionModel.BandSelected;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class QuickBandSelectionView {

    /**
     * A count rather than a flag, because a click and the echo it triggers overlap. The click
     * holds one, and synchModelToComponent adds another until its JavaFX task has run.
     */
    private final AtomicInteger updatingCtr = new AtomicInteger(0);
    private final HBox comp;
    private final QuickBandSelectionModel model;
    private final HeatmapSystem heatmapSystem;
    private final AccessPointEditor accessPointService;
    private final ToggleGroup group;
    /**
     * Insertion order TWO, FIVE, SIX, ALL is the order selectNextBand cycles through.
     */
    private final Map<BandSelected, ToggleButton> bandToggleMap = new LinkedHashMap<>();
    private final List<ToggleButton> sortedButtonList = new ArrayList<>();

    public QuickBandSelectionView(
            QuickBandSelectionModel model,
            HeatmapSystem heatmapSystem,
            WorkspaceModel workspaceModel,
            AccessPointEditor accessPointService) {

        this.model = model;
        this.heatmapSystem = heatmapSystem;
        this.accessPointService = accessPointService;

        Tooltip twoTooltip = ToolTipUtil.createHtmlTooltipJfx(Messages.getString("QuickbandSelectionView.TooltipText"), Optional.empty());

        group = new ToggleGroup();

        createRadioButton(BandSelected.TWO, "2.4", twoTooltip);
        createRadioButton(BandSelected.FIVE, "5",   twoTooltip);
        createRadioButton(BandSelected.SIX, "6",    twoTooltip);
        createRadioButton(BandSelected.ALL, Messages.getString("QuickBandSelectionView.All"), twoTooltip);

        comp = new HBox();
        comp.setAlignment(Pos.CENTER);
        comp.getChildren().addAll(sortedButtonList);

        // Receives the heatmap type selection, the band property, the workspace model and each
        // button's disable property keyed by band. selectNextBand reads the disabled state from
        // those same properties.
        new QuickBandSelectionControlState(
                heatmapSystem.getTypeSelection(), 
                model.bandSelectionProperty(),
                workspaceModel, 
                bandToggleMap.entrySet().stream().collect(
                        Collectors.toMap(
                                (e) -> e.getKey(), 
                                (e) -> e.getValue().disableProperty())));

        // Ignores selections made while the counter is non-zero, which covers the toggle set by
        // synchModelToComponent.
        group.selectedToggleProperty().addListener((e, o, n) -> {
            Toggle toggle = n;
            if (updatingCtr.get()!= 0) {
                return;
            }

            updatingCtr.incrementAndGet();

            for (Map.Entry<BandSelected, ToggleButton> entry : bandToggleMap.entrySet()) {
                if (toggle == entry.getValue()) {
                    FrequencyBand selectedBand = entry.getKey().getFrequencyBand();
                    if (!hasAdapterWithSupportedBand(selectedBand) && hasRadiosInProject(selectedBand)) {
                        showOffsetWarning();
                    }

                    try {
                        // Visualization updates stay blocked while setting the property runs all
                        // its listeners. The counter is released in finally even if a listener
                        // throws.
                        heatmapSystem.getVisualizationState().setShouldBlockVisualizationUpdates(true);
                        model.bandSelectionProperty().set(entry.getKey());
                        heatmapSystem.getVisualizationState().setShouldBlockVisualizationUpdates(false);
                    } finally {
                        updatingCtr.decrementAndGet();
                    }

                    break;
                }
            }
        });

        // Every property change, including those caused by the model's settings and measurement
        // listeners, is pushed back to the buttons.
        ChangeListener<BandSelected> listener = (e, o, n) -> {
            synchModelToComponent();
        };
        model.bandSelectionProperty().addListener(listener);

        // The initial sync is handed to the AWT-thread helper; synchModelToComponent then defers
        // the toggle change to the JavaFX thread.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            synchModelToComponent();
        });
    }

    /**
     * Casts the adapter selection's object to WlanAdapter and matches its bands by identity.
     */
    private boolean hasAdapterWithSupportedBand(FrequencyBand selectedBand) {
        WlanAdapter adapterInUse = (WlanAdapter) heatmapSystem.getVisualizationOptionsModel()
                .getAdapterSelectionModel().getAdapterSelection().getSelectedObject();

        return adapterInUse.getAdapterBands()
                .stream()
                .anyMatch(band -> band == selectedBand);
    }

    private boolean hasRadiosInProject(FrequencyBand selectedBand) {
        List<WifiRadio> radiosWithSelectedBand = accessPointService.getAllWifiRadios()
                .stream()
                .filter(radio -> radio.getFrequencyBand() == selectedBand)
                .collect(Collectors.toList());

        return !radiosWithSelectedBand.isEmpty();
    }

    private void showOffsetWarning() {
        Alert alert = AlertUtil.createAlert(
                AlertType.WARNING, 
                Optional.empty(), 
                Messages.getString("QuickbandSelectionView.PopupWarningText"), 
                ButtonType.OK);

        alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);

        WindowContext.getWindowParentForNode(comp).showAlert(alert);
    }

    private RadioButton createRadioButton(BandSelected bandSelection, String text,  Tooltip twoTooltip) {
        RadioButton radioButton = new RadioButton(text);
        JavaFXStyle.replaceWithStyleClass(radioButton.getStyleClass(), "button-borderless", "radio-button");
        radioButton.getStyleClass().add("button-toolbar-padding");
        radioButton.setToggleGroup(group);
        radioButton.setTooltip(twoTooltip);
        radioButton.setMinWidth(Region.USE_PREF_SIZE);
        bandToggleMap.put(bandSelection, radioButton);
        sortedButtonList.add(radioButton);

        return radioButton;
    }

    /**
     * Increments before posting and decrements only after the toggle is selected on the JavaFX
     * thread, so the group listener sees a non-zero counter for the whole round trip. The band is
     * read now, not when the task runs.
     */
    private void synchModelToComponent() {
        updatingCtr.incrementAndGet();

        BandSelected bandSelected = model.bandSelectionProperty().get();

        JavaFXUtil.runLaterInJfxThread(() -> {
            try {
                group.selectToggle(bandToggleMap.get(bandSelected));
            } finally {
                updatingCtr.decrementAndGet();
            }
        });
    }

    /**
     * Does nothing while an update is in progress or a Bluetooth heatmap is shown; otherwise it
     * steps forward one band. Calls on one instance run one at a time.
     */
    public synchronized void toggleBands() {

        BandSelected currentValue = model.bandSelectionProperty().get();

        if (updatingCtr.get() != 0) {
            return;
        }

        if (heatmapSystem.getTypeSelection().getSelectedObject().isBluetoothHeatmap()) {
            // Band selection does not apply to Bluetooth heatmaps.
            return;
        }

        updatingCtr.incrementAndGet();

        try {
            selectNextBand(true);
        } finally {
            updatingCtr.decrementAndGet();
        }
    }

    public Region getComponent() {
        return comp;
    }

    /**
     * Walks from the current band in the given direction, wrapping at either end, past disabled
     * buttons. With current FIVE and SIX disabled, forward lands on ALL. If every other button is
     * disabled, the walk comes back to FIVE and nothing is set.
     */
    public void selectNextBand(boolean forward) {

        BandSelected currentValue = model.bandSelectionProperty().get();

        List<Map.Entry<BandSelected, ToggleButton>> sortedList = new LinkedList<>(bandToggleMap.entrySet());

        int startIndex = new LinkedList<>(bandToggleMap.keySet()).indexOf(currentValue);

        int index = startIndex;

        Map.Entry<BandSelected, ToggleButton> entry = null;

        do {
            index = getNextIndex(index, forward, sortedList.size());
            if (index == startIndex) {
                return;
            }
            
            entry = sortedList.get(index);
        } while (entry.getValue().isDisabled());

        model.bandSelectionProperty().set(entry.getKey());
    }

    /**
     * Wraps to 0 past the end and to size - 1 before the start. With size 4, forward from 3 gives
     * 0 and backward from 0 gives 3.
     */
    private int getNextIndex(int index, boolean forward, int size) {
        if (forward) {
            index ++;
            if (index >= size) {
                index = 0;
            }
        } else {
            index --;
            if (index < 0) {
                index = size - 1;
            }
        }

        return index;
    }
}
