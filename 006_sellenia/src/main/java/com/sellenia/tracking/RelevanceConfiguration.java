/*
 * Holds tuning values for relevance scoring. configure reads them from the "relevance" child of an
 * Avalon configuration. A key that is missing leaves its field at the initializer value, so the
 * declared values act as defaults. configure never reads weightScale, debugEnabled or disabled, so
 * they keep whatever value they already hold. The fields are package-private, so code in this
 * package reads them directly rather than through getters.
 */
package com.sellenia.tracking;

class RelevanceConfiguration implements org.apache.avalon.framework.configuration.Configurable
{
    int minValue = -80;

    int maxValue = -40;

    int binWidth = 2;

    float margin = 2.0F;

    float minObservationCount = 1.0F;

    float minValueRange = 5.0F;

    float maxValueRange = 10.0F;

    int distanceRange = 200;

    int distanceRangeStep = 50;

    int tolerance = 1;

    int enoughCommon = 6;

    float scoreDecrease = 0.67F;

    float scoreRequirement = 1.5F;

    int maxTopSize = 10;

    float priorWeight = 0.001F;

    double weightScale = 10.0D;

    boolean debugEnabled = false;

    /**
     * When set, SlotEntry scores no quantities.
     */
    boolean disabled;

    /**
     * Values are stored as given, with no range or ordering checks. For example, a configured
     * binWidth of 0 is kept as 0, and minValue may end up above maxValue.
     */
    public void configure(org.apache.avalon.framework.configuration.Configuration config)
            throws org.apache.avalon.framework.configuration.ConfigurationException
    {
        // Avalon's getChild returns an empty child when the section is absent, so a configuration
        // without "relevance" leaves every field at its current value.
        org.apache.avalon.framework.configuration.Configuration relevance = config.getChild("relevance");

        this.minValue = relevance.getChild("minValue").getValueAsInteger(this.minValue);
        this.maxValue = relevance.getChild("maxValue").getValueAsInteger(this.maxValue);
        this.binWidth = relevance.getChild("binWidth").getValueAsInteger(this.binWidth);

        this.margin = relevance.getChild("margin").getValueAsFloat(this.margin);

        this.minObservationCount = relevance.getChild("minObservationCount").getValueAsFloat(this.minObservationCount);

        this.minValueRange = relevance.getChild("minValueRange").getValueAsFloat(this.minValueRange);

        this.maxValueRange = relevance.getChild("maxValueRange").getValueAsFloat(this.maxValueRange);
        this.distanceRange = relevance.getChild("distanceRange").getValueAsInteger(this.distanceRange);

        this.distanceRangeStep = relevance.getChild("distanceRangeStep").getValueAsInteger(this.distanceRangeStep);

        this.tolerance = relevance.getChild("tolerance").getValueAsInteger(this.tolerance);

        this.enoughCommon = relevance.getChild("enoughCommon").getValueAsInteger(this.enoughCommon);

        this.scoreDecrease = relevance.getChild("scoreDecrease").getValueAsFloat(this.scoreDecrease);
        this.scoreRequirement = relevance.getChild("scoreRequirement").getValueAsFloat(this.scoreRequirement);

        this.maxTopSize = relevance.getChild("maxTopSize").getValueAsInteger(this.maxTopSize);

        this.priorWeight = relevance.getChild("priorWeight").getValueAsFloat(this.priorWeight);
    }
}
