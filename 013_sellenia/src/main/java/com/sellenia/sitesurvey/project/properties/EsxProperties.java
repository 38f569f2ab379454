package com.sellenia.sitesurvey.project.properties;

import com.sellenia.sitesurvey.model.ProjectNotes;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.visualization.VisualizationVariables.ExtrapolationMode;

import java.util.Properties;

/**
 * project.properties of a project in the older (XML) format: the project notes, the grouping logics and the
 * extrapolation mode in use, and the version of the program that saved it.
 */
public class EsxProperties extends Properties {

    private static final long serialVersionUID = 1L;

    private static final String VERSION = "version";
    private static final String AUTO_GROUPING_LOGICS = "autoGroupingLogics";
    private static final String EXTRAPOLATION_MODE = "extrapolationMode";
    private static final String PROJECT_NAME = "projectName";
    private static final String CUSTOMER = "customer";
    private static final String LOCATION = "location";
    private static final String RESPONSIBLE_PERSON = "responsiblePerson";
    private static final String PROJECT_NOTES = "projectNotes";
    private static final String DEVELOPMENT_VERSION_SUFFIX = "-SNAPSHOT";

    public String getVersion() {
        return getProperty(VERSION);
    }

    /** A version saved by a development build of the program. */
    public boolean isDevelopmentVersion() {
        String version = getVersion();
        return version != null && version.endsWith(DEVELOPMENT_VERSION_SUFFIX);
    }

    /** The names of the measured access point grouping logics in use, empty when none are stored. */
    public String[] getAutoGroupingLogics() {
        String logics = getProperty(AUTO_GROUPING_LOGICS, "").trim();
        return logics.isEmpty() ? new String[0] : logics.split("\\s*,\\s*");
    }

    /** Null when the properties name no known mode. */
    public ExtrapolationMode getExtrapolationMode() {
        String mode = getProperty(EXTRAPOLATION_MODE);
        if (mode == null) {
            return null;
        }
        for (ExtrapolationMode each : ExtrapolationMode.values()) {
            if (each.name().equals(mode)) {
                return each;
            }
        }
        return null;
    }

    public ProjectNotes getProjectNotes() {
        return new ProjectNotes(getProperty(PROJECT_NAME, ""), getProperty(CUSTOMER, ""), getProperty(LOCATION, ""),
                getProperty(RESPONSIBLE_PERSON, ""), new Note(getProperty(PROJECT_NOTES, "")));
    }
}
