/*
 * Switches a container between a list of radio table nodes and one radio details pane, driven by a
 * single boolean property, and answers per-radio channel, SNR and RSSI lookups. Calling
 * showExpandedRadioDetails fills the details view and sets the property to true; its listener then
 * swaps the container's children. collapseRadioDetails sets it back to false, which restores the
 * nodes registered through addRadioTableComponents. Channel values live in a local map that
 * callers fill and clear, while SNR and RSSI are read from the marker model.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.InspectorMarkerModel;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class InspectorRadioListController {

    private final VBox radioViewContainer;
    private final RadioDetailsView radioDetailsView;
    /**
     * Filled through setChannelForRadio and emptied by clearRadioToChannelMap; a radio that was
     * never set maps to null.
     */
    private final Map<Radio, Integer> radioToChannelMap = new HashMap<>();

    private final ReportingHooks analyticsService;

    private final InspectorMarkerModel markerModel;

    /**
     * Starts false, and the same property object is handed to RadioDetailsView.
     */
    private final BooleanProperty radioDetailsVisibleProperty = new SimpleBooleanProperty();
    /**
     * Only shown while details are hidden; nodes added after a swap appear at the next collapse.
     */
    private final List<Node> radioTableComponents = new ArrayList<>();

    public InspectorRadioListController(VBox radioViewContainer,
            ReportingHooks analyticsService,
            InspectorMarkerModel markerModel,
            PowerUnitSetting txPowerUnitSelection,
            LengthUnitSetting distanceUnitSelection) {
        this.radioViewContainer = radioViewContainer;
        this.analyticsService = analyticsService;
        this.markerModel = markerModel;

        radioDetailsView = new RadioDetailsView(radioDetailsVisibleProperty,
            txPowerUnitSelection,
            distanceUnitSelection);
        LayoutUtil.followPaneSize(radioViewContainer, radioDetailsView.getPane());

        // Fires only on a real change, so the false start value never puts the table nodes into
        // the container here.
        radioDetailsVisibleProperty.addListener((value, oldValue, newValue) -> updateRadioDetailsVisibleState(newValue));
    }

    void showExpandedRadioDetails(Radio radio) {
        // Contents are updated before the flag is set; if details are already visible, set(true)
        // changes nothing and the pane just shows the new radio.
        radioDetailsView.updateContents(radio);
        radioDetailsVisibleProperty.set(true);

        // The same event name goes to three hook calls in this order, the middle one paired with
        // "Extra Info".
        String eventName = AnalyticsToolUsage.ACCESS_POINTS_LIST_ACTIONS.getTypeAsString();
        analyticsService.onWarning(eventName);
        analyticsService.onPair(eventName, "Extra Info");
        analyticsService.onInfo(eventName);
    }

    void collapseRadioDetails() {
        radioDetailsVisibleProperty.set(false);
    }

    void clearRadioToChannelMap() {
        radioToChannelMap.clear();
    }

    void setChannelForRadio(Radio radio, int channel) {
        radioToChannelMap.put(radio, channel);
    }

    Integer getChannelForRadio(Radio radio) {
        // Returns null for an unknown radio, so callers must check before unboxing.
        return radioToChannelMap.get(radio);
    }

    /**
     * Null when the marker model's map has no entry for the radio; RSSI works the same way.
     */
    Long getSNR(Radio radio) {
        return markerModel.getRelevantRadioToSNRMap().get(radio);
    }

    Long getRSSI(Radio radio) {
        return markerModel.getRelevantRadioToRSSIMap().get(radio);
    }

    private void updateRadioDetailsVisibleState(boolean radioDetailsVisible) {
        // setAll replaces every child with the nodes chosen at this moment.
        radioViewContainer.getChildren().setAll(radioDetailsVisible
            ? Collections.singletonList(radioDetailsView.getPane())
            : radioTableComponents);
    }

    public void addRadioTableComponents(Node... components) {
        Collections.addAll(radioTableComponents, components);
    }

}
