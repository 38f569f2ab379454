/*
 * Wraps one connected Sidekick device for the mini view. It copies the device's battery
 * percentage, battery status and temperature into read-only JavaFX properties. It builds one Wi-Fi
 * band model per known band when the device has card scanners, and a spectrum model when the
 * shared Sidekick exposes a spectrum analyzer. It then passes incoming scannings to the band
 * models. Construction also starts a background firmware update check that may open a dialog on
 * the JavaFX thread. The listeners added to the device stay attached until destroy is called.
 */
package com.sellenia.sitesurvey.ui.scandevice;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.esp.EspCardScanner;
import com.sellenia.client.esp.EspSpectrumAnalyzer;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.client.esp.SpectrumAnalyzer;
import com.sellenia.fraction.Percentage;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.scandevice.SidekickUtil;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.scandevice.BatteryStatus;
import com.sellenia.sitesurvey.scandevice.SidekickDevice;
import com.sellenia.sitesurvey.scandevice.TemperatureStatus;
import com.sellenia.sitesurvey.scanning.ScanningService;
import com.sellenia.sitesurvey.ui.spectrum.MiniSpectrumModel;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.updatecheck.CheckForEspScanDeviceFirmwareUpdatesAction;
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

import nu.xom.Document;
import nu.xom.ParsingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiniSidekickDeviceModel {
    private static final Logger LOGGER = LoggerFactory.getLogger(MiniSidekickDeviceModel.class);

    private final MiniSidekickDeviceManager manager;
    private final SidekickDevice sidekickDevice;
    /**
     * Scanning units of this device's card scanners. forwardScanning uses them to tell whether a
     * scanning belongs to this device.
     */
    private final Set<ScanningUnit> scanDeviceScanningUnits;
    private final Map<FrequencyBand, MiniSidekickDeviceWifiBandModel> wifiBandModels;
    private final Map<SpectrumAnalyzer, MiniSpectrumModel> spectrumModels;

    /**
     * The listeners are kept as fields so that destroy can remove the same instances it added.
     */
    private final ChangeListener<Optional<Percentage>> batteryPercentageListener;
    private final ChangeListener<Optional<BatteryStatus>> batteryStatusListener;
    private final ChangeListener<Optional<TemperatureStatus>> temperatureStatusListener;
    /**
     * Each wrapper starts with the device's current value and is then kept in step by the
     * listeners below. Callers only get the read-only views.
     */
    private final ReadOnlyObjectWrapper<Optional<Percentage>> batteryPercentage;
    private final ReadOnlyObjectWrapper<Optional<BatteryStatus>> batteryStatus;
    private final ReadOnlyObjectWrapper<Optional<TemperatureStatus>> temperatureStatus;
    private final Version firmwareVersion;
    private final Version protocolVersion;
    private final String serialNumber;

    public MiniSidekickDeviceModel(MiniSidekickDeviceManager manager, SidekickDevice sidekickDevice) {
        this.manager = manager;
        this.sidekickDevice = sidekickDevice;
        this.scanDeviceScanningUnits = new HashSet<>();
        for (EspCardScanner scanner : sidekickDevice.getScanners()) {
            this.scanDeviceScanningUnits.add(scanner.getScanningUnit());
        }
        // The wrappers are seeded before the listeners are attached, so a value that is already
        // set shows at once and does not wait for the next change.
        batteryPercentage = new ReadOnlyObjectWrapper<>(sidekickDevice.batteryPercentageProperty().get());
        batteryStatus = new ReadOnlyObjectWrapper<>(sidekickDevice.batteryStatusProperty().get());
        temperatureStatus = new ReadOnlyObjectWrapper<>(sidekickDevice.temperatureStatusProperty().get());
        firmwareVersion = Version.fromString(sidekickDevice.getInformation().getFirmware());
        protocolVersion = Version.fromString(sidekickDevice.getProtocolVersion());
        serialNumber = sidekickDevice.getInformation().getSerial();

        batteryPercentageListener = (o, oldValue, newValue) -> batteryPercentage.set(newValue);
        batteryStatusListener = (o, oldValue, newValue) -> batteryStatus.set(newValue);
        temperatureStatusListener = (o, oldValue, newValue) -> temperatureStatus.set(newValue);

        sidekickDevice.batteryPercentageProperty().addListener(batteryPercentageListener);
        sidekickDevice.batteryStatusProperty().addListener(batteryStatusListener);
        sidekickDevice.temperatureStatusProperty().addListener(temperatureStatusListener);

        wifiBandModels = new HashMap<>();
        // Band models exist only when the device reported at least one scanner. Otherwise the map
        // stays empty and getWifiBandModel returns null for every band.
        if (!scanDeviceScanningUnits.isEmpty()) {
            for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                wifiBandModels.put(band, new MiniSidekickDeviceWifiBandModel(this, manager.getRegulatoryDomainSelection(), band));
            }
        }

        spectrumModels = new HashMap<>();
        // The analyzer comes from the global Sidekick.SIDEKICK rather than from sidekickDevice.
        // When it is null, no spectrum model is created and getSpectrumModels is empty.
        EspSpectrumAnalyzer scanner = Sidekick.SIDEKICK.getSpectrumAnalyzer();
        if (scanner != null) {
            spectrumModels.put(scanner, new MiniSpectrumModel(manager.getTimeSource(), manager.getSurveyRecorder(), scanner, manager.getRegulatoryDomainSelection()));
        }

        // Called last, so the manager, the device and the parsed versions are all set before the
        // update thread reads them through this object.
        checkForAvailableFirmwareUpdates();
    }

    /**
     * Scannings from units that are not this device's scanners are dropped. An accepted scanning
     * goes to every band model, whatever its band.
     */
    public void forwardScanning(Scanning scanning) {
        if (scanDeviceScanningUnits.contains(scanning.getScanningUnit())) {
            wifiBandModels.values().forEach(wifiBandModel -> wifiBandModel.push(scanning));
        }
    }

    /**
     * Returns null for a band without a model, for example any band when the device had no
     * scanners.
     */
    MiniSidekickDeviceWifiBandModel getWifiBandModel(FrequencyBand band) {
        return wifiBandModels.get(band);
    }

    Collection<MiniSpectrumModel> getSpectrumModels() {
        return spectrumModels.values();
    }

    SidekickDevice getSidekickDevice() {
        return sidekickDevice;
    }

    public String getDisplayName() {
        return sidekickDevice.getInformation().getModel();
    }

    ReadOnlyObjectProperty<Optional<Percentage>> getBatteryPercentage() {
        return batteryPercentage.getReadOnlyProperty();
    }

    ReadOnlyObjectProperty<Optional<BatteryStatus>> getBatteryStatus() {
        return batteryStatus.getReadOnlyProperty();
    }

    ScanningService getScanningService() {
        return manager.getScanningService();
    }

    /**
     * Detaches only the three device listeners. The band and spectrum models are left as they are.
     */
    void destroy() {
        sidekickDevice.batteryPercentageProperty().removeListener(batteryPercentageListener);
        sidekickDevice.batteryStatusProperty().removeListener(batteryStatusListener);
        sidekickDevice.temperatureStatusProperty().removeListener(temperatureStatusListener);
    }

    Version getFirmwareVersion() {
        return firmwareVersion;
    }

    String getSerialNumber() {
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

    boolean getScanDeviceLog(Path path) {
        return manager.getScanDeviceLog(path);
    }

    /**
     * Returns null when the shared Sidekick is not connected. This value is passed straight into
     * the update dialog controller.
     */
    ClientGateway getClientGateway() {
        return Sidekick.SIDEKICK.isConnected() ? Sidekick.SIDEKICK.getGateway() : null;
    }

    void stopSurveyRecording() {
        manager.stopSurveyRecording();
    }

    /**
     * The check runs only if the selection built from user settings and system flags enables it.
     * The release-notes URL depends on whether vendor and model identify a Sidekick 2 device. A
     * null fetch task means nothing further happens.
     */
    private void checkForAvailableFirmwareUpdates() {
        SidekickFirmwareUpdateCheckSelection selection = new SidekickFirmwareUpdateCheckSelection(getUserSettings(), getSystemFlags());
        if (selection.isUpdateCheckEnabled()) {
            FutureTask<Document> releaseNotesFetchTask = ReleaseNotesFetcher.fetchReleaseNotesLater(
                    CheckForEspScanDeviceFirmwareUpdatesAction.getSidekickReleaseNotesUrl(false, SidekickUtil.isSidekickTwoDevice(sidekickDevice.getInformation().getVendor(),
                            sidekickDevice.getInformation().getModel())));
            if (releaseNotesFetchTask != null) {
                displayNewUpdateNotification(releaseNotesFetchTask, selection);
            }
        }
    }

    /**
     * Starts a new thread for each call, so the release-notes download and parsing never block the
     * caller, which is the constructor.
     */
    private void displayNewUpdateNotification(FutureTask<Document> releaseNotesFetchTask,
                                              SidekickFirmwareUpdateCheckSelection selection) {
        Runnable runnable = () -> {
            try {
                final Optional<int[]> versionsOpt = sidekickDevice.getCapabilities().supportedFirmwareMajorVersions();
                final OptionalInt protocolMajorVersionOpt = Sidekick.latestSupportedEspProtocolMajorVersion();
                // If the device reports no supported firmware majors, or no latest protocol major
                // is known, the thread ends before anything is downloaded.
                if (!versionsOpt.isPresent() || !protocolMajorVersionOpt.isPresent()) {
                    return;
                }
                // run executes the fetch on this worker thread. get on the next line then returns
                // the document at once, or throws an ExecutionException wrapping the fetch
                // failure.
                releaseNotesFetchTask.run();

                SidekickReleaseNotes releaseNotes = new SidekickReleaseNotes(releaseNotesFetchTask.get(), versionsOpt.get(), protocolMajorVersionOpt.getAsInt());
                // The protocol major is read again here for the decision below. The early return
                // above only guarantees it was present at that moment.
                final OptionalInt protocolMajorVersion = Sidekick.latestSupportedEspProtocolMajorVersion();
                // The dialog needs three things: no update timestamp recorded for this serial (<=
                // 0), the user has not skipped the latest version, and one further condition. That
                // condition is met when the firmware is older than the latest supported
                // version, or no protocol major is known, or the device's protocol major exceeds
                // the supported one (e.g. device 3 vs supported 2).
                if (manager.getSystemFlags().getFWVersionUpdateTimestamp(sidekickDevice.getInformation().getSerial()) <= 0
                        && !selection.shouldSkip(releaseNotes.getLatestSupportedVersion())
                        && (Version.compare(getFirmwareVersion(), releaseNotes.getLatestSupportedVersion()) < 0
                        || !protocolMajorVersion.isPresent()
                        || Integer.parseInt(getProtocolVersion().getMajorVersionNumber()) > protocolMajorVersion.getAsInt())) {

                    // The controller is built and started on the JavaFX thread because it opens
                    // UI. The decision itself stays on the worker thread.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        SidekickFirmwareUpdateCheckController controller = new SidekickFirmwareUpdateCheckController(
                                manager.getParentFrame(),
                                Messages.getString("CheckForSidekickFirmwareUpdatesAction.DialogTitle"),
                                Messages.getString("DefaultUpdateNotificationView.UpdateButtonText"),
                                releaseNotes,
                                Version.fromString(sidekickDevice.getInformation().getFirmware()),
                                selection,
                                getClientGateway(),
                                sidekickDevice,
                                getSystemFlags(),
                                () -> {});
                        controller.start();
                    });
                }
            } catch (VersionNotFoundException e) {
                LOGGER.error("Unable to parse version number ", e);
            } catch (InterruptedException e) {
                LOGGER.error("Unable to retrieve release notes ", e);
            } catch (NumberFormatException e) {
                // A NumberFormatException comes from Integer.parseInt on the device's protocol
                // major version string in the condition above.
                LOGGER.error("Version number is not digit", e);
            } catch (ExecutionException e) {
                // The cause is unwrapped to pick the log message: a socket timeout, an XML parsing
                // failure from XOM, or anything else.
                Throwable cause = e.getCause();
                if (cause instanceof SocketTimeoutException) {
                    LOGGER.error("Timeout when fetching release notes", cause);
                } else if (cause instanceof ParsingException) {
                    LOGGER.error("Unable to parse release notes", cause);
                } else {
                    LOGGER.error("Exception while fetching release notes", cause);
                }
            }
        };
        final Thread notesFetchThread = new Thread(runnable, "Sidekick release notes fetcher");
        notesFetchThread.start();
    }

}
