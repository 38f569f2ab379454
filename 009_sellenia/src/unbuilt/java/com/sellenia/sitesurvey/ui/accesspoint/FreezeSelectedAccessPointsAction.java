/*
 * Menu action that stamps a single freeze time on the selected access points that have measured
 * Wi-Fi radios and are not yet frozen. It is enabled only when at least one such access point is
 * selected. After freezing, a usage event is reported on a background executor when an analytics
 * service is present.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class FreezeSelectedAccessPointsAction extends AccessPointAction {

    private final AccessPointEditor accessPointService;
    private final TimeSource clock;
    private final ReportingHooks analyticsService;

    public FreezeSelectedAccessPointsAction(AccessPointEditor accessPointService,
                                            ReportingHooks analyticsService, TimeSource clock) {
        super(Messages.getString("FreezeSelectedAccessPointsAction.Name"));
        this.accessPointService = accessPointService;
        this.clock = clock;
        this.analyticsService = analyticsService;
        updateState();
    }

    @Override
    public void updateState() {
        // The update is skipped whenever the service field has not yet been assigned.
        if (accessPointService != null) {
            // Disabled for a null or empty selection, and for a selection where every access point
            // is either frozen already or has no measured Wi-Fi radio.
            setDisabled(accessPoints == null
                        || accessPoints.isEmpty()
                        || accessPoints.stream().noneMatch(this::isNonFrozenMeasured));
        }
    }

    private boolean isNonFrozenMeasured(AccessPoint accessPoint) {
        // An access point counts as measured when it has at least one measured Wi-Fi radio.
        return !accessPoint.getMeasuredWifiRadios().isEmpty() && !accessPoint.isFrozen();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> freezeAccessPoints();
    }

    public void freezeAccessPoints() {
        // Read once, so every access point frozen in this call receives the identical time point.
        TimePoint freezeTime = clock.now();
        // Already-frozen and unmeasured access points are filtered out, so they keep their state
        // and any earlier freeze time.
        List<AccessPoint> freezingAccessPoints = accessPoints.stream()
                .filter(this::isNonFrozenMeasured)
                .toList();
        accessPointService.setFreezeTime(freezingAccessPoints, freezeTime);
        if (analyticsService != null) {
            String typeAsString = AnalyticsToolUsage.ACCESS_POINTS_LIST_ACTIONS.getTypeAsString();
            AnalyticsExecutor.getInstance().submit(() -> analyticsService.onPair(typeAsString, "Freeze Selected Measured Access Points"));
        }
    }
}
