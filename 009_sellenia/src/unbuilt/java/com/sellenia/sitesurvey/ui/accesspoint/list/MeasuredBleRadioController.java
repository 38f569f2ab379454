/*
 * Controller for a measured Bluetooth LE radio row in the access-point list. It shows one label
 * holding the lowest-sorted device MAC, refreshes that label on construction and on update, and
 * recolors it whenever the selection property changes. Pressing the label opens a popup that
 * lists, for each measurement, the MAC and any advertised local name, appearance, service UUIDs
 * and TX power. Band, channel and settings hooks inherited from RadioController do nothing here,
 * and domain actions are routed to the domain counterpart of the current radio.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.ble.ad.types.BleAdTypeAppereanceElement;
import com.sellenia.ble.ad.types.BleAdTypeLocalNameElement;
import com.sellenia.ble.ad.types.BleAdTypeServiceUUIDListElement;
import com.sellenia.ble.ad.types.BleAdTypeTxPowerElement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class MeasuredBleRadioController extends RadioController {

    /**
     * Typed view of the inherited radio field; update reassigns both together.
     */
    private MeasuredBleRadio measuredRadio;

    private final Label bleInfoLabel;

    public MeasuredBleRadioController(CommandHistory commandHistory, AccessPointEditor accessPointEditor,
            MeasuredBleRadio measuredRadio, RegulatoryDomainSelection regulatoryDomainSelection, LengthUnitSetting lengthUnitSetting,
            PowerUnitSetting powerUnitSetting) {
        super(measuredRadio, commandHistory, regulatoryDomainSelection, accessPointEditor, lengthUnitSetting, powerUnitSetting);
        this.measuredRadio = measuredRadio;
        // The label must exist before updateBleInfoLabel and the selection listener below, because
        // both use it.
        this.bleInfoLabel = createBleInfoLabel();

        updateBleInfoLabel();
        // Applies the current selection once; the listener then repeats this on every later
        // change.
        updateComponentsBasedOnSelectionStatus(radioSelectionProperty.get());
        radioSelectionProperty.addListener((o, oldValue, newValue) -> {
            updateComponentsBasedOnSelectionStatus(Boolean.valueOf(newValue));
        });
    }

    private void updateComponentsBasedOnSelectionStatus(boolean anApSelected) {
        setFontColorBasedOnSelectedAndHiddenStatus(bleInfoLabel, anApSelected,
                radio.getOwner().isHiddenAccessPoint(), Optional.empty());
    }

    @Override
    public void removeFrom(BorderPane container) {
        super.removeFrom(container);
        // Superclass removal runs first on the calling thread, while removal of the label is
        // queued on the JavaFX thread.
        JavaFXUtil.runLaterInJfxThread(() -> this.container.getChildren().remove(bleInfoLabel));
    }

    private Label createBleInfoLabel() {
        Label label = createMeasuredRadioInfoLabel();
        // Popup content is rebuilt on every press, so it reflects the measurements present at that
        // moment.
        label.setOnMousePressed(event -> {
            handleMousePressed(event, label, createPopupContent());
        });
        return label;
    }

    private List<BleDeviceMeasurement> measurementsForBleInfoPopup() {
        return measuredRadio.accessPointMeasurements().collect(Collectors.toList());
    }
    
    private Node createPopupContent() {
        GridPane bleInfoPopupContent = new GridPane();
        bleInfoPopupContent.setAlignment(Pos.CENTER);
        // Column stays 1 and indexY is shared across devices, so each device's lines stack below
        // the previous one. Example: two devices with only a MAC and a name occupy rows 1–2 and
        // 3–4.
        int indexY = 1;
        for (BleDeviceMeasurement bleDeviceMeasurement : measurementsForBleInfoPopup()) {
            int indexX = 1;

            bleInfoPopupContent.add(new Label(bleDeviceMeasurement.getMac().toString()), indexX, indexY++);

            Set<BleAdTypeLocalNameElement> bleAdTypeLocalNameElements = bleDeviceMeasurement.getAdTypeLookup()
                .getBleAdTypeElement(BleAdTypeLocalNameElement.class);
            // The name line appears only when at least one local-name element exists. Several
            // names are joined with commas in the iteration order of the set copy.
            if (bleAdTypeLocalNameElements != null && !bleAdTypeLocalNameElements.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("name:");

                List<BleAdTypeLocalNameElement> list = new ArrayList<>(bleAdTypeLocalNameElements);
                for (int i = 0; i < list.size(); i++) {
                    sb.append(list.get(i).getName());
                    if (i < list.size() - 1) {
                        sb.append(",");
                    }
                }
                bleInfoPopupContent.add(new Label(sb.toString()), indexX, indexY++);
            }

            Set<BleAdTypeAppereanceElement> bleAdTypeAppereanceElements = bleDeviceMeasurement.getAdTypeLookup()
                .getBleAdTypeElement(BleAdTypeAppereanceElement.class);
            // Appearance is shown only when exactly one element exists; zero or several elements
            // skip the line, and the TX power check below follows the same rule.
            if (bleAdTypeAppereanceElements != null && bleAdTypeAppereanceElements.size() == 1) {
                bleInfoPopupContent.add(new Label(bleAdTypeAppereanceElements.iterator().next().getName()), indexX, indexY++);
            }

            Set<BleAdTypeServiceUUIDListElement> bleAdTypeServiceUUIDListElements = bleDeviceMeasurement.getAdTypeLookup()
                .getBleAdTypeElement(BleAdTypeServiceUUIDListElement.class);
            // Service UUIDs follow the same pattern as names: one "uuids:" line, comma-joined,
            // only when the set is non-empty.
            if (bleAdTypeServiceUUIDListElements != null && !bleAdTypeServiceUUIDListElements.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("uuids:");
                List<BleAdTypeServiceUUIDListElement> list = new ArrayList<>(bleAdTypeServiceUUIDListElements);
                for (int i = 0; i < list.size(); i++) {
                    sb.append(list.get(i).toUUIDString());
                    if (i < list.size() - 1) {
                        sb.append(",");
                    }
                }
                bleInfoPopupContent.add(new Label(sb.toString()), indexX, indexY++);
            }

            Set<BleAdTypeTxPowerElement> bleAdTypeTxPowerElements = bleDeviceMeasurement.getAdTypeLookup().getBleAdTypeElement(BleAdTypeTxPowerElement.class);
            if (bleAdTypeTxPowerElements != null && bleAdTypeTxPowerElements.size() == 1) {
                bleInfoPopupContent.add(new Label("TXPower:" + bleAdTypeTxPowerElements.iterator().next().getPowerDBm() + "dBm"), indexX, indexY++);
            }

        }

        // Only left and right padding of 15 is applied, with none at the top or bottom.
        bleInfoPopupContent.setPadding(new Insets(0, 15, 0, 15));
        return bleInfoPopupContent;
    }

    @Override
    public void update(Radio radio) {
        this.radio = radio;
        // The cast throws ClassCastException if a radio that is not a MeasuredBleRadio is passed.
        measuredRadio = (MeasuredBleRadio) radio;
        updateBleInfoLabel();
    }

    private void updateBleInfoLabel() {
        // The text comes from createNetworksText and is re-read whenever the tooltip is rebuilt.
        bleInfoLabel.setText(createNetworksText());

        // Update the tooltip from the label text when the mouse pointer enters the label
        bleInfoLabel.setOnMouseEntered(
            (MouseEvent event) -> bleInfoLabel.setTooltip(ToolTipUtil.createHtmlTooltipJfx(bleInfoLabel.getText(),
                    ToolTipUtil.TOOLTIP_WIDTH_650)));
    }

    private String createNetworksText() {
        // Sorts measurements by MAC string and shows the smallest. An empty string is returned
        // when there are no measurements.
        List<BleDeviceMeasurement> collect = measuredRadio.accessPointMeasurements()
            .sorted(Comparator.comparing(m -> m.getMac().toString())).collect(Collectors.toList());
        return !collect.isEmpty() ? collect.iterator().next().getMac().toString() : "";
    }

    @Override
    protected void runActionOnDomainRadio(Consumer<Radio> aContext) {
        // Replaces the radio shown in the row with its domain measured counterpart before running
        // the action.
        runActionOnDomainRadio(getDomainMeasuredRadio(radio), aContext);
    }

    @Override
    protected void showRadioEditPopup() {
        // nothing to do
    }

    @Override
    protected void updateBandChannelSelectionFromView() {
        // nothing to do
    }

    @Override
    protected void updateRadioSettingsContent() {
        // nothing to do
    }

    @Override
    protected void updateRadioInfoContainer() {
        // nothing to do
    }

    /**
     * An empty Pane gives the superclass a container with no content.
     */
    @Override
    protected Pane createRadioInfoContainer() {
        return new Pane();
    }

}
