package com.sellenia.sitesurvey.ui.miniview;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.osx.OSXCoreWLANScanner;
import com.sellenia.sitesurvey.ui.device.SpectrumAnalyzerDeviceRow;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;

/**
 * Model class for holding Wi-Fi and spectrum adapters and UI-related properties that
 * are needed for showing adapter availability messages and tooltip messages in
 * {@link MiniPendingScannersView}.
 */
public class MiniPendingScannersModel {

    private static final Comparator<String> WIFI_AND_SPECTRUM_COMPARATOR = new WifiAndSpectrumComparator();

    /**
     * Wireless adapters to integrate to Mini Application.
     */
    private final ObservableSet<Scanner> pendingScanners =
        FXCollections.observableSet(/*empty Set*/);

    /**
     * Spectrum adapters found for the Mini-view to integrate
     */
    private final ObservableSet<SpectrumAnalyzer> pendingSpectrumAnalyzers =
        FXCollections.observableSet(/*empty Set*/);

    private final ReadOnlyStringWrapper status =
        new ReadOnlyStringWrapper();

    private final ReadOnlyStringWrapper htmlTooltip =
        new ReadOnlyStringWrapper();

    /**
     * Listeners go on before the first revalidation, and that revalidation gives status and
     * tooltip values even if the sets never change.
     */
    public MiniPendingScannersModel() {
        // Update the messages to be visible for the user if there is some
        // change in wireless adapter availability.
        pendingScanners.addListener(this::pendingDevicesChanged);
        // Both sets share one handler; any addition or removal rebuilds the whole status and
        // tooltip.
        pendingSpectrumAnalyzers.addListener(this::pendingDevicesChanged);

        // Initialize the status and tooltip messages.
        revalidateStatusMessages();
    }

    ReadOnlyStringProperty statusProperty() {
        return status.getReadOnlyProperty();
    }

    public String getStatus() {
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
     * Listen for the new Wi-Fi and spectrum adapters coming to the
     * {@link MiniPendingScannersModel#pendingScanners} and
     * {@link MiniPendingScannersModel#pendingSpectrumAnalyzers} observable sets and
     * determine the correct user notifications to show depending on whether there
     * are no adapters or whether there are Wi-Fi/spectrum adapters available or
     * whether SideKick is available.
     *
     * In other words: act as a method reference for
     * {@link MiniPendingScannersModel#pendingScanners} and
     * {@link MiniPendingScannersModel#pendingSpectrumAnalyzers}
     * {@link javafx.collections.ObservableSet}'s observable interface callback method.
     */
    private void pendingDevicesChanged(SetChangeListener.Change<?> change) {
        // The change details are ignored; everything is recomputed from the sets.
        revalidateStatusMessages();
    }

    /**
     * Status is always set. The tooltip is either empty or header, one row per device, then
     * footer.
     */
    private void revalidateStatusMessages() {
        // If there are no devices, show the user message saying there are no
        // available adapters and clear the tooltip.
        if (isNoDevicesAvailable()) {
            // An empty tooltip makes the view install no tooltip at all.
            setMessageAndTooltip();
        } else {
            // Set the status message depending on whether a Sidekick is among
            // the Wi-Fi adapters
            setStatusByDevices();

            // Order matters: header, sorted device rows, footer.
            StringBuilder tooltip = new StringBuilder();
            addHeader(tooltip);
            // Add all Wi-Fi and spectrum analyzers to the tooltip.
            getDevicesStream()
                .sorted(WIFI_AND_SPECTRUM_COMPARATOR)
                .forEach(getDeviceToTooltipRowComsumer(tooltip));
            addFooter(tooltip);

            htmlTooltip.set(tooltip.toString());
        }
    }

    /**
     * Names are collator-sorted here and then sorted again by WIFI_AND_SPECTRUM_COMPARATOR in the
     * caller.
     */
    private Stream<String> getDevicesStream() {
        // The OSX Core WLAN scanner is never shown to the user
        List<String> wirelessAdapterNames =
            pendingScanners.stream()
                .filter(scanner -> !(scanner instanceof OSXCoreWLANScanner))
                .map(scanner -> scanner.getFormattedName())
                .collect(Collectors.toList());
        List<String> spectrumAdapterNames =
            pendingSpectrumAnalyzers.stream()
                .map((SpectrumAnalyzer spectrumAnalyzer) -> {
                    String deviceName =
                        spectrumAnalyzer.getInformation().getFormattedDeviceName();
                    // Sidekick names are shown as reported; other analyzers get their user
                    // interface name.
                    if (deviceName.contains("Sidekick")) {
                        return deviceName;
                    } else {
                        return SpectrumAnalyzerDeviceRow
                            .getSpectrumUserInterfaceName(deviceName);
                    }
                })
                .collect(Collectors.toList());
        List<String> allAdapterNames = new ArrayList<>();
        allAdapterNames.addAll(wirelessAdapterNames);
        allAdapterNames.addAll(spectrumAdapterNames);

        // Collator.getInstance uses the default locale, so name order depends on it.
        return allAdapterNames.stream().sorted(Collator.getInstance());
    }

    private boolean isNoDevicesAvailable() {
        // True only when both sets are empty; hidden OSX scanners count as devices here.
        return pendingScanners.isEmpty() && pendingSpectrumAnalyzers.isEmpty();
    }

    private void addFooter(StringBuilder tooltip) {
        // The period is appended after the localized text, so the message itself should not end
        // with one.
        String footerText = Messages.getString("MiniPendingScannersModel.HowToEnableScanning") + ".";
        addMessage(tooltip, footerText);
    }

    private void addMessage(StringBuilder tooltip, String footerText) {
        tooltip.append("<br><i>");
        tooltip.append(footerText);
        tooltip.append("</i>");
    }

    private void addHeader(StringBuilder tooltip) {
        // The colon is appended after the localized header text.
        String headerText = Messages.getString("MiniPendingScannersModel.FollowingAdaptersAttached") + ":";
        tooltip.append("<i>");
        tooltip.append(headerText);
        tooltip.append("</i><br><br>");
    }

    private void setMessageAndTooltip() {
        String status = Messages.getString("MiniPendingScannersModel.NoAdaptersAvailable");
        this.status.set(status);
        this.htmlTooltip.set("");
    }

    private Consumer<String> getDeviceToTooltipRowComsumer(StringBuilder tooltip) {
        // Each device name goes on its own bold line.
        return deviceName -> {
            tooltip.append("<b>");
            tooltip.append(deviceName);
            tooltip.append("</b><br>");
        };
    }

    private void setStatusByDevices() {
        // Only Wi-Fi card scanners with present device information can mark a Sidekick. A Sidekick
        // among spectrum analyzers does not change the status.
        boolean isSidekickAvailable =
            getPendingScanners()
                .stream()
                .filter(scanner -> scanner instanceof CardScanner)
                .map(scanner -> CardScanner.class.cast(scanner))
                .filter(cardScanner -> cardScanner.getScanDeviceInformation().isPresent())
                .anyMatch(cardScanner -> cardScanner.getScanDeviceInformation().get().isSidekickDevice());

        if (isSidekickAvailable) {
            String status = Messages.getString("MiniPendingScannersModel.SidekickAvailable");
            this.status.set(status);
        } else {
            String status = Messages.getString("MiniPendingScannersModel.AdaptersAvailable");
            this.status.set(status);
        }
    }
}
