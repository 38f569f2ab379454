/*
 * Builds one device-table row for a spectrum analyzer, made of a name label, an active/disabled
 * combo box, and a settings button beside a configuration summary. A user pick in the combo box
 * writes the active and automatic-configuration flags to the presenter's configuration manager
 * inside a start/stopConfigurationChange bracket. Change events from the manager for this analyzer
 * are deferred to the JavaFX thread and call updated(), which re-syncs the combo box, the button
 * and the summary from the manager. A counter mutes the combo listener while updated() moves the
 * selection itself. removed() unregisters the manager listener.
 */
package com.sellenia.sitesurvey.ui.device;

import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.device.generic.GenericDeviceConfigurationChangeListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumConfigurationModel;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumConfigurationView;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumUtils;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumUtils.ChannelRange;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerException;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SpectrumAnalyzerDeviceRow extends AbstractDeviceRow {

    private static final Logger LOGGER = Logger.getLogger(SpectrumAnalyzerDeviceRow.class);
    private static final Image SETTINGS_ICON = IconManager.getIconAsJfxImage("settings_20x20.png");

    private final SpectrumAnalyzer spectrumAnalyzer;

    private final Button channelsButton;
    private final ComboBox<SpectrumAnalyzerStatus>  stateBox;
    /**
     * A nonzero value means the current selection change comes from updated() rather than the
     * user, so the combo listener must not write it back to the manager.
     */
    private final AtomicInteger programmaticChangeCtr = new AtomicInteger(0);
    private final Label configSummaryLabel;

    private final GenericDeviceConfigurationChangeListener spectrumAnalyzerConfigurationChangeListener;

    public SpectrumAnalyzerDeviceRow(SpectrumAnalyzer spectrumAnalyzer, DeviceConfigurationPresenter presenter) {

        this.spectrumAnalyzer = spectrumAnalyzer;
        this.presenter = presenter;

        // EspSpectrumAnalyzer names are shown unchanged; other analyzers get the localized prefix
        // from getSpectrumUserInterfaceName.
        Label deviceName = new Label(spectrumAnalyzer instanceof EspSpectrumAnalyzer ?
                spectrumAnalyzer.getInformation().getFormattedDeviceName() :
                getSpectrumUserInterfaceName(spectrumAnalyzer.getInformation().getFormattedDeviceName()));
        deviceName.setTextFill(Color.BLACK);
        deviceNameNode = new SimpleObjectProperty<>(deviceName);

        channelsButton = createConfigurationAction();


        stateBox = new ComboBox<>(FXCollections.observableArrayList(SpectrumAnalyzerStatus.values()));

        // The initial selection is taken from the manager before the listener below is attached,
        // so it does not trigger a write back to the manager.
        if (presenter.getSpectrumAnalyzerConfigurationManager().isActive(spectrumAnalyzer)) {
            stateBox.getSelectionModel().select(SpectrumAnalyzerStatus.ACTIVE);
        } else {
            stateBox.getSelectionModel().select(SpectrumAnalyzerStatus.DISABLED);
        }

        stateBox.setPrefWidth(140.0);


        stateBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {

            if (programmaticChangeCtr.get() != 0) {
                return;
            }

            // Both flags are changed inside one start/stop bracket. Choosing ACTIVE also switches
            // automatic configuration on, and choosing DISABLED switches it off.
            presenter.getSpectrumAnalyzerConfigurationManager().startConfigurationChange();

            presenter.getSpectrumAnalyzerConfigurationManager().setActive(spectrumAnalyzer, newValue == SpectrumAnalyzerStatus.ACTIVE);
            presenter.getSpectrumAnalyzerConfigurationManager().setAutomaticConfiguration(spectrumAnalyzer, newValue == SpectrumAnalyzerStatus.ACTIVE);

            // If stopping the change fails, the error is only logged and the combo box keeps the
            // value the user chose.
            try {
                presenter.getSpectrumAnalyzerConfigurationManager().stopConfigurationChange();
            } catch (SpectrumAnalyzerException e) {
                LOGGER.error("Failed to " + (newValue == SpectrumAnalyzerStatus.ACTIVE ? "activate" : "deactivate") + " spectrum analyzer ", e);
            }
        });


        // Each list cell shows the status description through toString and carries the
        // switch-button style class; empty cells get no text.
        stateBox.setCellFactory(view -> {
            ListCell<SpectrumAnalyzerStatus> cell = new ListCell<SpectrumAnalyzerStatus>() {

                @Override
                public void updateItem(SpectrumAnalyzerStatus item, boolean empty) {
                    super.updateItem(item, empty);
                    if (item != null) {
                        setText(item.toString());
                    } else {
                        setText(null);
                    }
                }
            };

            cell.getStyleClass().add("switch-button");
            return cell;
        });


        configSummaryLabel = new Label();


        HBox channels = new HBox();
        channels.setAlignment(Pos.BASELINE_LEFT);
        channels.setSpacing(4.0);
        channels.getChildren().add(channelsButton);
        channels.getChildren().add(configSummaryLabel);

        deviceStatusNode = new SimpleObjectProperty<>(stateBox);
        deviceChannelsNodeRef = new SimpleObjectProperty<>(channels);

        // Events for other analyzers are ignored. Platform.runLater defers the refresh so that
        // updated() runs on the JavaFX application thread whatever thread sent the event.
        spectrumAnalyzerConfigurationChangeListener = o -> {

            if (!spectrumAnalyzer.equals(o)) {
                return;
            }
            Platform.runLater(() -> {
                updated();
            });
        };
        presenter.getSpectrumAnalyzerConfigurationManager().addConfigurationChangeListener(spectrumAnalyzerConfigurationChangeListener);

        // This first call sets the button's enabled state and the summary text from the manager's
        // current state.
        updated();
    }

    /**
     * The name is appended after the localized prefix and ": ", so a name X becomes "<prefix>: X".
     */
    public static String getSpectrumUserInterfaceName(String userVisibleSpectrumName) {
        return Messages.getString("SpectrumAnalyzerDeviceRow.SpectrumAnalyzer") + ": " + userVisibleSpectrumName;
    }

    @Override
    public void updated() {

        final boolean active = presenter.getSpectrumAnalyzerConfigurationManager().isActive(spectrumAnalyzer);

        // The combo box is reselected only when it disagrees with the manager. The try/finally
        // ensures an exception cannot leave the counter raised and the user listener muted for
        // good.
        if (active != (stateBox.getSelectionModel().getSelectedItem() == SpectrumAnalyzerStatus.ACTIVE)) {
            programmaticChangeCtr.incrementAndGet();
            try {
                stateBox.getSelectionModel().select(active ? SpectrumAnalyzerStatus.ACTIVE : SpectrumAnalyzerStatus.DISABLED);
            } finally {
                programmaticChangeCtr.decrementAndGet();
            }
        }

        // The settings button is enabled only when the analyzer is active and its configuration is
        // allowed.
        channelsButton.setDisable(!active || !SpectrumConfigurationModel.allowConfiguration(spectrumAnalyzer));

        // The summary reads the localized automatic text, or the channel range derived from the
        // configured frequency intervals (for example low 1 and high 11 give "1 - 11"), or is
        // empty when the analyzer is disabled.
        if (active) {
            if (presenter.getSpectrumAnalyzerConfigurationManager().isAutomaticConfiguration(spectrumAnalyzer)) {
                configSummaryLabel.setText(Messages.getString("SpectrumAnalyzerDeviceRow.Automatic"));
            } else {
                ChannelRange range = SpectrumUtils.channelRangeFromFrequencyInterval(presenter.getSpectrumAnalyzerConfigurationManager().getFrequencyIntervals(spectrumAnalyzer));
                configSummaryLabel.setText(range.getLowChannel() + " - " + range.getHiChannel());
            }
        } else {
            configSummaryLabel.setText("");
        }
    }

    /**
     * The manager listener is unregistered so that a discarded row is no longer refreshed.
     */
    @Override
    public void removed() {
        presenter.getSpectrumAnalyzerConfigurationManager().removeConfigurationChangeListener(spectrumAnalyzerConfigurationChangeListener);
    }

    /**
     * A click opens the Swing configuration dialog on the Swing event thread, building a fresh
     * model from the manager each time. The setDisable below only sets the initial state;
     * updated() recomputes it afterwards.
     */
    private Button createConfigurationAction() {

        Button settingsButton = new Button();
        settingsButton.setGraphic(new ImageView(SETTINGS_ICON));
        settingsButton.setPrefSize(22, 22);

        settingsButton.setAlignment(Pos.BASELINE_CENTER);

        settingsButton.setOnAction(event -> {

            SwingUtilities.invokeLater(() -> {

                SpectrumConfigurationModel model = new SpectrumConfigurationModel(presenter.getSpectrumAnalyzerConfigurationManager(), spectrumAnalyzer);
                SpectrumConfigurationView.openAsDialog(presenter.getParent(), model);
            });
        });

        if (!SpectrumConfigurationModel.allowConfiguration(spectrumAnalyzer)) {
            settingsButton.setDisable(true);
        }
        return settingsButton;
    }

    /**
     * toString returns a localized description, resolved once when the enum is initialized, and
     * the combo box cells display that text.
     */
    public enum SpectrumAnalyzerStatus {

        DISABLED(Messages.getString("SpectrumAnalyzerStatus.Disabled")),
        ACTIVE(Messages.getString("SpectrumAnalyzerStatus.Active"));

        private final String description;

        SpectrumAnalyzerStatus(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
