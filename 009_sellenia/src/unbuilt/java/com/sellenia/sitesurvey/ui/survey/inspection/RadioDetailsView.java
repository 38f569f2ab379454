/*
 * Builds a JavaFX grid panel that shows the details of one radio, with a caption in column 0 and
 * its value in column 1 of each row. Each call to updateContents clears the grid and rebuilds
 * every row from the given radio, choosing rows by whether the radio is simulated, measured Wi-Fi
 * or neither. For measured Wi-Fi radios, private helpers merge data from all the radio's access
 * point measurements into single display strings. The close label only clears the shared
 * visibility property. A mouse handler registered once in the constructor reads the radio stored
 * by the latest update.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.core.wifi.ie.generic.TPCReportInformationElement;
import com.sellenia.core.wifi.ie.vendorSpecific.CiscoDTPCInformationElement;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.accesspoint.TransmitPowerViewFXController;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingDetailsDialog;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorRadioTableView;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.ie.SelleniaCoreAdapters;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.PowerUnit;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadioDetailsView {

    public static final Logger LOGGER = LoggerFactory.getLogger(RadioDetailsView.class);

    /**
     * The "#.#" pattern keeps at most one fractional digit and drops a trailing zero, so 5.5
     * prints as "5.5" and 54.0 as "54"; the separator comes from the localized symbols.
     */
    private static final DecimalFormat RATE_FORMAT = new DecimalFormat("#.#", Localization.getDecimalFormatSymbols());

    /**
     * Captions are looked up once when the class loads and upper-cased with the default locale.
     */
    public static final String TOOLTIP_TECHNOLOGIES_TEXT = Messages.getString("SInspectorRadioTableView.TooltipTechnologies").toUpperCase();
    public static final String ANTENNA_LABEL_TEXT = Messages.getString("AntennaTypeEditor.AntennaLabel").toUpperCase();
    public static final String POWER_TEXT = Messages.getString("SimulatedRadioController.Power").toUpperCase();
    public static final String ANTENNA_HEIGHT_TEXT = Messages.getString("SimulatedRadioController.AntennaHeight").toUpperCase();
    public static final String MOUNTING_TEXT = Messages.getString("AccessPointEditView.Mounting").toUpperCase();
    public static final String SUPP_SPATIAL_STREAMS_TEXT = Messages.getString("RadioEditView.SupportedSpatialStreamsLabel").toUpperCase();
    public static final String SHORT_GUARD_INTERVAL_TEXT = Messages.getString("RadioEditView.ShortGuardIntervalCheckBox").toUpperCase();
    public static final String YES_TEXT = Messages.getString("DataHelper.Yes");
    public static final String NO_TEXT = Messages.getString("DataHelper.No");
    /**
     * This caption and the ones below are fixed literals, not looked up in Messages.
     */
    public static final String TOOLTIP_MBR_TEXT = "MBR";
    public static final String TOOLTIP_SUPPORTED_RATES_TEXT = Messages.getString("SInspectorRadioTableView.TooltipSupportedRates").toUpperCase();
    public static final String TOOLTIP_MAX_DATA_RATE_TEXT = Messages.getString("SInspectorRadioTableView.TooltipMaxDataRate").toUpperCase();
    public static final String TAGS_TEXT = Messages.getString("AccessPointEditView.Tags").toUpperCase();

    public static final String ENCRYPTION_TEXT = "ENCRYPTION";

    public static final String SSID_BSSID_TEXT = "SSID / BSSID";

    public static final String BLUETOOTH_TEXT = "Bluetooth";

    /**
     * Written only by the close label, which sets it to false; whatever watches the property does
     * the actual hiding.
     */
    private final BooleanProperty isVisibleProperty;
    private final PowerUnitSetting txPowerUnitSelection;
    private final LengthUnitSetting lengthUnitSelection;
    private final GridPane mainPane;

    /**
     * Stays null until the first updateContents call, so the mouse handler must check it before
     * use.
     */
    private Radio radio = null;

    public RadioDetailsView(final BooleanProperty isVisibleProperty,
                            final PowerUnitSetting txPowerUnitSelection,
                            final LengthUnitSetting lengthUnitSelection) {
        this.isVisibleProperty = isVisibleProperty;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.lengthUnitSelection = lengthUnitSelection;
        this.mainPane = new GridPane();
        mainPane.setVgap(5.0);

        mainPane.getStyleClass().add("expanded-radio-view");

        // Registered once here rather than in updateContents, because that method clears only the
        // children and leaves handlers on the pane itself.
        addMouseClickHandler();
    }

    public Pane getPane() {
        return mainPane;
    }

    private Label createViewCloseLabel() {
        final Label closeButton = UIUtil.createCloseLabel();
        // Pressing the label does not remove the pane; it only flips the visibility flag to false.
        closeButton.setOnMousePressed(evt -> isVisibleProperty.set(false));
        GridPane.setHalignment(closeButton, HPos.RIGHT);
        return closeButton;
    }

    /**
     * Caption cell: it grows horizontally and uses the secondary accent colour, so it contrasts
     * with the right-aligned value cells.
     */
    private static Label createRowDescriptionLabel(final String text) {
        final Label descLabel = new Label(text);
        GridPane.setHgrow(descLabel, Priority.ALWAYS);
        JavaFXStyle.styleLabel(descLabel, "font-color-secondary-accent");
        return descLabel;
    }

    private static Label createDataLabel(final String text) {
        final Label dataLabel = new Label(text);
        GridPane.setHgrow(dataLabel, Priority.ALWAYS);
        GridPane.setHalignment(dataLabel, HPos.RIGHT);
        JavaFXStyle.styleLabel(dataLabel);
        return dataLabel;
    }

    /**
     * Header label with the owner's name; the vertical padding sets it apart from the data rows
     * below.
     */
    private static Label createAPNameLabel(final String text) {
        final Label descLabel = new Label(text);
        JavaFXStyle.styleLabel(descLabel, "font-color-primary-accent");
        descLabel.setPadding(new Insets(5, 0, 5, 0));
        GridPane.setHalignment(descLabel, HPos.LEFT);
        return descLabel;
    }

    /**
     * Expects a radio with an owner, since the header reads the owner's name. Row 0 holds the
     * header and close label, and data starts at row 1. Each caption is added at the current row
     * and its value at row++, so both share a row before the counter moves on.
     */
    public void updateContents(Radio radio) {
        this.radio = radio;
        mainPane.getChildren().clear();
        int row = 1;
        mainPane.add(createAPNameLabel(radio.getOwner().getAccessPointNote().getName()), 0, 0);
        mainPane.add(createViewCloseLabel(), 1, 0);

        mainPane.add(createRowDescriptionLabel(TOOLTIP_TECHNOLOGIES_TEXT), 0, row);
        // isWlanRadio is taken to mean the object is a WifiRadio; the cast depends on that.
        if (radio.isWlanRadio()) {
            mainPane.add(createDataLabel(((WifiRadio) radio).getBandChannel().getBand().toString()), 1, row++);
        } else {
            mainPane.add(createDataLabel(BLUETOOTH_TEXT), 1, row++);
        }

        // Simulated radios show configured values (antenna, power, height, mounting), while
        // measured ones show values gathered from beacons.
        if (radio.isSimulated()) {
            SimulatedRadio simulatedRadio = (SimulatedRadio) radio;
            mainPane.add(createRowDescriptionLabel(ANTENNA_LABEL_TEXT), 0, row);
            mainPane.add(createDataLabel(simulatedRadio.getAntennaType().getName()), 1, row++);

            mainPane.add(createRowDescriptionLabel(POWER_TEXT), 0, row);
            // The display unit is read each time the view is rebuilt, so a unit change shows only
            // after the next updateContents.
            final String txPowerStr = txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS) ? simulatedRadio.getTransmitPower().toDbmString() + " dBm" : simulatedRadio.getTransmitPower().toMilliWattString();
            // EIRP is always computed from the dBm value together with the antenna type, whatever
            // unit was chosen for the transmit power.
            String powerString = txPowerStr + " / " +"EIRP: " + TransmitPowerViewFXController.calculateEIRP(simulatedRadio.getTransmitPower().dBmValue(), simulatedRadio.getAntennaType()) + "dB";
            mainPane.add(createDataLabel(powerString), 1, row++);

            mainPane.add(createRowDescriptionLabel(ANTENNA_HEIGHT_TEXT), 0, row);
            // The height is rounded in the chosen length unit and followed by its abbreviation.
            String heightStr = Double.toString(lengthUnitSelection.getLengthUnit().getRoundedLengthUnitValue(lengthUnitSelection.getLengthUnit(), simulatedRadio.getAntennaHeight())) + " " + lengthUnitSelection.getLengthUnit().getAbbrev();
            mainPane.add(createDataLabel(heightStr), 1, row++);

            mainPane.add(createRowDescriptionLabel(MOUNTING_TEXT), 0, row);
            mainPane.add(createDataLabel(simulatedRadio.getMounting().toString()), 1, row++);

            // Spatial streams and guard interval only apply to simulated Wi-Fi radios; other
            // simulated radios skip these two rows.
            if (simulatedRadio.isWlanRadio()) {
                SimulatedWifiRadio apRadio = (SimulatedWifiRadio) simulatedRadio;
                mainPane.add(createRowDescriptionLabel(SUPP_SPATIAL_STREAMS_TEXT), 0, row);
                mainPane.add(createDataLabel(Integer.toString(apRadio.getSpatialStreamCount())), 1, row++);

                mainPane.add(createRowDescriptionLabel(SHORT_GUARD_INTERVAL_TEXT), 0, row);
                mainPane.add(createDataLabel(apRadio.isShortGuardInterval() ? YES_TEXT : NO_TEXT), 1, row++);
            }
        } else if (radio.isWlanRadio()) {
            MeasuredWifiRadio mRadio = (MeasuredWifiRadio) radio;
            mainPane.add(createRowDescriptionLabel(SSID_BSSID_TEXT), 0, row);
            // Each SSID/BSSID pair takes its own row in column 1, and the caption appears only on
            // the first of them.
            for (String ssidAndBssid : findSSidBssidCombos((MeasuredWifiRadio) radio)) {
                mainPane.add(createDataLabel(ssidAndBssid), 1, row++);
            }

            // Leaves one empty grid row after the list as spacing. For example, two pairs starting
            // at row 2 fill rows 2 and 3, and the next caption lands on row 5.
            ++row;
            mainPane.add(createRowDescriptionLabel(SUPP_SPATIAL_STREAMS_TEXT), 0, row);
            mainPane.add(createDataLabel(Integer.toString(mRadio.getMaxSpatialStreamCount())), 1, row++);

            mainPane.add(createRowDescriptionLabel(TOOLTIP_MBR_TEXT), 0, row);
            mainPane.add(createDataLabel(InspectorRadioTableView.buildMBRString(mRadio)), 1, row++);

            mainPane.add(createRowDescriptionLabel(TOOLTIP_SUPPORTED_RATES_TEXT), 0, row);
            mainPane.add(createDataLabel(buildSupportedRatesString(mRadio)), 1, row++);

            mainPane.add(createRowDescriptionLabel(ENCRYPTION_TEXT), 0, row);
            mainPane.add(createDataLabel(buildSecurityString(mRadio)), 1, row++);

            mainPane.add(createRowDescriptionLabel(TOOLTIP_MAX_DATA_RATE_TEXT), 0, row);
            mainPane.add(createDataLabel(buildMaxRateString(mRadio)), 1, row++);

            // The power row is added only when some measurement carries a transmit power element.
            Optional<String> txPowerOptional = buildTxPowerString(mRadio);
            if (txPowerOptional.isPresent()) {
                mainPane.add(createRowDescriptionLabel(POWER_TEXT), 0, row);
                mainPane.add(createDataLabel(txPowerOptional.get()), 1, row++);
            }
        }

        // Like the SSID list, each tag takes its own row. With no tags the caption stands alone
        // and row is not advanced.
        mainPane.add(createRowDescriptionLabel(TAGS_TEXT), 0, row);
        for (final String tagString : radio.getOwner().getTagKeyValueStrings()) {
            mainPane.add(createDataLabel(tagString), 1, row++);
        }
    }

    /**
     * The wrapper decides what counts as a duplicate and how pairs are ordered, because distinct()
     * and the comparator-less sorted() use its equals/hashCode and natural order.
     */
    private List<String> findSSidBssidCombos(final MeasuredWifiRadio mRadio) {
        return mRadio.allAccessPointMeasurements()
                .stream()
                .map(AccessPointMeasurementWrapper::new)
                .distinct()
                .sorted()
                .map(AccessPointMeasurementWrapper::toString)
                .collect(Collectors.toList());
    }

    /**
     * Distinct security names, in the order they are first seen and joined with ", ", so WPA2,
     * WPA2, Open gives "WPA2, Open"; no measurements gives "".
     */
    private String buildSecurityString(final MeasuredWifiRadio mRadio) {
        final List<String> securityStrings = mRadio.allAccessPointMeasurements()
                .stream()
                .map(meas -> SelleniaCoreAdapters.getSecurityDisplayName(meas.getSecurity()))
                .distinct()
                .toList();
        final StringBuilder buf = new StringBuilder();
        for (int i = 0; i < securityStrings.size(); i++) {
            buf.append(securityStrings.get(i));
            if (i < securityStrings.size() - 1) {
                buf.append(", ");
            }
        }
        return buf.toString();
    }

    /**
     * Scans measurements in order and stops at the first one carrying either power element. When
     * one measurement has both, the TPC report is read second and overwrites the Cisco value.
     */
    private Optional<String> buildTxPowerString(final MeasuredWifiRadio mRadio) {
        for (final AccessPointMeasurement meas : mRadio.allAccessPointMeasurements()) {
            Optional<Integer> powerOptional = Optional.empty();

            final CiscoDTPCInformationElement cisco = meas.getInformationElement(CiscoDTPCInformationElement.class);
            if (cisco != null) {
                powerOptional = Optional.of(cisco.getTxPower());
            }

            final TPCReportInformationElement dot11h = meas.getInformationElement(TPCReportInformationElement.class);
            if (dot11h != null) {
                powerOptional = Optional.of(dot11h.txPower());
            }

            if (powerOptional.isPresent()) {
                if (txPowerUnitSelection.getTxPowerUnit().equals(PowerUnit.DBMS)) {
                    // The dBm form is the integer as sent plus the localized dBm unit, for example
                    // "17 dBm".
                    return Optional.of(Integer.toString(powerOptional.get()) + " " + Messages.getString("DefaultUnitFormat.DBm"));
                } else {
                    // The integer reaches Power.dBm as the same value in double form (17 becomes
                    // 17.0), and the result is then shown as milliwatts.
                    String milliWattPowerStr = Power.dBm(Double.parseDouble(Integer.toString(powerOptional.get()))).toMilliWattString();
                    return Optional.of(milliWattPowerStr);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Rates from all measurements are merged into one ascending, duplicate-free set, and the basic
     * rates the collector reports go into mbrs. For rates {1, 2, 5.5, 11} with basic rates {1, 2},
     * the result is "1(B), 2(B), 5.5, 11".
     */
    private static String buildSupportedRatesString(final MeasuredWifiRadio mRadio) {
        final SortedSet<Double> supportedRatesMegabits = new TreeSet<>();
        final Set<Double> mbrs = new HashSet<>();
        for (final AccessPointMeasurement meas : mRadio.allAccessPointMeasurements()) {
            InspectorRadioTableView.collectSupportedDataRates(meas, supportedRatesMegabits, mbrs);
        }

        final StringBuilder ratesBuf = new StringBuilder();
        for (final double rateMbits : supportedRatesMegabits) {
            // The separator goes only before entries after the first, so the string has no leading
            // or trailing comma.
            if (!ratesBuf.isEmpty()) {
                ratesBuf.append(", ");
            }
            ratesBuf.append(RATE_FORMAT.format(rateMbits));

            // An exact Double equality lookup, so a rate is marked only if the collector stored
            // the identical value in both sets.
            if (mbrs.contains(rateMbits)) {
                ratesBuf.append("(B)");
            }
        }
        final String supportedRatesString = ratesBuf.toString();
        return supportedRatesString;
    }

    /**
     * The first measurement's rate seeds maxRate, and later ones replace it only when strictly
     * greater, so on a tie the earliest measurement's rate is kept.
     */
    private static String buildMaxRateString(final MeasuredWifiRadio mRadio) {
        DataRate maxRate = null;
        for (final AccessPointMeasurement meas : mRadio.allAccessPointMeasurements()) {
            final DataRate rate = meas.getMaxDataRate();
            if (maxRate == null || rate.greaterThan(maxRate)) {
                maxRate = rate;
            }
        }
        return maxRate.describe(true);
    }

    private void addMouseClickHandler() {
        // Alt + shortcut + primary click opens the grouping debug details of the shown radio
        mainPane.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            // "Shortcut" is Ctrl or Cmd depending on the platform. The null check covers clicks
            // that arrive before the first updateContents.
            if (radio != null && event.getButton().equals(MouseButton.PRIMARY) && event.isAltDown() && event.isShortcutDown()) {
                // Consuming the press keeps it from reaching other handlers once the debug dialog
                // takes over.
                event.consume();
                GroupingDetailsDialog.INSTANCE.showDialog(radio.describeRadioMeasurements(GroupingDetailsDialog.GROUPING_DETAILS_DEBUG));
            }
        });
    }
}
