/*
 * Builds AccessPointBox instances that share one set of services. The constructor fetches every
 * dependency from the application, or from the access point editor, once. Each
 * createAccessPointBox call then passes those same instances into a new box. The factory itself
 * keeps no other state.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.WindowContext;

public class AccessPointBoxFactory {

    private final AccessPointEditor accessPointService;
    private final ReportingHooks analyticsService;
    private final CommandHistory commandExecutor;
    private final RadioGroup selectedRadiosGroup;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final WindowContext parent;
    private final MapCoordinateModel mapCoordinateModel;
    private final SystemSettings systemSettings;
    private final MapModel mapModel;

    public AccessPointBoxFactory(WindowContext parent, SiteSurveyApplication application) {
        this.parent = parent;
        this.commandExecutor = application.getCommandExecutor();
        this.accessPointService = application.getAccessPointService();
        this.analyticsService = application.getAnalyticsService();
        this.regulatoryDomainSelection = application.getRegulatoryDomainSelection();
        // The radio group comes from the access point editor, not the application, so it has to be
        // read after accessPointService is assigned.
        this.selectedRadiosGroup = accessPointService.getRadioGroup();
        this.lengthUnitSelection = application.getLengthUnitSelection();
        this.txPowerUnitSelection = application.getTxPowerUnitSelection();
        this.mapCoordinateModel = application.getMapCoordinateModel();
        this.systemSettings = application.getSystemSettings();
        this.mapModel = application.getMapModel();
    }

    /**
     * Returns a new box on each call, but every box shares the same service, selection and model
     * instances. The argument order must match the AccessPointBox constructor.
     */
    public AccessPointBox createAccessPointBox() {
        return new AccessPointBox(
                accessPointService,
                analyticsService,
                commandExecutor,
                selectedRadiosGroup,
                lengthUnitSelection, txPowerUnitSelection, regulatoryDomainSelection, parent, mapCoordinateModel, systemSettings, mapModel);
    }
}
