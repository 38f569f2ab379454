/*
 * Action that opens a capacity report for one Wi-Fi radio, based on the heatmap currently shown.
 * The constructor decides up front whether the action is usable. Each time it fires, the event
 * handler builds a fresh report controller on the AWT thread.
 */
package com.sellenia.sitesurvey.ui.capacity.network;

import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.heatmap.type.capacity.UniformApplMediumUsageHeatmapType;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.capacity.SampleRadioCapacityReportController;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class DebugRadioCapacityReportAction extends BaseAction {
    
    private static final long serialVersionUID = 1L;
    private final Heatmap currentHeatmap;
    private final WifiRadio radio;

    public DebugRadioCapacityReportAction(WifiRadio radio, Heatmap currentHeatmap) {
        super("Capacity Report...");
        this.radio = radio;
        this.currentHeatmap = currentHeatmap;
        // The action is disabled when there is no heatmap, when the heatmap is not of the uniform
        // medium-usage production type, when it holds no data, or when the radio has no known
        // position. The checks short-circuit, so the radio's position is read only after the
        // heatmap passes.
        if(currentHeatmap == null || !currentHeatmap.getTypeName().equals(UniformApplMediumUsageHeatmapType.PRODUCTION_NAME)
            || currentHeatmap.isEmpty()
            || radio.getPosition().isUnknown()){
            setDisabled(true);
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (e)->SwingUtilitiesSellenia.runInAwtThread(()->{
            new SampleRadioCapacityReportController(currentHeatmap.getDetailedInfoModel(), radio).getView().displayInDialogWithParent(null);
        });
    }
}
