/*
 * Shows a measured BLE radio in the access point list as a label holding the lowest-sorted device
 * MAC, and recolours that label when the radio's selection changes. Hovering shows the label text
 * as a tooltip. A mouse press builds a popup listing each device measurement with its MAC and any
 * advertised local names, appearance, service UUIDs and transmit power. update swaps in a new
 * radio and rebuilds the label text, band channel edits from the view are ignored, and domain
 * actions go to the radio from getDomainMeasuredRadio.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.ble.ad.types.BleAdTypeAppereanceElement;
import com.sellenia.ble.ad.types.BleAdTypeLocalNameElement;
import com.sellenia.ble.ad.types.BleAdTypeServiceUUIDListElement;
import com.sellenia.ble.ad.types.BleAdTypeTxPowerElement;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class MeasuredBleRadioController extends RadioController {

    /**
     * update reassigns this together with the inherited radio field, so both refer to the same
     * object.
     */
    private MeasuredBleRadio measuredRadio;
    private final Label bleInfoLabel;
    
    public MeasuredBleRadioController(CommandHistory commandHistory, 
        AccessPointService accessPointService, MeasuredBleRadio measuredRadio, 
        Group<Radio> group, RegulatoryDomainSelection regulatoryDomainSelection) {
        super(measuredRadio, group, commandHistory, regulatoryDomainSelection, 
              accessPointService);
        this.measuredRadio = measuredRadio;
        // The label must exist before updateBleInfoLabel writes its text and hover handler.
        this.bleInfoLabel = createBleInfoLabel();

        updateBleInfoLabel();

        // Applies the current selection once, because the listener below only fires on later
        // changes.
        updateComponentsBasedOnSelectionStatus(radioSelectionProperty.get());
        radioSelectionProperty.addListener((observable, oldValue, newValue) -> {
            updateComponentsBasedOnSelectionStatus(newValue);
        });
    }

    private void updateComponentsBasedOnSelectionStatus(boolean selected) {
        updateLabelTextColorBasedOnSelectionStatus(bleInfoLabel, selected);
    }
    
    @Override
    public void addToPanel(VBox panel) {
        super.addToPanel(panel);
        // Deferred to the JavaFX thread and run after the base class has added its components.
        JavaFXUtil.runLaterInJfxThread(() -> container.setCenter(bleInfoLabel));
    }
    
    @Override
    public void removeFrom(VBox panel) {
        super.removeFrom(panel);
        // Removal is deferred to the JavaFX thread in the same way as the addition.
        JavaFXUtil.runLaterInJfxThread(() ->
            container.getChildren().remove(bleInfoLabel));
    }
    
    private Label createBleInfoLabel() {
        final Label result = createMeasuredRadioInfoLabel();

        // The popup content is rebuilt on every press, so it reflects the measurements at press
        // time rather than at label creation.
        result.setOnMousePressed(me -> {
            Node popupContent = createPopupContent();
            handleMousePressed(me, result, popupContent);
        });

        return result;
    }
    
    private List<BleDeviceMeasurement> measurementsForBleInfoPopup() {
        return measuredRadio.accessPointMeasurements()
            .collect(Collectors.toList());
    }
    
    private Node createPopupContent() {
        GridPane result = new GridPane();
        result.setAlignment(Pos.CENTER);

        List<BleDeviceMeasurement> bms = measurementsForBleInfoPopup();
        // Rows start at 1, and each device adds a MAC row plus up to four detail rows, all in
        // column 1. For example, two devices where only the first advertises a name give rows 1
        // and 2 for the first device and row 3 for the second.
        int row = 1;
        for (int i =0; i < bms.size(); i++) {
            BleDeviceMeasurement bm = bms.get(i);
            String mac = bm.getMac().toString();
            result.add(new Label(mac), 1, row++);
            {
                Set<BleAdTypeLocalNameElement> localNames = 
                    bm.getAdTypeLookup().getBleAdTypeElement(
                       BleAdTypeLocalNameElement.class);
                // Several local-name elements are joined with commas after a single "name:"
                // prefix, in the set's iteration order.
                if (localNames != null && !localNames.isEmpty()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("name:");
                    List<BleAdTypeLocalNameElement> list = new ArrayList<>(localNames);
                    for (int a=0; a<list.size(); a++) {
                        BleAdTypeLocalNameElement e = list.get(a);
                        String name = e.getName();
                        sb.append(name);
                        if (a < list.size()-1)
                            sb.append(",");
                    }
                    result.add(new Label(sb.toString()), 1, row++);
                }
            }
            {
                Set<BleAdTypeAppereanceElement> elements = 
                    bm.getAdTypeLookup().getBleAdTypeElement(
                        BleAdTypeAppereanceElement.class);
                // Appearance is shown only when exactly one element is present; none or several
                // produce no row.
                if (elements != null && elements.size() == 1) {
                    BleAdTypeAppereanceElement e = elements.iterator().next();
                    String name = e.getName();
                    result.add(new Label(name), 1, row++);
                }
            }
            {
                Set<BleAdTypeServiceUUIDListElement> elements = 
                    bm.getAdTypeLookup().getBleAdTypeElement(
                        BleAdTypeServiceUUIDListElement.class);
                // Every service UUID element is listed, comma-joined after one "uuids:" prefix.
                if (elements != null && !elements.isEmpty()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("uuids:");
                    List<BleAdTypeServiceUUIDListElement> list = new ArrayList<>(elements);
                    for (int a=0; a<list.size(); a++) {
                        BleAdTypeServiceUUIDListElement e = list.get(a);
                        String uuidStr = e.toUUIDString();
                        sb.append(uuidStr);
                        if (a < list.size()-1)
                            sb.append(",");
                    }
                    result.add(new Label(sb.toString()), 1, row++);
                }
            }
            {
                Set<BleAdTypeTxPowerElement> elements = 
                    bm.getAdTypeLookup().getBleAdTypeElement(
                        BleAdTypeTxPowerElement.class);
                // Like appearance, Tx power needs exactly one element; a power of -4 renders as
                // "TXPower:-4dBm".
                if (elements != null && elements.size() == 1) {
                    BleAdTypeTxPowerElement e = elements.iterator().next();
                    int powerDBm = e.getPowerDBm();
                    result.add(new Label("TXPower:" + powerDBm + "dBm"), 1, row++);
                }
            }
        }
        result.setPadding(new Insets(0, 15, 0, 15));
        return result;
    }

    /**
     * Deliberately empty, so selecting a band channel in the view changes nothing on a BLE radio.
     */
    @Override
    protected void updateBandChannelSelectionFromView() {
    }
    
    @Override
    public void update(Radio radio) {
        this.radio = radio;
        // The cast throws ClassCastException if the radio is not a MeasuredBleRadio.
        this.measuredRadio = (MeasuredBleRadio) radio;
        updateBleInfoLabel();
    }
    
    private void updateBleInfoLabel() {
        bleInfoLabel.setText(createNetworksText());
        // The tooltip is built on each hover from the label's current text, so it follows later
        // updates; setOnMouseEntered replaces the previous handler rather than adding another.
        bleInfoLabel.setOnMouseEntered(e -> {
            bleInfoLabel.setTooltip(
                ToolTipUtil.createHtmlTooltipJfx(bleInfoLabel.getText(), ToolTipUtil.TOOLTIP_WIDTH_650));
        });
    }
    
    private String createNetworksText() {
        // Sorts by the MAC's string form and keeps only the first entry, so the label shows the
        // lexicographically smallest MAC; no measurements yield an empty string.
        List<BleDeviceMeasurement> list = measuredRadio.accessPointMeasurements()
            .sorted((a, b) -> a.getMac().toString().compareTo(b.getMac().toString()))
            .collect(Collectors.toList());
        if (!list.isEmpty()) {
            BleDeviceMeasurement m = list.iterator().next();
            return m.getMac().toString();
        }
        return "";
    }
    
    @Override
    protected void runActionOnDomainRadio(Consumer<Radio> action) {
        // Delegates to the two-argument overload with the radio returned by
        // getDomainMeasuredRadio.
        runActionOnDomainRadio(getDomainMeasuredRadio(), action);
    }

}
