package com.sellenia.survey.signal.analysis;

import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.map.Map;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.visualization.Range;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Set-up is split from the run: initialize takes every input and option, including the output file
 * path, so file errors surface there as FileNotFoundException or IOException. process then takes
 * only the two targets and the metric, and can be interrupted or throw InitializationException.
 * MAC_OPTION_ALL passed as macAddress selects every wireless device.
 */
public interface EsxSurveyDataCorrelationAnalyzer {

    /**
     * The special value for specifying all wireless devices.
     */
    String MAC_OPTION_ALL = "all";

    /**
     * Initializes the instance.
     * 
     * @param outputFileName
     *      Contains the path of the produced output file.
     * @param includeSignalData
     *      Indicates if signal data should be included in analysis.
     * @param includeNoiseData
     *      Indicates if noise data should be included in analysis.
     * @param includeDuplicates
     *      Indicates if duplicates should be included in analysis.
     * @param writeStatistics
     *      Indicates if the instance should write statistics.
     */
    void initialize(SiteSurveyDomain siteSurveyDomain, BinaryStore binaryStore, Map map, Optional<PrintStreamPool> printStreamPool,
                    String outputFileName,String macAddress, boolean includeSignalData, boolean includeNoiseData, boolean includeDuplicates,
                    boolean writeStatistics, Range signalRange, Range distanceRange, Consumer<EsxSurveyDataStatisticsWorkspace> statisticsWorkspaceManipulator)
    throws FileNotFoundException, IOException;

    /**
     * Runs the analysis for the given targets and metric.
     */
    void process(DATA_ANALYSIS_TARGET target1, DATA_ANALYSIS_TARGET target2, DATA_ANALYSIS_METRIC metric) throws InterruptedException, InitializationException;

}
