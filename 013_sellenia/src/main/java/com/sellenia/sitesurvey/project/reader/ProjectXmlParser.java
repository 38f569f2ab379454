package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.survey.esx.store.BinaryStore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import nu.xom.Document;

/**
 * Reads the project.xml of a project in the older (XML) format into the domain.
 */
public interface ProjectXmlParser {

    /** Runs the parse on the executor; the domain is filled when its tasks have run. */
    void parse(Document document, BinaryStore store, Executor executor);

    /** Whether the project holds positioning-engine (RTLS) elements. */
    boolean hasRtlsElements();

    /** Survey tracks whose data could not be read, by survey. */
    Map<Survey, List<Track>> getInvalidTracks();
}
