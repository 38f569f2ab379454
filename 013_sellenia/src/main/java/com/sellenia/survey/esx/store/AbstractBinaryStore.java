package com.sellenia.survey.esx.store;

import com.sellenia.wifi.MACAddress;

import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * The names under which the stores keep the entries of a project in the older (XML) project format: one
 * "survey-ID.xml" per survey, with its binary tracks, spectrum, ping and throughput data beside it, and the map and
 * note images.
 */
public abstract class AbstractBinaryStore implements BinaryStore {

    protected static final String SURVEY_PREFIX = "survey-";

    protected static final String MAPIMAGE_PREFIX = "mapimage-";

    protected static final String NOTEIMAGE_PREFIX = "noteimage-";

    /** The survey-level binary data: "survey-42.bin". Give the ID as a string, so no locale grouping applies. */
    public static final MessageFormat SURVEY_FILENAME_FORMAT = new MessageFormat(SURVEY_PREFIX + "{0}.bin");

    /** The binary track of one adapter of a survey: "survey-ID-MAC.bin", the MAC in its file name format. */
    public static final MessageFormat SURVEY_TRACK_FILENAME_FORMAT = new MessageFormat(SURVEY_PREFIX + "{0}-{1}.bin");

    /**
     * Matches only "survey-DIGITS.xml"; the data files of a survey ("survey-42-ping.xml") are not matched.
     */
    protected static final Pattern SURVEY_FILE_LEGACY_PATTERN = Pattern.compile(SURVEY_PREFIX + "(\\d+)\\.xml");

    protected static String createSurveyXmlFileName(long legacySurveyId) {
        return SURVEY_PREFIX + legacySurveyId + ".xml";
    }

    protected static String createSurveyPingFileName(long legacySurveyId) {
        return SURVEY_PREFIX + legacySurveyId + "-ping.xml";
    }

    protected static String createSurveyThroughputFileName(long legacySurveyId) {
        return SURVEY_PREFIX + legacySurveyId + "-throughput.xml";
    }

    protected static String createSurveyTrackFileName(long legacySurveyId, MACAddress macAddress) {
        return SURVEY_TRACK_FILENAME_FORMAT.format(new Object[] { Long.toString(legacySurveyId), macAddress.toFileNameFormat() });
    }

    protected static String createSurveySpectrumFileName(long legacySurveyId) {
        return SURVEY_PREFIX + legacySurveyId + "-spectrum.bin";
    }

    protected static String createChunkedSurveySpectrumFileName(long legacySurveyId, int chunkId) {
        return SURVEY_PREFIX + legacySurveyId + "-spectrum-" + chunkId + ".bin";
    }

    /**
     * Map 7 with format "png" gives "mapimage-7.png". An empty format gives "mapimage-7.", the prefix the
     * stores look images up by, which keeps map 7 from matching "mapimage-70.png".
     */
    protected static String createImageFileName(long legacyMapId, String formatName) {
        return MAPIMAGE_PREFIX + legacyMapId + "." + formatName;
    }

    protected static String createNoteImageFileName(long legacyPictureId, String formatName) {
        return NOTEIMAGE_PREFIX + legacyPictureId + "." + formatName;
    }
}
