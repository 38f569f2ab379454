/*
 * Loads a parsed project file into the site survey domain. Then, on the JavaFX executor, it fills
 * in default domain data and turns on the grouping logics that the project configuration names.
 * The two parse entry points differ only in the extra argument handed to parseDomainModel: a
 * project-details callback that does nothing, or a whole project container. Both build an antenna
 * type lookup from the configured antenna type source and end with the same post-parse task.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AccessPointTypesProvider;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.WallService;
import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.preferences.ApplicationPreferences;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.esx.EsxData;
import com.sellenia.survey.esx.ProjectDetails;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.ErrorReporter;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class ProjectOpenController {

    /**
     * Domain and service references shared by parsing and by the post-parse initialisation; all
     * are supplied at construction and never replaced.
     */
    private final SiteSurveyDomain domain;
    private final WlanAdapterService wlanAdapterService;
    private final AccessPointService accessPointService;
    private final WallService wallService;
    private final AttenuationAreaManager attenuationAreaService;
    private final CapacityRequirementManager capacityRequirementService;
    private final ApplicationPreferences applicationPreferences;
    private final AccessPointTypesProvider configurationResource;
    private final NetworkCapacityConfigurator networkCapacitySettingService;

    public ProjectOpenController(SiteSurveyDomain domain,
                                 WlanAdapterService wlanAdapterService,
                                 AccessPointService accessPointService,
                                 WallService wallService,
                                 AttenuationAreaManager attenuationAreaService,
                                 CapacityRequirementManager capacityRequirementService,
                                 NetworkCapacityConfigurator networkCapacitySettingService,
                                 ApplicationPreferences applicationPreferences,
                                 AccessPointTypesProvider configurationResource) {
        this.domain = domain;
        this.wlanAdapterService = wlanAdapterService;
        this.accessPointService = accessPointService;
        this.wallService = wallService;
        this.attenuationAreaService = attenuationAreaService;
        this.capacityRequirementService = capacityRequirementService;
        this.networkCapacitySettingService = networkCapacitySettingService;
        this.applicationPreferences = applicationPreferences;
        this.configurationResource = configurationResource;
    }

    public void parse(Optional<WindowContext> windowContext, EsxData esxData, Executor jfxExecutor) throws IOException {
        // The cast gives the empty lambda a target type, so the overload taking a project-details
        // consumer is chosen rather than the one taking a container; the details it receives are
        // ignored.
        esxData.parseDomainModel(domain, wlanAdapterService, jfxExecutor, new DefaultAntennaTypeLookup(configurationResource.getAntennaTypeSource()), (Consumer<ProjectDetails>) projectDetails -> {

        });
        doPostParseOp(jfxExecutor);
    }

    public void parse(Optional<WindowContext> windowContext, EsxData esxData,
            Executor jfxExecutor, WholeProjectContainer container) throws IOException {
        // Same flow as the other parse, except that the parsed model comes with a whole project
        // container.
        esxData.parseDomainModel(domain, wlanAdapterService, jfxExecutor, new DefaultAntennaTypeLookup(configurationResource.getAntennaTypeSource()), container);
        doPostParseOp(jfxExecutor);
    }

    private void doPostParseOp(Executor jfxExecutor) throws IOException {
        // The work is queued rather than run here, so this method returns before initialisation
        // completes unless the executor runs tasks inline.
        jfxExecutor.execute(() -> {
            try {

                // Default data is ensured first; the grouping logic step then reads the active
                // project's configuration from the same domain.
                DomainDataInitializer.ensureInitialDomainData(domain,
                    accessPointService,
                    wallService,
                    attenuationAreaService,
                    wlanAdapterService,
                    capacityRequirementService,
                    networkCapacitySettingService,
                    applicationPreferences,
                    configurationResource);

                final Set<String> enabledGroupingLogics = domain.getProjectInformation().getActiveProjectInformation().getProjectConfiguration().getEnabledGroupingLogics();
                // The set is copied into an array of matching size; an empty set passes an empty
                // array.
                accessPointService.getWifiService().getGroupingLogicFactory().enableGroupingLogicsFrom(enabledGroupingLogics.toArray(new String[enabledGroupingLogics.size()]));

            } catch (IOException exception) {
                // An IOException inside the queued task cannot reach the parse caller, so it goes
                // to the error reporter instead.
                ErrorReporter.INSTANCE.report(exception);
            }
        });
    }
}
