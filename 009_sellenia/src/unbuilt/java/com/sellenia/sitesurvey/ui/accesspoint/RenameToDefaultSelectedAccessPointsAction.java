/*
 * Menu action that resets the selected access points to their default names, skipping those with
 * no measured WiFi radios, and reports the use to analytics in the background.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ReportingHooks;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class RenameToDefaultSelectedAccessPointsAction extends AccessPointAction {

    private final AccessPointEditor accessPointService;
    private final ReportingHooks analyticsService;

    public RenameToDefaultSelectedAccessPointsAction(AccessPointEditor accessPointService, ReportingHooks analyticsService) {
        super(Messages.getString("RenameToDefaultSelectedAccessPointsAction.name"));
        this.accessPointService = accessPointService;
        this.analyticsService = analyticsService;

        // Sets the initial disabled state from the inherited accessPoints field.
        updateState();
    }

    @Override
    public void updateState() {
        if(accessPointService!=null){
            // Disabled when nothing is selected or when every selected access point is simulated;
            // when accessPointService is null, the disabled state is left as it was.
            setDisabled(this.accessPoints == null || this.accessPoints.isEmpty() || this.accessPoints.stream().allMatch(this::isSimulated));
        }
    }

    private boolean isSimulated(AccessPoint ap){
        // An access point counts as simulated here when it has no measured WiFi radios, whatever
        // else it holds.
        return ap.getMeasuredWifiRadios().isEmpty();
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (ActionEvent event) -> {
            accessPoints.stream()
                    .filter(ap -> !isSimulated(ap))
                    .forEach(AccessPoint::setDefaultName);
            if (analyticsService != null) {
                // The type string is read on the calling thread, and only the analytics call runs
                // on the AnalyticsExecutor.
                String typeAsString = AnalyticsToolUsage.ACCESS_POINTS_LIST_ACTIONS.getTypeAsString();
                AnalyticsExecutor.getInstance().submit(() ->
                        analyticsService.onPair(typeAsString, "Rename to default for Selected Measured Access Points"));
            }
        };
    }
}
