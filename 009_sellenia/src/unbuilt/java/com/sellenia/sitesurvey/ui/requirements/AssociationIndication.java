/*
 * Shows the SSID that live requirements are filtered by, labelled "SSID (band)", inside the
 * indication box inherited from IndicationBase. When the filter uses the association, which is
 * also the default branch, the SSID comes from the Wi-Fi association monitor. When it uses a
 * custom filter, the SSID comes from the custom filter text. A disabled filter shows only a single
 * disabled indication. filterChanged re-wires the association listener and reads the SSID; filter
 * events, association events and controller results all lead to update, which edits the box on the
 * JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementSsidFilterType;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsController;
import com.sellenia.support.AssociationListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.Iterator;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class AssociationIndication extends IndicationBase {

    /**
     * Shown whenever no ESSID is known.
     */
    private static final String NO_SSID_FALLBACK = Messages.getString("AssociationIndication.NoSSID");

    private final LiveRequirementsController liveRequirementsController;

    /**
     * Written by filterChanged and by the association listener. It is read inside update's JavaFX
     * task, so that task shows the value current when it runs.
     */
    private final StringProperty associatedSsid = new SimpleStringProperty("");
    private final AssociationListener associationListener;

    /**
     * Built once, and its pane is reused each time the filter is disabled.
     */
    private final IndicationRepresentation disabledIndication;

    public AssociationIndication(LiveRequirementsController liveRequirementsController) {
        super(IndicationBase.Indication.ASSOCIATION);

        this.liveRequirementsController = liveRequirementsController;
        this.disabledIndication = getOrMake(Messages.getString("MiniLiveRequirements.LiveReqsDisabled"), "", "",
            Optional.empty());

        // The listener is created once and kept in a field, so the same instance can be removed
        // and added again in filterChanged.
        this.associationListener = createAssociationListener();

        liveRequirementsController.getLiveRequirementSsidFilter().getFilterChangedEvent()
            .addUpdateListener(this::filterChanged);
        liveRequirementsController.addResultsListener(result -> update());

        // Initial call so that the SSID and the box are set before any filter event arrives.
        filterChanged();
    }

    private void filterChanged() {
        // Removing the listener first stops it being registered twice when the filter changes
        // repeatedly, and keeps association events out of the CUSTOM and DISABLED modes.
        liveRequirementsController.getLiveRequirementSsidFilter().getWiFiAssociationMonitor()
            .removeAssociationListener(associationListener);

        switch (liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType()) {
            case ASSOCIATED:
            default:
                associatedSsid.set(liveRequirementsController.getLiveRequirementSsidFilter()
                    .getWiFiAssociationMonitor().getAssociation().getEssid().orElse(NO_SSID_FALLBACK));
                liveRequirementsController.getLiveRequirementSsidFilter().getWiFiAssociationMonitor()
                    .addAssociationListener(associationListener);
                break;
            case CUSTOM:
                associatedSsid.set(liveRequirementsController.getLiveRequirementSsidFilter().getCurrCustomSsidFilter());
                break;
            // associatedSsid is left as it was; update shows the disabled pane instead.
            case DISABLED:
                break;
        }

        update();
    }

    private AssociationListener createAssociationListener() {
        return map -> {
            Iterator<Association> iterator = map.values().iterator();
            // Only the first entry in the map's iteration order is used. An empty map, or an
            // association without an ESSID, shows the fallback.
            Association association = iterator.hasNext() ? iterator.next() : null;
            if (association != null && association.getEssid().isPresent()) {
                associatedSsid.set(association.getEssid().get());
            } else {
                associatedSsid.set(NO_SSID_FALLBACK);
            }
            update();
        };
    }

    private void update() {
        boolean isLiveReqsDisabled = liveRequirementsController.getLiveRequirementSsidFilter()
            .getLiveRequirementSsidFilterType().equals(LiveRequirementSsidFilterType.DISABLED);
        // The selected band is used unless it is UNKNOWN; otherwise the associated band, or a
        // no-channel message, is used. Either way the result is wrapped as "SSID (" + text + ")".
        String band = "SSID (" + (!liveRequirementsController.getSelectedFrequencyBand().equals(FrequencyBand.UNKNOWN)
            ? liveRequirementsController.getSelectedFrequencyBand().describe()
            : getAssociatedBand()) + ")";

        // The disabled flag and the band label are computed before the hand-off, so they reflect
        // the state at the time of the call.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (isLiveReqsDisabled) {
                // Clearing the box removes every other pane, so the disabled pane is the only
                // child left.
                getIndicationBox().getChildren().clear();
                getIndicationBox().getChildren().add(disabledIndication.getIndicationPane());
            } else {
                getIndicationBox().getChildren().remove(disabledIndication.getIndicationPane());
                Pane indicationPane = getOrMake(band, associatedSsid.get(), "", Optional.empty()).getIndicationPane();
                // A JavaFX parent rejects a duplicate child, so the pane is added only when it is
                // missing.
                if (!getIndicationBox().getChildren().contains(indicationPane)) {
                    getIndicationBox().getChildren().add(indicationPane);
                }
            }
        });
    }

    private String getAssociatedBand() {
        return liveRequirementsController.getAssociatedFrequencyBand().equals(FrequencyBand.UNKNOWN)
            ? Messages.getString("AssociationIndication.NoChannel")
            : liveRequirementsController.getAssociatedFrequencyBand().describe();
    }

    @Override
    protected Label makeNameLabel(String indicationName) {
        Label label = super.makeNameLabel(indicationName);
        preventEllipsis(label);
        return label;
    }

    @Override
    protected Label makeValueLabel(String indicationName, String indicationValue, Optional<String> absoluteValue) {
        return super.makeValueLabel(indicationName, indicationValue, absoluteValue);
    }

    /**
     * Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the label's minimum width
     * equals its preferred width and the label never shrinks into an ellipsis.
     */
    private void preventEllipsis(Label label) {
        label.setMinWidth(Double.NEGATIVE_INFINITY);
        label.setWrapText(false);
    }

}
