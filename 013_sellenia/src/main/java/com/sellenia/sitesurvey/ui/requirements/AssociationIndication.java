/*
 * Shows which SSID and frequency band the live requirements are checked against, or a single
 * "disabled" pane when the SSID filter type is DISABLED. The constructor subscribes to filter
 * changes and to results, then calls filterChanged once. filterChanged chooses where the SSID
 * comes from: the custom filter text, or the monitor's active association. In the second case it
 * also registers associationListener, so later association changes update the SSID. Every path
 * ends in update, which builds the text on the calling thread and swaps panes on the JavaFX
 * thread.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.accesspoint.AssociationListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementSsidFilterType;
import com.sellenia.sitesurvey.survey.requirement.LiveRequirementsController;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class AssociationIndication extends IndicationBase {

    /**
     * Shown instead of an SSID when the association has no ESSID or no association is reported.
     */
    private static final String NO_SSID_FALLBACK = Messages.getString("AssociationIndication.NoSSID");

    private final StringProperty associatedSsid;
    private final IndicationBase.IndicationShow disabledIndication;
    private final LiveRequirementsController liveRequirementsController;
    private final AssociationListener associationListener;

    public AssociationIndication(LiveRequirementsController liveRequirementsController) {
        super(IndicationBase.Indication.ASSOCIATION);
        associatedSsid = new SimpleStringProperty("");
        // Built once so update can remove and re-add this same pane instance.
        disabledIndication = getOrMake(Messages.getString("MiniLiveRequirements.LiveReqsDisabled"), "", "", Optional.empty());
        setContentSpacing(2);

        this.liveRequirementsController = liveRequirementsController;
        // Kept in a field so removeListener in filterChanged gets the same instance that
        // addListener registered.
        associationListener = createAssociationListener();

        liveRequirementsController.getLiveRequirementSsidFilter()
                .getFilterChangedEvent()
                .addUpdateListener(() -> filterChanged());
        liveRequirementsController.addResultsListener(results -> update());
        // Initial run so the SSID and panes match the current filter before any event fires.
        filterChanged();
    }

    private void filterChanged() {
        // Removed on every change, so repeated default-type changes never register it twice, and
        // CUSTOM or DISABLED leave it unregistered.
        liveRequirementsController.getLiveRequirementSsidFilter().getWiFiAssociationMonitor().removeListener(associationListener);
        switch (liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType()) {
            case CUSTOM:
                String currCustomSsidFilter = liveRequirementsController.getLiveRequirementSsidFilter().getCurrCustomSsidFilter();

                associatedSsid.set(currCustomSsidFilter);
                break;
            // The SSID is left as it was; update shows the disabled pane instead.
            case DISABLED:
                break;
            default:
                // Follow the current association and keep listening for changes to it
                Association association = liveRequirementsController.getLiveRequirementSsidFilter()
                                                                   .getWiFiAssociationMonitor()
                                                                   .getActiveAssociation();

                associatedSsid.set(association.getEssid().orElse(NO_SSID_FALLBACK));
                liveRequirementsController.getLiveRequirementSsidFilter().getWiFiAssociationMonitor()
                        .addListener(associationListener);
                break;
        }
        update();
    }

    private AssociationListener createAssociationListener() {
        return associationMap -> {

            // Only the first map value is used; an empty map gives null, which falls back to
            // NO_SSID_FALLBACK.
            Association currAssociation = associationMap.values().iterator().hasNext() ? associationMap.values().iterator().next() : null;

            if (currAssociation != null && currAssociation.getEssid().isPresent()) {
                associatedSsid.set(currAssociation.getEssid().get());
            } else {
                associatedSsid.set(NO_SSID_FALLBACK);
            }
            update();
        };
    }

    private void update() {
        boolean disableFilters = liveRequirementsController.getLiveRequirementSsidFilter()
                                                           .getLiveRequirementSsidFilterType()
                                                           .equals(LiveRequirementSsidFilterType.DISABLED);

        // An explicitly selected band wins; when the selection is UNKNOWN the associated band is
        // used instead, e.g. the second row reads "<ssid> | <associated band>".
        String frequencyBand = !liveRequirementsController.getSelectedFrequencyBand().equals(FrequencyBand.UNKNOWN) ?
                liveRequirementsController.getSelectedFrequencyBand().describe() :
                getAssociatedBand();
        String secondRowString = associatedSsid.get() + " | " + frequencyBand;

        JavaFXUtil.runLaterInJfxThread(() -> {
            if (disableFilters) {
                // Clearing also removes the SSID pane, which is why the branch below re-adds it
                // only when it is missing.
                getIndicationPane().getChildren().clear();
                getIndicationPane().getChildren().add(disabledIndication.getIndicationPane());
            } else {

                getIndicationPane().getChildren().remove(disabledIndication.getIndicationPane());

                String secondRow = secondRowString;

                Pane indication = getOrMake("SSID", secondRow, "", Optional.empty()).getIndicationPane();

                // The contains check stops repeated updates from adding the pane more than once.
                if (!getIndicationPane().getChildren().contains(indication)) {
                    getIndicationPane().getChildren().add(indication);
                }
            }
        });
    }

    private String getAssociatedBand() {
        // The NoChannel message replaces an UNKNOWN associated band.
        return liveRequirementsController.getAssociatedFrequencyBand().equals(FrequencyBand.UNKNOWN) ? Messages.getString("AssociationIndication.NoChannel") : liveRequirementsController.getAssociatedFrequencyBand()
                                                                                                                                                                   .describe();
    }

    @Override
    protected Node makeName(String name) {
        // The casts rely on the base class returning Label nodes.
        final Label label = (Label) super.makeName(name);
        preventEllipsis(label);
        return label;
    }

    @Override
    protected Node makeValueLabel(String value, String unit, Optional<String> description) {
        final Label label = (Label) super.makeValueLabel(value, unit, description);
        preventEllipsis(label);
        return label;
    }

    /**
     * A preferred-size minimum width with wrapping off keeps the label from shrinking below its
     * text, so it is never cut short with an ellipsis.
     */
    private void preventEllipsis(Label label) {
        label.setMinWidth(Label.USE_PREF_SIZE);
        label.setWrapText(false);
    }
}
