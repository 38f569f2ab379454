/*
 * Records a survey group's id and name, plus two independent flags saying whether its tracks serve
 * as training data, as test data, as both or as neither.
 */
package com.sellenia.modelservice;

/**
 * A group of survey tracks used to train (calibrate) or to test.
 */
public class SurveyGroup {

    private final long id;
    private final String name;
    /**
     * The two flags are separate fields, so nothing here stops a group from being marked for both
     * uses.
     */
    private final boolean trainData;
    private final boolean testData;

    public SurveyGroup(long id, String name, boolean trainData, boolean testData) {
        this.id = id;
        this.name = name;
        this.trainData = trainData;
        this.testData = testData;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isTrainData() {
        return trainData;
    }

    public boolean isTestData() {
        return testData;
    }
}
