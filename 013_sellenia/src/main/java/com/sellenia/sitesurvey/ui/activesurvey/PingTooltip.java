/*
 * Builds the HTML tooltip for the mini active survey indication and reinstalls it only when its
 * content has changed. On each hover, isLatestHtmlChanged copies the controller's running state
 * and settings, plus the model's notification, association and scanning unit, into local JavaFX
 * properties. A change listener on each of these properties sets isEligibleForUpdate. Once that
 * flag is set, the HTML is rebuilt and compared with latestHtml, and only a differing string is
 * stored and handed to the indication. getTooltipText chooses the text colour, heading and table
 * rows from the mode and the notification.
 */
package com.sellenia.sitesurvey.ui.activesurvey;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.unitformat.util.HTMLTableBuilder;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.ui.requirements.IndicationBase;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.oui.OUIdentifier;
import com.sellenia.accesspoint.ActiveSurveyController;
import com.sellenia.accesspoint.ActiveSurveySettings;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Pane;

class PingTooltip {

    private MiniActiveSurveyModel model;
    /**
     * Set by any property listener and never cleared in this class, so after the first change
     * every hover rebuilds the HTML and relies on the string comparison to skip identical
     * tooltips.
     */
    private boolean isEligibleForUpdate;
    private final ObjectProperty<ActiveSurveyMode> mode;
    private final BooleanProperty isActiveRunning;
    private final StringProperty notification;
    private final ObjectProperty<Association> association;
    private final ObjectProperty<ScanningUnit> scanningUnit;
    private final StringProperty pingHost;
    private final StringProperty throughputHost;
    private final StringProperty protocol;

    private String latestHtml;
     PingTooltip(MiniActiveSurveyModel model) {
         this.model = model;

        // These properties start as null or false, and a ChangeListener fires only when a new
        // value differs from the old one, so a first snapshot equal to those defaults leaves the
        // flag unset.
        this.mode = new SimpleObjectProperty<>();
        this.isActiveRunning = new SimpleBooleanProperty();
        this.notification = new SimpleStringProperty();
        this.association = new SimpleObjectProperty<>();
        this.scanningUnit = new SimpleObjectProperty<>();
        this.pingHost = new SimpleStringProperty();
        this.throughputHost = new SimpleStringProperty();
        this.protocol = new SimpleStringProperty();
        mode.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        isActiveRunning.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        notification.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        association.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        scanningUnit.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        pingHost.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        throughputHost.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        protocol.addListener((observable, oldValue, newValue) -> setEligibleForUpdate());
        // Starts empty, so the first tooltip that is built always counts as a change.
        latestHtml = "";
    }

    void installTooltipIfModelChanged(IndicationBase indication) {
         // Must run first: it refreshes the snapshot and stores the new HTML that getTooltipHtml
         // then returns.
         if (isLatestHtmlChanged())
          installTooltip(
                  indication,
                indication.getIndicationPane(),
                getTooltipHtml());
    }

    private void installTooltip(IndicationBase indication, Pane pane, String tooltipHtml) {
        indication.installTooltip(tooltipHtml, pane);
    }
    /**
     * Returns true only when the HTML was rebuilt and differs from the stored one, and it updates
     * latestHtml as a side effect.
     */
    boolean isLatestHtmlChanged(){
         final ActiveSurveyController activeSurveyManager = this.model.getActiveSurveyManager();
        // The controller and its configuration are read again on every call rather than observed.
        this.isActiveRunning.setValue(activeSurveyManager.isRunning());
        ActiveSurveySettings configuration = activeSurveyManager.getConfiguration();

        this.pingHost.setValue(configuration.getPingHost());
        this.throughputHost.setValue(configuration.getThroughputHost());
        this.protocol.setValue(configuration.getProtocol().toString());
        this.mode.setValue(configuration.getSurveyMode());
        this.notification.setValue(getNotification());
        this.association.setValue(getAssociation());
        this.scanningUnit.setValue(getScanningUnit());
        if (this.isEligibleForUpdate){
            String tooltipHtml = getTooltipText(
                            configuration,
                            this.mode.getValue(),
                            this.isActiveRunning.getValue(),
                            this.notification.getValue(),
                            this.association.getValue(),
                            this.scanningUnit.getValue());
            // Equal HTML returns false, so the pane keeps its current tooltip. For example, a
            // change of pingHost while the mode is IPERF3 alters no visible row, so nothing is
            // installed.
            if (tooltipHtml.equals(this.latestHtml)) {
                return false;
            }
            this.latestHtml = tooltipHtml;
            return true;
        }
        return false;
    }
    private void setEligibleForUpdate(){
         this.isEligibleForUpdate = true;
    }
    private String getTooltipHtml() {
        return this.latestHtml;
    }

    private String getTooltipText(
            ActiveSurveySettings settings,
            ActiveSurveyMode activeSurveyMode,
            boolean isRunning,
            String notification,
            Association association,
            ScanningUnit scanningUnit) {
        StringBuilder html = new StringBuilder();
        // A non-empty notification turns all of the body text dark red; otherwise the text is
        // white.
        if (hasNotificationContent(notification)) {
            html.append("<html><body text=\"#A00000\">");
        } else {
            html.append("<html><body text=\"#ffffff\">");
        }
        html.append("<h2>");
        // A mode other than the four tested here, including null, leaves the heading before the
        // dash empty.
        if (ActiveSurveyMode.NONE.equals(activeSurveyMode)) {
            html.append(Messages.getString("MiniPingView.TooltipDisabled"));
        } else if (ActiveSurveyMode.PING.equals(activeSurveyMode)) {
            html.append(Messages.getString("MiniPingView.TooltipPingTest"));
        } else if (ActiveSurveyMode.IPERF2.equals(activeSurveyMode) || ActiveSurveyMode.IPERF3.equals(activeSurveyMode)) {
            html.append(Messages.getString("MiniPingView.TooltipThroughputTest"));
        }
        html.append(" - ");
        html.append(Messages.getString("MiniPingView.TooltipActiveSurvey"));
        html.append("</h2>");
        html.append("<br>");

        // With mode NONE only the heading is shown. Otherwise a table starts with a state row that
        // shows the notification if there is one, or else active or ready depending on isRunning.
        if (!ActiveSurveyMode.NONE.equals(activeSurveyMode)) {
            HTMLTableBuilder html2 = new HTMLTableBuilder(0, "border=0");

            html2.startRow();
            html2.cell("<b>" + Messages.getString("MiniPingView.TooltipState") + ": </b>");
            if (hasNotificationContent(notification)) {
                html2.cell(notification);
            } else {
                html2.cell(Messages.getString(isRunning ? "MiniPingView.TooltipStateActive" : "MiniPingView.TooltipStateReady"));
            }
            html2.endRow();
            // Host, protocol, access point and adapter rows appear only when there is no
            // notification; PING shows the ping host, and every other mode shows the throughput
            // host and the protocol.
            if (isNotificationEmpty(notification)) {
                if (ActiveSurveyMode.PING.equals(activeSurveyMode)) {
                    html2.startRow();
                    html2.cell("<b>" + Messages.getString("MiniPingView.TooltipPingHostIp") + ": </b>");
                    html2.cell(settings.getPingHost());
                    html2.endRow();
                } else {
                    html2.startRow();
                    html2.cell("<b>" + Messages.getString("MiniPingView.TooltipServerIp") + ": </b>");
                    html2.cell(settings.getThroughputHost());
                    html2.endRow();
                    html2.startRow();
                    html2.cell("<b>" + Messages.getString("MiniPingView.TooltipProtocol") + ": </b>");
                    html2.cell(settings.getProtocol().toString());
                    html2.endRow();
                }
                // The access point row needs a known association; a missing BSSID shows the
                // not-available text, and the SSID row is added only when an ESSID is present.
                if (association != null && association.isKnown()) {
                    html2.startRow();
                    html2.cell("<b>" + Messages.getString("MiniPingView.TooltipAssociatedAp") + ": </b>");
                    if (association.getBssid().isPresent()) {
                        Optional<String> vendorNameByMacOui = OUIdentifier.vendorNameByMacOui(association.getBssid().get());
                        // If a vendor is found for the BSSID's OUI, the cell shows the vendor name
                        // followed by the BSSID's last two octets; otherwise it shows the toString
                        // of the value returned by getBssid.
                        if (vendorNameByMacOui.isPresent()) {
                            html2.cell(vendorNameByMacOui.get() + " " + association.getBssid().get().getLastTwoOctetsAsString());
                        } else {
                            html2.cell(association.getBssid().toString());
                        }
                    } else {
                        html2.cell(Messages.getString("MiniPingView.NotAvailable"));
                    }
                    html2.endRow();
                    if (association.getEssid().isPresent()) {
                        html2.startRow();
                        html2.cell("<b>" + Messages.getString("MiniPingView.TooltipSsid") + ": </b>");
                        html2.cell(association.getEssid().get());
                        html2.endRow();
                    }
                }
                // The adapter row is skipped for null and for the shared unknown scanning unit.
                if (scanningUnit != null && !UnknownScanningUnit.getInstance().equals(scanningUnit)) {
                    html2.startRow();
                    html2.cell("<b>" + Messages.getString("MiniPingView.TooltipNetworkAdapter") + ": </b>");
                    html2.cell(scanningUnit.getFormattedDeviceName());
                    html2.endRow();
                }
            }
            html.append(html2.build());
        }
        html.append("</body></html>");
        return html.toString();
    }

    private ScanningUnit getScanningUnit() {
        return this.model.activeSurveyScanningUnitProperty().get();
    }

    private Association getAssociation() {
        return this.model.associationProperty().getValue();
    }

    private String getNotification() {
        return this.model.notificationProperty().getValue();
    }

    /**
     * hasNotificationContent and isNotificationEmpty are exact opposites, and null counts as
     * empty.
     */
    private boolean hasNotificationContent(String notification) {
        return notification != null && !notification.isEmpty();
    }

    private boolean isNotificationEmpty(String notification) {
        return notification == null || notification.isEmpty();
    }
}
