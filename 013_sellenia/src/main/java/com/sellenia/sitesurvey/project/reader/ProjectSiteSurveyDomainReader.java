/*
 * Loads a project document into the domain by running the given parser with the store and
 * executor. It then submits one further task to the same executor. For projects at ESX version 1.1
 * or older, that task resets access-point measurement grouping using every logic that a fresh
 * GroupingLogicFactory reports as used.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogic;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupResetOperation;
import com.sellenia.survey.esx.EsxVersion;
import com.sellenia.survey.esx.store.BinaryStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import nu.xom.Document;

import org.apache.log4j.Logger;

public class ProjectSiteSurveyDomainReader {

    private static final Logger LOGGER = Logger.getLogger(ProjectSiteSurveyDomainReader.class);

    public static void readIntoDomain(SiteSurveyDomain domain, Document document, BinaryStore store, EsxVersion version, Executor executor, ProjectXmlParser parser) {
        parser.parse(document, store, executor);

        // The reset is submitted only after parse returns, and when it runs relative to other work
        // on the executor depends on that executor.
        executor.execute(() -> {
            EsxVersion limit = EsxVersion.VER_1_1;
            GroupingLogicFactory groupingLogicFactory = new GroupingLogicFactory();
            // For example, a 1.0 or 1.1 project is logged and reset, while any newer version
            // leaves the grouping untouched and logs nothing.
            if (version.lessThanOrEqualTo(limit)) {
                LOGGER.info(String.format("Project version (%s) less than or equal to %s. Performing binding reset with grouping logics: %s",
                        version, limit, getDisplayNamesFrom(groupingLogicFactory.getAllUsedLogics())));
                new MeasurementGroupResetOperation(groupingLogicFactory, domain.getAccessPointRepository()).run();
            }
        });
    }

    /**
     * Collects display names in the set's iteration order, and they are used only in the log
     * message.
     */
    private static List<String> getDisplayNamesFrom(Set<GroupingLogic> logics) {
        List<String> result = new ArrayList<>();
        for (GroupingLogic each : logics) {
            result.add(each.getDisplayName());
        }
        return result;
    }


}
