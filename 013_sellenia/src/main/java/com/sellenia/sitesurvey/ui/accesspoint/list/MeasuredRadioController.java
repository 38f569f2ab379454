/*
 * Shows a measured Wi-Fi radio as a label listing its distinct SSIDs, recoloured on selection
 * changes, with a hover tooltip of that text. A mouse press opens a popup with one row per
 * distinct MAC, network, security and band channel combination. When the popup has more than one
 * row, each row carries a split link whose command, recorded in the command history, removes that
 * MAC's measurements from the domain radio. Choosing a band channel in the view writes an
 * overriding channel configuration to the domain radio unless the change comes from the model.
 * update refreshes both the band channel selection and the SSID label.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupingFixer;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.BaseCommand;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.SelectableTextLabel;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ie.MeruInformationElement;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.action.Action;

public class MeasuredRadioController extends RadioController {

    private static final String SSID_SEPARATION_STRING = ", ";
    private MeasuredWifiRadio measuredRadio;
    private final Label ssidList;
    /**
     * The split command hides this on the JavaFX thread when it is non-null.
     */
    PopOver measurementsPopup;

    public MeasuredRadioController(CommandHistory commandHistory, 
        AccessPointService accessPointService, MeasuredWifiRadio measuredRadio, 
        Group<Radio> group, RegulatoryDomainSelection regulatoryDomainSelection) {
        super(measuredRadio, group, commandHistory, regulatoryDomainSelection, 
              accessPointService);
        this.measuredRadio = measuredRadio;
        this.ssidList = createSsidList();

        updateSsidList();

        // Applies the current selection once, because the listener below only fires on later
        // changes.
        updateComponentsBasedOnSelectionStatus(radioSelectionProperty.get());
        radioSelectionProperty.addListener((observable, oldValue, newValue) -> {
            updateComponentsBasedOnSelectionStatus(newValue);
        });
    }

    private void updateComponentsBasedOnSelectionStatus(boolean selected) {
        updateLabelTextColorBasedOnSelectionStatus(ssidList, selected);
    }

    @Override
    public void addToPanel(VBox panel) {
        super.addToPanel(panel);
        JavaFXUtil.runLaterInJfxThread(() -> container.setCenter(ssidList));
    }

    @Override
    public void removeFrom(VBox panel) {
        super.removeFrom(panel);
        JavaFXUtil.runLaterInJfxThread(() ->
                container.getChildren().remove(ssidList));
    }

    private Label createSsidList() {
        final Label result = createMeasuredRadioInfoLabel();

        // The popup content is rebuilt on every press, so it shows the measurements as they are at
        // press time.
        result.setOnMousePressed(me -> {
            Node popupContent = createPopupContent();
            handleMousePressed(me, result, popupContent);
        });

        return result;
    }

    private void updateSsidList() {
        ssidList.setText(createNetworksText());
        // The tooltip is created on hover from the current label text; each call replaces the
        // previous enter handler.
        ssidList.setOnMouseEntered(e -> {
            ssidList.setTooltip(
                ToolTipUtil.createHtmlTooltipJfx(ssidList.getText(), ToolTipUtil.TOOLTIP_WIDTH_300));
        });
    }

    private String createNetworksText() {
        // Sorting by network places equal networks next to each other, so the loop appends one
        // SSID per run of equal networks. Every append leaves a trailing separator, which the
        // substring trims. For example, networks A, A, B build "A, B, ", which is returned as "A,
        // B".
        List<AccessPointMeasurement> list = measuredRadio.accessPointMeasurements()
            .sorted((a,b) -> a.getNetwork().compareTo(b.getNetwork()))
            .collect(Collectors.toList());
        if (!list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator<AccessPointMeasurement> iterator = list.iterator();
            if (iterator.hasNext()) {
                AccessPointMeasurement a = iterator.next();
                append(sb, a);
                while (iterator.hasNext()) {
                    AccessPointMeasurement next = iterator.next();
                    // Comparing with the last appended measurement is enough because the list is
                    // sorted by network.
                    if (a.getNetwork().equals(next.getNetwork())) {
                        continue;
                    }
                    a = next;
                    append(sb, a);
                }
            }
            // A non-empty list always appended at least once, so the string is at least as long as
            // the separator being cut.
            return sb.toString().substring(0, sb.toString().length() - SSID_SEPARATION_STRING.length());
        }
        return "";

    }

    private void append(StringBuilder sb, AccessPointMeasurement next) {
        sb.append(ssid(next));
        sb.append(SSID_SEPARATION_STRING);
    }

    private String ssid(AccessPointMeasurement apm) {
        // Unknown networks and empty SSIDs both show the localized unknown-network text.
        if (!apm.getNetwork().isKnown() || apm.getNetwork().getSsid().isEmpty()) {
            return Messages.getString("MeasuredRadioController.UnknownNetwork");
        } else {
            return apm.getNetwork().getSsid();
        }
    }

    private List<AccessPointMeasurement> measurementsFilteredForBssidPopup() {
        // Wrapping merges measurements that agree on MAC, network, security and band channel. The
        // set's arbitrary order is then replaced by the MeasurementGroupingFixer comparator.
        return measuredRadio.accessPointMeasurements()
            .map(AccessPointMeasurementWrapper::new)
            .collect(Collectors.toSet()).stream()
            .map(AccessPointMeasurementWrapper::getApm)
           .sorted(MeasurementGroupingFixer.ascendingMacsWithinVendorOUIsFirst())
            .collect(Collectors.toList());
    }

    private Node createPopupContent() {
        GridPane result = new GridPane();
        result.setAlignment(Pos.CENTER);

        List<AccessPointMeasurement> measurements = measurementsFilteredForBssidPopup();

        // Row i holds the band channel, MAC and "network (security)" text in columns 0 to 2, plus
        // a split link in column 3 when there is more than one row.
        for (int i = 0; i < measurements.size(); i++) {
            AccessPointMeasurement m = measurements.get(i);
            result.add(new Label(createBandChannelString(m)), 0, i);

            SelectableTextLabel mac = new SelectableTextLabel(
                m.getMac().toString());
            mac.setAlignment(Pos.CENTER);
            result.add(mac, 1, i);

            String text = String.format("%s (%s)", m.getNetwork().toString(),
                    m.getSecurity().getDisplayString());
            result.add(new SelectableTextLabel(text), 2, i);
            
            // With a single row no split link is added, so there is always at least one row left
            // to keep.
            if (measurements.size() > 1) {
                Action action =
                    createSplitAction(m, executor, accessPointService);
                Hyperlink button = UIUtil.plainHyperlink(action.getText());
                button.setOnAction(event -> {
                    action.handle(event);
                });
                result.add(button, 3, i);
            }
        }

        // Ethernet MAC goes in the first column below the measurement rows
        Optional<MACAddress> meruEthernetMacAddress = getMeruEthernetMacAddress();
        // With three measurement rows, the label goes in row 3 and the MAC value in row 4.
        if (meruEthernetMacAddress.isPresent()) {
            result.add(new Label("Ethernet MAC:"), 0, measurements.size());
            result.add(new Label(meruEthernetMacAddress.get().toString()),
                       0, measurements.size()+1);
        }
        
        // Right padding is only added when the split-link column exists.
        if (measurements.size() > 1){
            result.setPadding(new Insets(0, 15, 0, 15));
        }else {
            result.setPadding(new Insets(0, 0, 0, 15));
        }
        return result;
    }

    private Optional<MACAddress> getMeruEthernetMacAddress() {
        // Searches the information elements of every measurement for a Meru element with a
        // non-null Ethernet MAC; findAny leaves open which one wins if several match.
        Optional<MeruInformationElement> optElement = measuredRadio.accessPointMeasurements()
           .flatMap(am -> am.getInformationElements().stream())
           .filter(ie -> ie instanceof MeruInformationElement)
           .map(ie -> (MeruInformationElement) ie)
           .filter(ie -> ie.getAccessPointEthernetMacAddress() != null)
           .findAny();
        if (optElement.isPresent()) {
            return Optional.of(optElement.get().getAccessPointEthernetMacAddress());
        }
        return Optional.empty();
    }

    private Action createSplitAction(
        final AccessPointMeasurement measurement,
        final CommandHistory commandHistory,
        final AccessPointService accessPointService) {
        return new Action(
            Messages.getString("MeasuredRadioController.split"),
            event -> {
                // The command runs against the domain radio and is recorded quietly. It first
                // queues hiding the popup, then asks the Wi-Fi service to remove that radio's
                // measurements with this MAC.
                runActionOnDomainRadio(radio ->
                    commandHistory.executeAndRecordQuietly(new BaseCommand() {

                        @Override
                        public void execute() throws CommandException {
                            if (measurementsPopup != null) {
                                Platform.runLater(() -> measurementsPopup.hide());
                            }
                            accessPointService.getWifiService().removeMeasurementsByMac(
                                (MeasuredWifiRadio) radio, measurement.getMac());
                        }
                    }));
            });
    }

    @Override
    protected void updateBandChannelSelectionFromView() {
        // Skips changes made while updatingFromModel is set, so refreshing the view from the model
        // does not write a configuration back.
        if (updatingFromModel) {
            return;
        }
        // Only the channel of the selected band channel is kept, and this one configuration object
        // is passed to the action.
        final OverridingChannelConfiguration newConfiguration =
            new OverridingChannelConfiguration(
                bandChannelSelection.getSelectedBandChannel().getBandChannel()
                    .getChannel());
        runActionOnDomainRadio(radio ->
            ((MeasuredWifiRadio) radio).setChannelConfiguration(
                newConfiguration));
    }

    @Override
    public void update(Radio radio) {
        this.radio = radio;
        this.measuredRadio = (MeasuredWifiRadio) radio;
        // The band channel selection is refreshed before the SSID label, both from the newly cast
        // radio.
        updateBandChannelSelection();
        updateSsidList();
    }

    private static String createBandChannelString(AccessPointMeasurement am) {
        // Band and channel are concatenated with no separator, e.g. the short band string followed
        // directly by the channel description.
        return am.getWlanBand().getShortBandString() + am.getChannel()
                .describe();
    }

    @Override
    protected void runActionOnDomainRadio(Consumer<Radio> action) {
        runActionOnDomainRadio(getDomainMeasuredRadio(), action);
    }

}
