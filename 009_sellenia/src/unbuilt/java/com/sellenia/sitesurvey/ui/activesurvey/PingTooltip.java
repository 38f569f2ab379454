/*
 * Builds the HTML tooltip for the mini active survey indicator and reinstalls it only when its
 * content changes. Each call to installTooltipIfModelChanged first runs isLatestHtmlChanged. That
 * method copies the running state, config values, notification, association and scanning unit from
 * the model into observable properties, and a change to any of them raises the eligibility flag
 * through property listeners. Once the flag is raised, the HTML is regenerated and compared with
 * the cached latestHtml. Only a differing text is stored and installed on the indication box.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.core.wifi.vendor.VendorResolver;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.support.ActiveSurveyConfig;
import com.sellenia.support.ActiveSurveyManager;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.layout.Pane;

/**
 * Generates html tooltip content for mini active survey indication
 */
class PingTooltip {
    private MiniActiveSurveyModel model;
    /**
     * The property listeners set this flag. From then on, each check regenerates the HTML and
     * relies on the string comparison to detect a change.
     */
    private boolean isEligibleForUpdate;
    /**
     * These properties mirror the model and config values so that their change listeners can
     * detect when the tooltip needs rebuilding.
     */
    private final ObjectProperty<ActiveSurveyMode> mode = new SimpleObjectProperty<>();
    private final BooleanProperty isActiveRunning = new SimpleBooleanProperty();
    private final StringProperty notification = new SimpleStringProperty();
    private final ObjectProperty<Association> association = new SimpleObjectProperty<>();
    private final ObjectProperty<ScanningUnit> scanningUnit = new SimpleObjectProperty<>();
    private final StringProperty pingHost = new SimpleStringProperty();
    private final StringProperty throughputHost = new SimpleStringProperty();
    private final StringProperty protocol = new SimpleStringProperty();
    /**
     * Holds the last generated HTML. It starts empty, so the first generated text always counts as
     * a change.
     */
    private String latestHtml;

    PingTooltip(final MiniActiveSurveyModel model) {
        this.model = model;
        // JavaFX change listeners fire only when the new value differs from the old one, so
        // repeating the same values on each check does not by itself raise the flag.
        mode.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        isActiveRunning.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        notification.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        association.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        scanningUnit.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        pingHost.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        throughputHost.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        protocol.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        latestHtml = "";
    }

    void installTooltipIfModelChanged(final IndicationBase indication) {
        if (isLatestHtmlChanged()) {
            // isLatestHtmlChanged must run first, because it refreshes latestHtml, which
            // getTooltipHtml then returns.
            installTooltip(indication, indication.getIndicationBox(), getTooltipHtml());
        }
    }

    private void installTooltip(final IndicationBase indication, final Pane binding, final String html) {
        indication.installTooltip(html, binding);
    }

    boolean isLatestHtmlChanged() {
        final ActiveSurveyManager activeSurveyManager = model.getActiveSurveyManager();
        // The manager and config are read on every call. config.getProtocol() is converted with
        // toString, so it must not be null here.
        isActiveRunning.setValue(activeSurveyManager.isRunning());
        final ActiveSurveyConfig config = activeSurveyManager.getConfig();
        pingHost.setValue(config.getPingHost());
        throughputHost.setValue(config.getThroughputHost());
        protocol.setValue(config.getProtocol().toString());
        mode.setValue(config.getMode());
        notification.setValue(getNotification());
        association.setValue(getAssociation());
        scanningUnit.setValue(getScanningUnit());
        if (isEligibleForUpdate) {
            // The config itself is passed as well, because the host and protocol rows read it
            // directly rather than from the properties.
            final String tooltipText = getTooltipText(config, mode.getValue(), isActiveRunning.getValue(),
                    notification.getValue(), association.getValue(),
                    scanningUnit.getValue());
            // Identical HTML returns false, so the caller skips reinstalling a tooltip that would
            // look the same.
            if (tooltipText.equals(latestHtml)) {
                return false;
            }
            latestHtml = tooltipText;
            return true;
        }
        return false;
    }

    private void setEligibleForUpdate() {
        isEligibleForUpdate = true;
    }

    private String getTooltipHtml() {
        return latestHtml;
    }

    private String getTooltipText(final ActiveSurveyConfig config, final ActiveSurveyMode mode, final boolean isActiveRunning,
                                  final String notification, final Association association,
                                  final ScanningUnit scanningUnit) {
        final StringBuilder sb = new StringBuilder();

        // A notification switches the body text colour to a dark red instead of white.
        if (hasNotificationContent(notification)) {
            sb.append("<html><body text=\"#A00000\">");
        } else {
            sb.append("<html><body text=\"#ffffff\">");
        }
        sb.append("<h2>");

        // The heading names the mode: disabled, ping, or throughput for either iperf version. Any
        // other mode leaves only the " - " separator and the active-survey label.
        if (ActiveSurveyMode.NONE.equals(mode)) {
            sb.append(Messages.getString("MiniPingView.TooltipDisabled"));
        } else if (ActiveSurveyMode.PING.equals(mode)) {
            sb.append(Messages.getString("MiniPingView.TooltipPingTest"));
        } else if (ActiveSurveyMode.IPERF2.equals(mode) || ActiveSurveyMode.IPERF3.equals(mode)) {
            sb.append(Messages.getString("MiniPingView.TooltipThroughputTest"));
        }

        sb.append(" - ");
        sb.append(Messages.getString("MiniPingView.TooltipActiveSurvey"));
        sb.append("</h2>");

        sb.append("<br>");

        // With mode NONE, only the heading is shown and no table is built.
        if (!ActiveSurveyMode.NONE.equals(mode)) {

            final HTMLTableBuilder tb = new HTMLTableBuilder(0, "border=0");

            tb.startRow();
            tb.cell("<b>" + Messages.getString("MiniPingView.TooltipState") + ": </b>");
            // A non-empty notification replaces the Active/Ready state text; a running survey with
            // no notification shows Active.
            if (hasNotificationContent(notification)) {
                tb.cell(notification);
            } else {
                if (isActiveRunning) {
                    tb.cell(Messages.getString("MiniPingView.TooltipStateActive"));
                } else {
                    tb.cell(Messages.getString("MiniPingView.TooltipStateReady"));
                }
            }
            tb.endRow();

            // Detail rows appear only when there is no notification. PING shows the ping host, and
            // any other mode shows the throughput server and protocol.
            if (isNotificationEmpty(notification)) {

                if (ActiveSurveyMode.PING.equals(mode)) {
                    tb.startRow();
                    tb.cell("<b>" + Messages.getString("MiniPingView.TooltipPingHostIp") + ": </b>");
                    tb.cell(config.getPingHost());
                    tb.endRow();
                } else {
                    tb.startRow();
                    tb.cell("<b>" + Messages.getString("MiniPingView.TooltipServerIp") + ": </b>");
                    tb.cell(config.getThroughputHost());
                    tb.endRow();

                    tb.startRow();
                    tb.cell("<b>" + Messages.getString("MiniPingView.TooltipProtocol") + ": </b>");
                    tb.cell(config.getProtocol().toString());
                    tb.endRow();
                }

                // The association rows need a known association, and the SSID row is added only
                // when an ESSID is present.
                if (association != null && association.isKnown()) {
                    tb.startRow();
                    tb.cell("<b>" + Messages.getString("MiniPingView.TooltipAssociatedAp") + ": </b>");

                    // A BSSID with a resolved vendor shows the vendor name plus the last two
                    // octets, otherwise the full address. A missing BSSID shows the not-available
                    // text.
                    if (association.getBssid().isPresent()) {
                        final String vendorName =
                                VendorResolver.INSTANCE.getVendorDisplayName(association.getBssid().get().toLong());
                        if (vendorName != null) {
                            tb.cell(vendorName + " " + association.getBssid().get().getLastTwoOctetsAsString());
                        } else {
                            tb.cell(association.getBssid().get().toString());
                        }
                    } else {
                        tb.cell(Messages.getString("MiniPingView.NotAvailable"));
                    }
                    tb.endRow();

                    if (association.getEssid().isPresent()) {
                        tb.startRow();
                        tb.cell("<b>" + Messages.getString("MiniPingView.TooltipSsid") + ": </b>");
                        tb.cell(association.getEssid().get());
                        tb.endRow();
                    }

                }

                // The adapter row is skipped for null and for the unknown-unit singleton.
                if (scanningUnit != null && !UnknownScanningUnit.getInstance().equals(scanningUnit)) {
                    tb.startRow();
                    tb.cell("<b>" + Messages.getString("MiniPingView.TooltipNetworkAdapter") + ": </b>");
                    tb.cell(scanningUnit.getFormattedDeviceName());
                    tb.endRow();
                }

            }
            sb.append(tb.build());
        }

        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * These three getters read the model's properties, and isLatestHtmlChanged stores their values
     * in this class's own properties.
     */
    private ScanningUnit getScanningUnit() {
        return model.activeSurveyScanningUnitProperty().get();
    }

    private Association getAssociation() {
        return model.associationProperty().getValue();
    }

    private String getNotification() {
        return model.notificationProperty().getValue();
    }

    /**
     * hasNotificationContent and isNotificationEmpty are exact opposites: null and empty text both
     * count as no notification.
     */
    private boolean hasNotificationContent(final String notification) {
        return notification != null && !notification.isEmpty();
    }

    private boolean isNotificationEmpty(final String notification) {
        return notification == null || notification.isEmpty();
    }
}
