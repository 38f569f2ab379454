/*
 * Derives a status and an HTML tooltip from two observable sets of pending devices: Wi-Fi scanners
 * and spectrum analyzers, which other code fills through the package-private getters. Any change
 * to either set, and any edition change reported by FeatureManager, reruns
 * revalidateStatusMessages, which writes both status and htmlTooltip. The constructor runs it once
 * so both hold values from the start. With no devices, or with the external-adapters feature
 * disabled, the status is NO_ADAPTERS_AVAILABLE and the tooltip is empty. Otherwise the status
 * depends on whether any scanner is a Sidekick, and the tooltip lists the device names.
 */
package com.sellenia.sitesurvey.ui.miniview;

import static com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersModel.PendingAdapterStatus.ADAPTERS_AVAILABLE;
import static com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersModel.PendingAdapterStatus.NO_ADAPTERS_AVAILABLE;
import static com.sellenia.sitesurvey.ui.miniview.MiniPendingScannersModel.PendingAdapterStatus.SIDEKICK_AVAILABLE;

import com.sellenia.client.esp.SpectrumAnalyzer;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.license.features.FeatureManager.Feature;
import com.sellenia.sitesurvey.model.scandevice.SidekickDeviceInformation;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.osx.OSXCoreWLANScanner;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener.Change;

public class MiniPendingScannersModel {
    private final ObservableSet<Scanner> pendingScanners = FXCollections.observableSet();
    private final ObservableSet<SpectrumAnalyzer> pendingSpectrumAnalyzers = FXCollections.observableSet();
    private final ObjectProperty<PendingAdapterStatus> status = new SimpleObjectProperty<>(NO_ADAPTERS_AVAILABLE);
    private final ReadOnlyStringWrapper htmlTooltip = new ReadOnlyStringWrapper();
    private static final Comparator<String> WIFI_AND_SPECTRUM_COMPARATOR = new WifiAndSpectrumComparator();
    
    public enum PendingAdapterStatus {
        /**
         * Each description is looked up once, when the enum class is initialized, and kept in a
         * final field.
         */
        NO_ADAPTERS_AVAILABLE(Messages.getString("MiniPendingScannersModel.NoAdaptersAvailable")),
        SIDEKICK_AVAILABLE(Messages.getString("MiniPendingScannersModel.Sidekick")),
        ADAPTERS_AVAILABLE(Messages.getString("MiniPendingScannersModel.AdaptersAvailable"));
        
        private final String description;

        PendingAdapterStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public MiniPendingScannersModel() {
        pendingScanners.addListener(this::pendingDevicesChanged);
        pendingSpectrumAnalyzers.addListener(this::pendingDevicesChanged);
        FeatureManager.getInstance().addEditionChangedListener(this::revalidateStatusMessages);
        revalidateStatusMessages();
    }
    
    ObjectProperty<PendingAdapterStatus> statusProperty() {
        return status;
    }

    public PendingAdapterStatus getStatus() {
        return status.get();
    }
    
    ReadOnlyStringProperty htmlTooltipProperty() {
        return htmlTooltip.getReadOnlyProperty();
    }
    
    String getHtmlTooltip() {
        return htmlTooltip.get();
    }
    
    ObservableSet<Scanner> getPendingScanners() {
        return pendingScanners;
    }

    ObservableSet<SpectrumAnalyzer> getPendingSpectrumAnalyzers() {
        return pendingSpectrumAnalyzers;
    }
    
    /**
     * One handler serves both sets, hence the wildcard change type. The change details are ignored
     * because revalidation recomputes everything from the sets.
     */
    private void pendingDevicesChanged(Change<?> ignored) {
        revalidateStatusMessages();
    }

    private void revalidateStatusMessages() {
        // The feature check overrides device presence: with adapters attached but
        // EXTERNAL_ADAPTERS disabled, the status still reads NO_ADAPTERS_AVAILABLE and the tooltip
        // is cleared.
        if (isNoDevicesAvailable() || FeatureManager.getInstance().isDisabled(Feature.EXTERNAL_ADAPTERS)) {
            setMessageAndTooltip();
        } else {
            setStatusByDevices();
            StringBuilder strb = new StringBuilder();
            addHeader(strb);
            // This second sort decides the final row order. For example, "Sellenia Wi-Fi" comes
            // before "Sellenia Spectrum", and all other pairs fall back to String.compareTo, which
            // compares char values rather than using the collator's locale rules.
            getDevicesStream().sorted(WIFI_AND_SPECTRUM_COMPARATOR).forEach(getDeviceToTooltipRowConsumer(strb));
            addFooter(strb);
            htmlTooltip.set(strb.toString());
        }
    }

    private Stream<String> getDevicesStream() {
        // OSXCoreWLANScanner instances get no tooltip row, but they still count for
        // isNoDevicesAvailable and for the status.
        List<String> wifiDevices = pendingScanners.stream()
            .filter(scanner -> !(scanner instanceof OSXCoreWLANScanner))
            .map(scanner -> scanner.getFormattedName())
            .collect(Collectors.toList());

        List<String> spectrumAnalyzerDevices = pendingSpectrumAnalyzers.stream()
            .map(spectrumAnalyzer -> {
                String deviceName = spectrumAnalyzer.getInformation().getFormattedDeviceName();
                // A name containing "Sidekick" is shown as it is. Any other analyzer name gets the
                // localized spectrum-analyzer label and ": " in front, as in "Label: Name".
                String prefix = deviceName.contains("Sidekick") //$NON-NLS-1$
                    ? "" //$NON-NLS-1$
                    : Messages.getString("SpectrumAnalyzerDeviceRow.SpectrumAnalyzer") + ": "; //$NON-NLS-1$ //$NON-NLS-2$
                return prefix + deviceName;
            }).collect(Collectors.toList());

        List<String> allDevices = new ArrayList<>();
        allDevices.addAll(wifiDevices);
        allDevices.addAll(spectrumAnalyzerDevices);

        // The rows come back in default-locale collator order, and revalidateStatusMessages then
        // re-sorts them.
        return allDevices.stream()
            .sorted(Collator.getInstance());
    }

    private boolean isNoDevicesAvailable() {
        return pendingScanners.isEmpty() && pendingSpectrumAnalyzers.isEmpty();
    }

    /**
     * Together with addHeader and the row consumer, this produces
     * <i>Title:</i><br><br><b>row</b><br>…<br><i>Hint.</i>
     */
    private void addFooter(StringBuilder strb) {
        String tooltipMsg = Messages.getString("MiniPendingScannersModel.HowToEnableScanning") + "."; //$NON-NLS-1$ //$NON-NLS-2$
        addMessage(strb, tooltipMsg);
    }

    private void addMessage(StringBuilder strb, String string) {
        strb.append("<br><i>"); //$NON-NLS-1$
        strb.append(string);
        strb.append("</i>"); //$NON-NLS-1$
    }

    private void addHeader(StringBuilder strb) {
        strb.append("<i>"); //$NON-NLS-1$
        String title = Messages.getString("MiniPendingScannersModel.FollowingAdaptersAttached") + ":"; //$NON-NLS-1$ //$NON-NLS-2$
        strb.append(title);
        strb.append("</i><br><br>"); //$NON-NLS-1$
    }

    private void setMessageAndTooltip() {
        // An empty string rather than null; the view installs no tooltip for either.
        htmlTooltip.set(""); //$NON-NLS-1$
        status.set(NO_ADAPTERS_AVAILABLE);
    }

    private Consumer<String> getDeviceToTooltipRowConsumer(StringBuilder strb) {
        return (row) -> {
            strb.append("<b>"); //$NON-NLS-1$
            strb.append(row);
            strb.append("</b><br>"); //$NON-NLS-1$
        };
    }

    private void setStatusByDevices() {
        // Only CardScanners whose device information is present are checked. A single Sidekick
        // among them makes the status SIDEKICK_AVAILABLE; otherwise it is ADAPTERS_AVAILABLE,
        // which also covers the case where only spectrum analyzers are pending.
        Optional<CardScanner> scanner = pendingScanners.stream()
            .filter(dev -> dev instanceof CardScanner)
            .map(CardScanner.class::cast)
            .filter(dev -> dev.getScanDeviceInformation().isPresent())
            .filter(this::isAnySidekickDevice)
            .findAny();
        
        if (scanner.isPresent()) {
            status.set(SIDEKICK_AVAILABLE);
        } else {
            status.set(ADAPTERS_AVAILABLE);
        }
    }

    private boolean isAnySidekickDevice(CardScanner dev) {
        // Precondition: the information must be present and be a SidekickDeviceInformation, or
        // get() or the cast throws. The caller filters on isPresent first.
        return ((SidekickDeviceInformation) dev.getScanDeviceInformation().get()).isAnySidekickDevice();
    }
}
