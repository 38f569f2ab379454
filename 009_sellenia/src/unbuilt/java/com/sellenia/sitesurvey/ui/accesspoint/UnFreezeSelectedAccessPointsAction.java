/*
 * Action that refreshes the measurements of frozen access points with measured radios, unless the
 * service reports an overlap among them. updateState enables it only when the inherited
 * accessPoints list holds at least one such point; the handler acts on just those points and then
 * reports the outcome to analytics through a background executor.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class UnFreezeSelectedAccessPointsAction extends AccessPointAction {

    private static final String ACTION_NAME = Messages.getString("UnFreezeSelectedAccessPointsAction.name");
    private static final String FORBIDDEN_NOTIFICATION_TITLE = Messages.getString("UnFreezeSelectedAccessPointsAction.forbiddenTitle");
    private static final String FORBIDDEN_NOTIFICATION_TEXT = Messages.getString("UnFreezeSelectedAccessPointsAction.forbiddenText");

    private final AccessPointEditor accessPointService;
    private final ReportingHooks analyticsService;


    public UnFreezeSelectedAccessPointsAction(AccessPointEditor accessPointService, ReportingHooks analyticsService) {
        super(ACTION_NAME);
        this.accessPointService = accessPointService;
        this.analyticsService = analyticsService;
        updateState();
    }

    @Override
    public void updateState() {
        // Skipped while the service is null; otherwise disabled for a null or empty list or one
        // with no frozen measured point.
        if (accessPointService != null) {
            this.setDisabled(accessPoints == null || accessPoints.isEmpty() || accessPoints.stream().noneMatch(this::isFrozenMeasured));
        }
    }

    private boolean isFrozenMeasured(AccessPoint accessPoint) {
        // A point qualifies only if it is frozen and has at least one measured Wi-Fi radio.
        return !accessPoint.getMeasuredWifiRadios().isEmpty() && accessPoint.isFrozen();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> {
            List<AccessPoint> measuredFrozenAccessPoints = accessPoints.stream().filter(this::isFrozenMeasured).toList();
            String postfix;
            // On overlap nothing is refreshed and only a warning is shown; the postfix records
            // which branch ran for the analytics event.
            if (accessPointService.hasOverlap(measuredFrozenAccessPoints)) {
                NotificationsUtil.createWarningNotification(FORBIDDEN_NOTIFICATION_TITLE, FORBIDDEN_NOTIFICATION_TEXT);
                postfix = ". Forbidden due to APoS data in selection.";
            } else {
                accessPointService.refreshMeasurements(measuredFrozenAccessPoints);
                postfix = ". Successful.";
            }
            // Without a hooks object no event is sent; otherwise it is submitted to
            // AnalyticsExecutor instead of being called directly.
            if (analyticsService != null) {
                AnalyticsExecutor.getInstance().submit(() -> analyticsService.onPair(AnalyticsToolUsage.ACCESS_POINTS_LIST_ACTIONS.getTypeAsString(), "UnFreeze Selected Measured Access Points"+postfix));
            }
        };
    }
}
