/*
 * Lays out the four per-band panels of the inspector in a grid. Each visible band gets one row,
 * with a time panel at a quarter of the width and a frequency panel at three quarters; the TWO row
 * comes first, then FIVE. The model's visible-band set and the grid's own visibility both call
 * updateVisibleBands, which rebuilds the rows and splits the height between them. The grid is
 * handed to a disabling controller, and getPane returns that controller's component.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class SInspectorAllComponentsView  {

    private final SInspectorModel model;
    private final Pane rootPane;
    private final GridPane grid = new GridPane();

    private SInspectorAllTimeComponentsView time2p4;
    private SInspectorAllFrequencyComponentsView freq2p4;
    private SInspectorAllTimeComponentsView time5;
    private SInspectorAllFrequencyComponentsView freq5;

    public SInspectorAllComponentsView(SInspectorModel model,
            SInspectorStyle style,
            boolean showToD,
            PowerUnitSetting powerUnitSetting,
            ViewOffsetManager viewOffsetManager) {
        this.model = model;

        time2p4 = new SInspectorAllTimeComponentsView(model, style,
                FrequencyBand.TWO, showToD, viewOffsetManager);
        // Widths are bound once here and never rebound; only heights change with the visible
        // bands.
        time2p4.getPane().prefWidthProperty().bind(grid.widthProperty().multiply(0.25));
        freq2p4 = new SInspectorAllFrequencyComponentsView(model, style,
                FrequencyBand.TWO, powerUnitSetting);
        freq2p4.getPane().prefWidthProperty().bind(grid.widthProperty().multiply(0.75));
        time5 = new SInspectorAllTimeComponentsView(model, style, FrequencyBand.FIVE,
                showToD, viewOffsetManager);
        time5.getPane().prefWidthProperty().bind(grid.widthProperty().multiply(0.25));
        // The FIVE panels start bound to the full grid height, and updateVisibleBands replaces
        // these bindings.
        time5.getPane().prefHeightProperty().bind(grid.heightProperty());
        freq5 = new SInspectorAllFrequencyComponentsView(model, style,
                FrequencyBand.FIVE, powerUnitSetting);
        freq5.getPane().prefWidthProperty().bind(grid.widthProperty().multiply(0.75));
        freq5.getPane().prefHeightProperty().bind(grid.heightProperty());

        // Hiding or showing the grid rebuilds the rows. While the grid is hidden it holds no
        // children and all four panels are set invisible.
        grid.visibleProperty().addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> updateVisibleBands(model.visibleBands()));

        SInspectorDisablingController disablingController = new SInspectorDisablingController(model, grid);
        rootPane = disablingController.getComponent();

        model.visibleBands().addListener(new SetChangeListener<FrequencyBand>(){

            @Override
            public void onChanged(
                    SetChangeListener.Change<? extends FrequencyBand> c) {
                // The set is copied before a possible runLater, so a deferred rebuild uses the
                // bands as they were at this change. When called off the FX thread, the rebuild is
                // posted to it, because the scene graph is changed on that thread.
                HashSet<FrequencyBand> bands = new HashSet<>(model.visibleBands());
                if (Platform.isFxApplicationThread()) {
                    updateVisibleBands(bands);
                } else {
                    Platform.runLater(() -> {
                        updateVisibleBands(bands);
                    });
                }
            }
        });
    }

    public ObservableSet<FrequencyBand> visibleBandsProperty() {
        return model.visibleBands();
    }

    /**
     * Rebuilds the rows from nothing on each call. Example: with both bands visible and a 600 px
     * grid, each row is bound to 300 px, and with one band its row gets the full 600. An empty set
     * adds no rows and binds nothing.
     */
    void updateVisibleBands(Set<FrequencyBand> bands) {
        grid.getChildren().clear();
        int gridRow = 0;

        // Old height bindings are removed first, so panels of a hidden band stop following the
        // grid's height.
        freq2p4.getPane().prefHeightProperty().unbind();
        time2p4.getPane().prefHeightProperty().unbind();
        freq5.getPane().prefHeightProperty().unbind();
        time5.getPane().prefHeightProperty().unbind();

        if (grid.isVisible() && bands.contains(FrequencyBand.TWO)) {
            time2p4.getPane().visibleProperty().set(true);
            freq2p4.getPane().visibleProperty().set(true);
            freq2p4.getPane().prefHeightProperty().bind(grid.heightProperty().divide(bands.size()));
            time2p4.getPane().prefHeightProperty().bind(grid.heightProperty().divide(bands.size()));

            grid.add(time2p4.getPane(), 0, gridRow, 1, 1);
            grid.add(freq2p4.getPane(), 1, gridRow, 1, 1);
            // Because gridRow only advances for a shown band, the FIVE row lands in row 0 when the
            // TWO band is absent.
            gridRow++;
        } else {
            time2p4.getPane().visibleProperty().set(false);
            freq2p4.getPane().visibleProperty().set(false);
        }

        if (grid.isVisible() && bands.contains(FrequencyBand.FIVE)) {
            time5.getPane().visibleProperty().set(true);
            freq5.getPane().visibleProperty().set(true);
            freq5.getPane().prefHeightProperty().bind(grid.heightProperty().divide(bands.size()));
            time5.getPane().prefHeightProperty().bind(grid.heightProperty().divide(bands.size()));

            grid.add(time5.getPane(), 0, gridRow, 1, 1);
            grid.add(freq5.getPane(), 1, gridRow, 1, 1);
            gridRow++;
        } else {
            time5.getPane().visibleProperty().set(false);
            freq5.getPane().visibleProperty().set(false);
        }

    }

    /**
     * Returns the disabling controller's component, not the grid; getGridPane returns the grid
     * itself.
     */
    public Pane getPane() {
        return rootPane;
    }

    public Pane getGridPane() {
        return grid;
    }

    public SInspectorAllTimeComponentsView getTime2p4() {
        return time2p4;
    }

    public SInspectorAllFrequencyComponentsView getFreq2p4() {
        return freq2p4;
    }

    public SInspectorAllTimeComponentsView getTime5() {
        return time5;
    }

    public SInspectorAllFrequencyComponentsView getFreq5() {
        return freq5;
    }

}
