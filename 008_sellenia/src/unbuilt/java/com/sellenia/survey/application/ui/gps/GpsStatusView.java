/*
 * Builds a small Swing panel that shows the latest GPS point description, a warning icon for the
 * receiver status, and a checkbox that starts or stops the GPS run. The constructor registers two
 * listeners on the receiver status controller. One keeps the warning label current and the other
 * keeps the checkbox current, and each is also applied once at once so the first state matches.
 * Clicking the checkbox acts through the run status controller, while displayGpsPoint writes
 * coordinates only when the receiver status is not DISABLED. Callers put getComponent() into their
 * own layout.
 */
package com.sellenia.survey.application.ui.gps;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.gps.GpsPoint;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.gps.GpsReceiverStatus;
import com.sellenia.sitesurvey.gps.GpsReceiverStatusController;
import com.sellenia.sitesurvey.gps.GpsRunStatusController;
import com.sellenia.ui.html.HtmlResourceHelper;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class GpsStatusView {

    private JLabel warningLabel;
    private final GpsReceiverStatusController gpsReceiverStatusController;
    private final Icon alertIcon;
    private JPanel container;
    private JToggleButton runStopControl;
    private final GpsRunStatusController gpsRunStatusController;
    private JLabel coordinateLabel;

    public GpsStatusView(GpsReceiverStatusController gpsReceiverStatusController,
            GpsRunStatusController gpsRunStatusController) {
        this.gpsReceiverStatusController = gpsReceiverStatusController;
        this.gpsRunStatusController = gpsRunStatusController;

        this.warningLabel = new JLabel();
        this.alertIcon = IconManager.getIcon("alert_16x16.png");
        // Must run after warningLabel and alertIcon are assigned, because it calls
        // updateStatusWarning at once and that method uses both.
        this.updateStatusWarningWhenStatusChanges(this.gpsReceiverStatusController);

        this.coordinateLabel = new JLabel();

        // The field is typed as JToggleButton but holds a JCheckBox, and its ticked state is
        // driven by the receiver status, not only by user clicks.
        this.runStopControl = new JCheckBox(Messages.getString("GpsStatusView.CheckBoxText"));
        this.runStopControl.setMargin(new Insets(0, 0, 0, 0));
        this.runStopControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggleGpsRunStatus();
            }
        });
        runStopControl.setToolTipText(ToolTipUtil.createHtmlTooltip(HtmlResourceHelper.getHtmlResource("checkbox_tooltip",
                getClass())));

        // Must come after runStopControl is created, since the immediate update sets its model.
        this.updateRunStopButtonWhenStatusChanges();

        this.container = new JPanel();
        this.container.add(this.coordinateLabel);
        this.container.add(this.warningLabel);
        this.container.add(this.runStopControl);
    }

    /**
     * Decides from the run controller's isRunning, not from the checkbox state. Stopping clears
     * the coordinate text so no stale position stays visible, while starting leaves the label
     * until the next displayGpsPoint.
     */
    protected void toggleGpsRunStatus() {
        if (this.gpsRunStatusController.isRunning()) {
            this.gpsRunStatusController.stop();
            this.coordinateLabel.setText("");
        } else {
            this.gpsRunStatusController.start();
        }
    }

    private void updateRunStopButtonWhenStatusChanges() {
        this.gpsReceiverStatusController.addStatusListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateRunStopButton();
            }
        });
        this.updateRunStopButton();
    }

    private void updateStatusWarningWhenStatusChanges(GpsReceiverStatusController gpsReceiverStatusController) {
        gpsReceiverStatusController.addStatusListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateStatusWarning();
            }
        });
        this.updateStatusWarning();
    }

    private void updateRunStopButton() {
        GpsReceiverStatus status = this.gpsReceiverStatusController.getStatus();
        // Ticked for every status except DISABLED, so OK and any warning status both tick it.
        // Setting the selection on the model fires item and change events, not the action
        // listener, so this does not call toggleGpsRunStatus.
        this.runStopControl.getModel().setSelected(status != GpsReceiverStatus.DISABLED);
    }

    private void updateStatusWarning() {
        GpsReceiverStatus status = this.gpsReceiverStatusController.getStatus();
        // OK removes icon and tooltip, and any other status goes to setStatusWarning.
        if (status == GpsReceiverStatus.OK) {
            this.clearStatusWarning();
        } else {
            this.setStatusWarning(status);
        }
    }

    private void setStatusWarning(GpsReceiverStatus status) {
        // DISABLED gets no icon but still gets the status display name as tooltip. Every other
        // non-OK status shows alertIcon.
        if (status == GpsReceiverStatus.DISABLED) {
            this.warningLabel.setIcon(null);
        } else {
            this.warningLabel.setIcon(this.alertIcon);
        }
        this.warningLabel.setText("");
        this.warningLabel.setToolTipText(status.getDisplayName());
    }

    private void clearStatusWarning() {
        this.warningLabel.setIcon(null);
        this.warningLabel.setText("");
        this.warningLabel.setToolTipText("");
    }

    public Component getComponent() {
        return this.container;
    }

    public void displayGpsPoint(GpsPoint point) {
        GpsReceiverStatus status = this.gpsReceiverStatusController.getStatus();
        // Points that arrive while the status is DISABLED are dropped, and the label keeps
        // whatever text it had.
        if (status != GpsReceiverStatus.DISABLED) {
            displayPointInLabel(point);
        }
    }

    private void displayPointInLabel(GpsPoint point) {
        this.coordinateLabel.setText(point.getDescription());
    }
}
