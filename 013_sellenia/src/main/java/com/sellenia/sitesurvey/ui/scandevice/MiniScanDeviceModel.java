/*
 * Wraps one scan device for the compact UI. The constructor collects the scanning units of the
 * device's card scanners and mirrors its battery and temperature properties into read-only
 * wrappers that are updated on the Swing event thread. It builds one Wi-Fi band model per known
 * band, and only if there are scanning units, plus one spectrum model per spectrum analyzer, then
 * starts a background firmware-update check. As a ScanningSink, it forwards pushed scannings to
 * every band model, but only when their scanning unit belongs to this device. Most accessors
 * delegate to the manager, and destroy() detaches the three listeners the constructor added.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.esp.EspEndpointManager;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;
import com.sellenia.sitesurvey.scandevice.ScanDevice;
import com.sellenia.sitesurvey.scandevice.TemperatureStatus;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.ui.device.DeviceConfiguration;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumModel;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.updatecheck.ReleaseNotesFetcher;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckController;
import com.sellenia.ui.updatecheck.SidekickFirmwareUpdateCheckSelection;
import com.sellenia.ui.updatecheck.SidekickReleaseNotes;
import com.sellenia.ui.updatecheck.VersionNotFoundException;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.ScanningUnit;

import java.net.SocketTimeoutException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.SwingUtilities;

import nu.xom.Document;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

public class MiniScanDeviceModel implements ScanningSink {

    private static final Logger LOGGER =
        Logger.getLogger(MiniScanDeviceModel.class);
    private final MiniScanDeviceManager manager;
    private final ScanDevice scanDevice;
    /**
     * Scanning units of this device's card scanners; push uses them as a filter, and the
     * constructor builds band models only if the set is non-empty.
     */
    private final Set<ScanningUnit> scanDeviceScanningUnits;
    /**
     * Stays empty when the device has no card scanners, so getWifiBandModel then returns null for
     * every band.
     */
    private final Map<FrequencyBand, MiniScanDeviceWifiBandModel> wifiBandModels;
    private final Map<SpectrumAnalyzer, MiniSpectrumModel> spectrumModels;
    /**
     * Kept as fields so destroy can remove exactly the listener instances that were added.
     */
    private final ChangeListener<Optional<Percentage>> batteryPercentageListener;
    private final ChangeListener<Optional<BatteryStatus>> batteryStatusListener;
    private final ChangeListener<Optional<TemperatureStatus>> temperatureStatusListener;
    /**
     * Package-private wrappers seeded at construction; after that, only the listeners change them,
     * always through invokeLater.
     */
    final ReadOnlyObjectWrapper<Optional<Percentage>> batteryPercentage;
    final ReadOnlyObjectWrapper<Optional<BatteryStatus>> batteryStatus;
    final ReadOnlyObjectWrapper<Optional<TemperatureStatus>> temperatureStatus;
    private final Version firmwareVersion;
    private final Version protocolVersion ;
    private final String serialNumber;

    public MiniScanDeviceModel(
            MiniScanDeviceManager manager,
            ScanDevice scanDevice) {
        this.manager = manager;
        this.scanDevice = scanDevice;
        scanDeviceScanningUnits = new HashSet<>();
        // Scanners that are not CardScanner contribute no unit, and two scanners with the same
        // unit collapse into one set entry.
        for (Scanner scanner : scanDevice.getScanners()) {
            if (scanner instanceof CardScanner) {
                scanDeviceScanningUnits.add(((CardScanner) scanner).getScanningInterface().getScanningUnit());
            }
        }

        // The current device values are copied first so the wrappers hold a value before any
        // change event arrives.
        batteryPercentage = new ReadOnlyObjectWrapper<>(scanDevice.batteryPercentageProperty().get());
        batteryStatus = new ReadOnlyObjectWrapper<>((scanDevice.batteryStatusProperty().get()));
        temperatureStatus = new ReadOnlyObjectWrapper<>((scanDevice.temperatureStatusProperty().get()));
        // Parsed once here, so getFirmwareVersion and getProtocolVersion return this snapshot, not
        // a later device value.
        firmwareVersion = Version.fromString(scanDevice.getInformation().getFirmware());
        protocolVersion = Version.fromString(scanDevice.getProtocolVersion());
        serialNumber = scanDevice.getInformation().getSerial();

        // Run updates in UI event dispatch thread
        batteryPercentageListener = new ChangeListener<Optional<Percentage>>() {
            @Override
            public void changed(ObservableValue<? extends Optional<Percentage>> observable, Optional<Percentage> oldValue, Optional<Percentage> newValue) {
                // The set is posted to the Swing event dispatch thread, so observers of the
                // wrapper run there, whatever thread changed the device property.
                SwingUtilities.invokeLater(() -> {
                    batteryPercentage.set(newValue);
                });
            }
        };
        batteryStatusListener = new ChangeListener<Optional<BatteryStatus>>() {
            @Override
            public void changed(ObservableValue<? extends Optional<BatteryStatus>> observable, Optional<BatteryStatus> oldValue, Optional<BatteryStatus> newValue) {
                SwingUtilities.invokeLater(() ->  {
                    batteryStatus.set(newValue);
                });
            }
        };
        temperatureStatusListener = new ChangeListener<Optional<TemperatureStatus>>() {
            @Override
            public void changed(ObservableValue<? extends Optional<TemperatureStatus>> observable, Optional<TemperatureStatus> oldValue, Optional<TemperatureStatus> newValue) {
                SwingUtilities.invokeLater(() -> {
                    temperatureStatus.set(newValue);
                });
            }
        };
        scanDevice.batteryPercentageProperty().addListener(batteryPercentageListener);
        scanDevice.batteryStatusProperty().addListener(batteryStatusListener);
        scanDevice.temperatureStatusProperty().addListener(temperatureStatusListener);
        wifiBandModels = new HashMap<>();
        // Without scanning units, push drops every scanning, so no band models are built.
        if (!scanDeviceScanningUnits.isEmpty()) {
            // All band models share this object as parent and the manager's regulatory domain
            // selection.
            for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                wifiBandModels.put(band, new MiniScanDeviceWifiBandModel(
                        this,
                        manager.getRegulatoryDomainSelection(),
                        band));
            }
        }
        spectrumModels = new HashMap<>();
        for (SpectrumAnalyzer sa : scanDevice.getSpectrumAnalyzers()) {
            spectrumModels.put(sa, new MiniSpectrumModel(
                    manager.getSpectrumAnalyzerManager(),
                    manager.getSpectrumAnalyzerConfigurationManager(),
                    manager.getTimeSource(),
                    manager.getSurveyRecorder(),
                    sa,
                    manager.getRegulatoryDomainSelection()));
        }

        // Runs last because the background check reads scanDevice, manager and both version
        // fields, which must already be assigned.
        checkForAvailableFirmwareUpdates();
    }

    @Override
    public void push(Scanning scanning) {
        // Scannings from units that are not this device's are ignored; with an empty unit set,
        // every scanning returns here.
        if (!scanDeviceScanningUnits.contains(scanning.getScanningUnit())) {
            return;
        }
        // Each band model receives every accepted scanning in turn.
        wifiBandModels.values().forEach((model) -> {
            model.push(scanning);
        });
    }

    /**
     * Returns null for a band absent from the map, for example on a device with no card scanners.
     */
    MiniScanDeviceWifiBandModel getWifiBandModel(FrequencyBand frequencyBand) {
        return wifiBandModels.get(frequencyBand);
    }

    Collection<MiniSpectrumModel> getSpectrumModels() {
        return spectrumModels.values();
    }

    ScanDevice getScanDevice() {
        return scanDevice;
    }

    public String getDisplayName() {
        return scanDevice.getInformation().getModel();
    }

    ReadOnlyObjectProperty<Optional<Percentage>> getBatteryPercentage() {
        return batteryPercentage.getReadOnlyProperty();
    }

    ReadOnlyObjectProperty<Optional<BatteryStatus>> getBatteryStatus() {
        return batteryStatus.getReadOnlyProperty();
    }

    ReadOnlyObjectProperty<Optional<TemperatureStatus>> getTemperatureStatus() {
        return temperatureStatus.getReadOnlyProperty();
    }

    ScanningService getScanningService() {
        return manager.getScanningService();
    }

    /**
     * Only the three property listeners are removed; the band and spectrum models are left as they
     * are.
     */
    void destroy() {
        scanDevice.batteryPercentageProperty().removeListener(batteryPercentageListener);
        scanDevice.batteryStatusProperty().removeListener(batteryStatusListener);
        scanDevice.temperatureStatusProperty().removeListener(temperatureStatusListener);
    }

    Version getFirmwareVersion() {
        return firmwareVersion;
    }

    String getSerialNumber(){
        return serialNumber;
    }

    Version getProtocolVersion() {
        return protocolVersion;
    }

    UserSettings getUserSettings() {
        return manager.getUserSettings();
    }

    SystemFlags getSystemFlags() {
        return manager.getSystemFlags();
    }

    /**
     * Returns the manager's success flag; the popup controller uses it to choose between an error
     * alert and a "saved" alert.
     */
    boolean getScanDeviceLog(Path path) {
        return manager.getScanDeviceLog(scanDevice, path);
    }

    ClientGateway getClientGateway() {
        // Yields null when the manager has no gateway for this device, and that null is passed on
        // to the update dialog.
        return manager.getClientGatewayForScanDevice(scanDevice).orElse(null);
    }

    public DeviceConfiguration getDeviceConfiguration() {
        return manager.getDeviceConfiguration();
    }

    void stopSurveyRecording() {
        manager.stopSurveyRecording();
    }

    /**
     * When the update check is disabled, no fetch task is created and no background thread is
     * started.
     */
    private void checkForAvailableFirmwareUpdates() {
        SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection =
                new SidekickFirmwareUpdateCheckSelection(getUserSettings(), getSystemFlags());
        FutureTask<Document> futureTask = null;

        // Fetch Sidekick release notes only if the Sidekick update check is enabled
        if (sidekickFirmwareUpdateCheckSelection.isUpdateCheckEnabled()) {
            // A system property named releaseNotesSidekickUrl, if set, overrides the product's
            // default release-notes URL.
            String sidekickReleaseNotesUrl = System.getProperty("releaseNotesSidekickUrl",
                    ProductInformationUtil.INSTANCE.getSidekickReleaseNotesUrl());
            futureTask = ReleaseNotesFetcher.fetchReleaseNotesLater(sidekickReleaseNotesUrl);
        }
        if (null != futureTask) {
            displayNewUpdateNotification(futureTask, sidekickFirmwareUpdateCheckSelection);
        }
    }

    private void displayNewUpdateNotification(
            FutureTask<Document> futureTask,
            SidekickFirmwareUpdateCheckSelection sidekickFirmwareUpdateCheckSelection) {

        // Runs on its own thread so fetching the notes does not block the caller; only the dialog
        // is moved to the JavaFX thread.
        final Runnable runnable = () -> {
            try {
                final Optional<int[]> supportedFirmwareMajorVersions = scanDevice.getCapabilities().supportedFirmwareMajorVersions();
                final OptionalInt latestSupportedProtocolMajorVersion = EspEndpointManager.latestSupportedEspProtocolMajorVersion();
                // If the device reports no supported firmware majors, or no ESP protocol major is
                // known, the release notes are never fetched.
                if (!supportedFirmwareMajorVersions.isPresent() || !latestSupportedProtocolMajorVersion.isPresent()) {
                    return;
                }

                futureTask.run(); //Run synchronously - the thread is already new

                // The task has already run, so get() returns at once; a failure inside the fetch
                // surfaces here as ExecutionException.
                SidekickReleaseNotes sidekickReleaseNotes = new SidekickReleaseNotes(
                        futureTask.get(),
                        supportedFirmwareMajorVersions.get(),
                        latestSupportedProtocolMajorVersion.getAsInt());

                // The same query as above is read again; an empty result here does not stop the
                // check, it only disables the third suppression case below.
                final OptionalInt latestSupportedEspProtocolMajorVersion = EspEndpointManager.latestSupportedEspProtocolMajorVersion();
                // No dialog is shown in three cases. The first is when a firmware update timestamp
                // is already recorded for this serial. The second is when the user chose to skip
                // the latest supported version. The third is when the current firmware is that
                // version or ranks above it and the device protocol major is at most the latest
                // supported one.
                // For example, protocol major 3 with latest supported 4 is suppressed, while 5
                // with latest 4 still shows the dialog.
                if (manager.getSystemFlags().getFWVersionUpdateTimestamp(scanDevice.getInformation().getSerial()) > 0L
                        || sidekickFirmwareUpdateCheckSelection.shouldSkip(sidekickReleaseNotes.getLatestSupportedVersion())
                        || (Version.compare(getFirmwareVersion(), sidekickReleaseNotes.getLatestSupportedVersion()) >= 0
                        && latestSupportedEspProtocolMajorVersion.isPresent()
                        && Integer.parseInt(getProtocolVersion().getMajorVersionNumber()) <= latestSupportedEspProtocolMajorVersion.getAsInt())) {
                    return;
                }

                // The dialog is built and started on the JavaFX thread, with the firmware version
                // parsed again from the device information.
                JavaFXUtil.runLaterInJfxThread(() -> new SidekickFirmwareUpdateCheckController(
                        manager.getParentFrame(),
                        Messages.getString("CheckForSidekickFirmwareUpdatesAction.DialogTitle"),
                        Messages.getString("DefaultUpdateNotificationView.UpdateButtonText"),
                        sidekickReleaseNotes,
                        Version.fromString(scanDevice.getInformation().getFirmware()),
                        sidekickFirmwareUpdateCheckSelection,
                        getClientGateway(),
                        scanDevice,
                        getSystemFlags()
                ).start());
            } catch (VersionNotFoundException e) {
                // Each failure below is only logged; no dialog is shown and the thread ends.
                LOGGER.error("Unable to parse version number ", e);
            } catch (InterruptedException e) {
                LOGGER.error("Unable to retrieve release notes ", e);
            } catch (NumberFormatException e) {
                // Raised when the protocol major in the suppression test is not an integer.
                LOGGER.error("Version number is not digit", e);
            } catch (ExecutionException e) {
                // The cause, not the wrapper, decides the log message: timeout, parse failure or
                // anything else.
                Throwable rootCause = e.getCause();
                if (rootCause instanceof SocketTimeoutException) {
                    LOGGER.error("Timeout when fetching release notes", rootCause);
                } else if (rootCause instanceof ParsingException) {
                    LOGGER.error("Unable to parse release notes", rootCause);
                } else {
                    LOGGER.error("Exception while fetching release notes", rootCause);
                }
            }
        };
        // A new thread is started each time a model is built with the update check enabled.
        new Thread(runnable, "Sidekick release notes fetcher").start();

    }
}
