/*
 * Maps an older project's format version to the project.xml parser that reads it, checking the
 * thresholds from the newest down so that each version meets its own branch first. Three cut-off
 * versions pick between four parser classes. Each parser gets the domain, the map image loader,
 * the adapter lookup and the task service. The parsers for 1.4 and later also get the note image
 * loader and the antenna type lookup.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.project.reader.v1dot2.ProjectXmlParserVersion1Dot2;
import com.sellenia.sitesurvey.project.reader.v1dot3.ProjectXmlParserVersion1Dot3;
import com.sellenia.survey.esx.EsxVersion;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.model.adapter.WlanAdapterLookUp;

/**
 * Picks the project.xml parser for the format version of an older project: 1.2 and older, 1.3, 1.4 to 1.12
 * (the 1.13 parser, which knows the elements added up to then) and 1.13, the last XML version.
 */
public class ProjectXmlParserFactory {

    private static final EsxVersion VER_1_3 = EsxVersion.fromString("1.3");

    private static final EsxVersion VER_1_13 = EsxVersion.fromString("1.13");

    /**
     * Only the static factory method is meant to be called.
     */
    private ProjectXmlParserFactory() {
    }

    public static ProjectXmlParser createProjectXmlParser(EsxVersion version, SiteSurveyDomain siteSurveyDomain,
                                                          MapImageResourceLoader mapImageResourceLoader,
                                                          NoteImageResourceLoader noteImageResourceLoader,
                                                          ImageManager imageManager,
                                                          WlanAdapterLookUp visualizationAdapterLookUp,
                                                          TaskService taskService,
                                                          AntennaTypeLookup antennaTypeLookup) {
        // This check must come first, because a 1.13 or newer version also passes the 1.4 check
        // below.
        if (version.isGreaterThanOrEqualTo(VER_1_13)) {
            return new ProjectXmlParserLatest(siteSurveyDomain, mapImageResourceLoader, noteImageResourceLoader,
                    visualizationAdapterLookUp, taskService, antennaTypeLookup);
        }
        // Covers 1.4 up to but not including 1.13; for example "1.12" fails the first check,
        // passes this one and gets the 1.13 parser.
        if (version.isGreaterThanOrEqualTo(EsxVersion.fromString("1.4"))) {
            return new ProjectXmlParserVersion1Dot13(siteSurveyDomain, mapImageResourceLoader, noteImageResourceLoader,
                    visualizationAdapterLookUp, taskService, antennaTypeLookup);
        }
        // Exact match: any version below 1.4 that does not equal 1.3 falls through to the 1.2
        // parser.
        if (version.equals(VER_1_3)) {
            return new ProjectXmlParserVersion1Dot3(siteSurveyDomain, mapImageResourceLoader, visualizationAdapterLookUp, taskService);
        }
        return new ProjectXmlParserVersion1Dot2(siteSurveyDomain, mapImageResourceLoader, visualizationAdapterLookUp, taskService);
    }
}
