/*
 * Combo box model for choosing a spectrum capture interval from eight fixed durations, 5 seconds
 * to 20 minutes, with 5 seconds selected by default. It listens to the Sidekick spectrum analyzer.
 * When an analyzer connects, or is already present at registration, its device model decides on
 * the FX thread whether all durations are enabled or the 5 and 10 second options are disabled.
 * List and button cells show each duration with its unit localised and style disabled entries
 * through JavaFXStyle.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.Duration;
import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumAnalyzerListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.model.scandevice.SidekickUtil;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.control.cell.ComboBoxListCell;

public class SpectrumTimeIntervalModel extends SelectableComboBoxBase<Duration> {

    private static final ArrayList<Duration> initialOptions = new ArrayList<>();
    private static final Duration DEFAULT_DURATION = Duration.seconds(5);
    /**
     * Durations disabled when the connected analyzer is not a Sidekick two device.
     */
    public static final List<Duration> SK1_DISABLED_DURATIONS = List.of(
            Duration.seconds(5), Duration.seconds(10));

    static {
        // The durations are listed in ascending order, and this list is handed to the base class
        // as the options.
        initialOptions.add(Duration.seconds(5));
        initialOptions.add(Duration.seconds(10));
        initialOptions.add(Duration.seconds(30));
        initialOptions.add(Duration.seconds(60));
        initialOptions.add(Duration.seconds(120));
        initialOptions.add(Duration.seconds(300));
        initialOptions.add(Duration.seconds(600));
        initialOptions.add(Duration.seconds(1200));
    }

    public SpectrumTimeIntervalModel() {
        super(initialOptions);
        setupLocalisedLabels();

        Sidekick.SIDEKICK.addSpectrumAnalyzerListener(new SpectrumAnalyzerListener() {
            @Override
            public void initialSpectrumAnalyzer(EspSpectrumAnalyzer initialAnalyzer) {
                // A null initial analyzer means none is connected yet, so availability stays as
                // the base class set it.
                if (initialAnalyzer != null) {
                    spectrumAnalyzerConnected(initialAnalyzer);
                }
            }

            @Override
            public void spectrumAnalyzerConnected(EspSpectrumAnalyzer analyzer) {
                SpectrumAnalyzerInformation information = analyzer.getInformation();
                // Enabling and disabling options touches the combo box, so it runs on the FX
                // application thread; the analyzer information is read before that hop.
                Platform.runLater(() -> {
                    if (SidekickUtil.isSidekickTwoDevice(information.getVendorName(),
                            ((SidekickDeviceInformation) information.getScanDeviceInformation().get()).getModel())) {
                        enableAllBut(Collections.emptyList());
                    } else {
                        enableAllBut(SK1_DISABLED_DURATIONS);
                    }
                });

            }
        });

        // The default is selected last, after the labels and the listener are in place.
        selectDefaultDuration();

    }

    private void setupLocalisedLabels() {
        ComboBox<Duration> comboBox = getComboBox();
        List<Duration> disabledOptions = getDisabledOptions();
        // The popup cells and the button cell share the disabled list obtained here and check it
        // each time they render.
        comboBox.setCellFactory(view -> new SpectrumTimeIntervalListCell(disabledOptions));
        comboBox.setButtonCell(new SpectrumTimeIntervalListCell(disabledOptions));
    }

    /**
     * This method localises the unit part of the string, here is a mapping matrix between unit/durationString:
     * second -> 1 second
     * seconds -> 5 seconds
     * minute -> 1 minute
     * minutes -> 10 minutes
     *
     * @param durationString a duration string,
     * @return localised version of it.
     */
    String localizeDurationString(String durationString) {
        String unit = extractUnitFromDurationString(durationString);

        // The unit is mapped to its localised message, and an unknown unit maps to itself, so the
        // string comes back unchanged. For example, 5 seconds becomes 5 followed by the localised
        // plural seconds text.
        String localizedUnit = switch (unit) {
            case "second" -> Messages.getString("SpectrumTimeIntervalModel.Second");
            case "seconds" -> Messages.getString("SpectrumTimeIntervalModel.Seconds");
            case "minute" -> Messages.getString("SpectrumTimeIntervalModel.Minute");
            case "minutes" -> Messages.getString("SpectrumTimeIntervalModel.Minutes");
            default -> unit; // Fallback for unexpected cases
        };

        return durationString.replace(unit, localizedUnit);
    }

    private String extractUnitFromDurationString(String durationString) {
        // Takes the second space-separated token, so the string needs at least one space; for
        // example, 10 minutes gives minutes.
        return durationString.split(" ")[1];
    }

    public Duration getSelectedInterval() {
        return getSelectedItem();
    }

    public void selectDefaultDuration() {
        select(DEFAULT_DURATION);
    }

    /**
     * Inner class so each cell can call localizeDurationString on the model.
     */
    class SpectrumTimeIntervalListCell extends ComboBoxListCell<Duration> {

        private final List<Duration> disabledOptions;

        public SpectrumTimeIntervalListCell(List<Duration> disabledOptions) {
            super();
            this.disabledOptions = disabledOptions;
        }

        @Override
        public void updateItem(Duration item, boolean empty) {
            super.updateItem(item, empty);
            // Empty cells clear their text and graphic, since cells are reused for different
            // items.
            if (empty || item == null) {
                setText(null);
                setGraphic(null);
            } else {
                String itemText = localizeDurationString(item.toString());
                setText(itemText);
                JavaFXStyle.styleDisabled(this, disabledOptions.contains(item));
            }
        }

    }
}
