/*
 * Singleton factory: one shared factory instance is held statically, and each getAnalyzer call
 * builds and returns a new EsxSurveyDataCorrelationAnalyzerImp rather than a shared analyzer.
 */
package com.sellenia.survey.signal.analysis;

public class EsxSurveyDataCorrelationAnalyzerFactory {
	
    private static final EsxSurveyDataCorrelationAnalyzerFactory instance = new EsxSurveyDataCorrelationAnalyzerFactory();

    public static EsxSurveyDataCorrelationAnalyzerFactory getInstance() {
        return instance;
    }

    public EsxSurveyDataCorrelationAnalyzer getAnalyzer() {
        return new EsxSurveyDataCorrelationAnalyzerImp();
    }
}
