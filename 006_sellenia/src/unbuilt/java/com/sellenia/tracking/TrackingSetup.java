/*
 * Holds drawing settings for arrows, link length, link utility and customers, and exposes each
 * setting as a parameter through getParameters.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.AbstractObjectFactorySetup;

import java.util.ArrayList;
import java.util.List;

public class TrackingSetup extends AbstractObjectFactorySetup  {

    int moveLimit = 1;

    int maxArrowWidth = 8;

    int minArrowWidth = 1;

    int numArrowsInLegend = 5;

    boolean useDiscreteArrows = false;

    int minLinkLength = 2;

    int numArrowColors = 6;

    double linkUtilityAlpha = 2.0;

    double linkUtilityBeta = 1.1;

    boolean useCustomers = true;
    
    double arrowWidthAlpha = 0.5;

    /**
     * Builds a new list on each call; its initial capacity of 1 only sizes the first allocation,
     * and the list grows as all eleven parameters are added. Each parameter is created with this
     * setup and a name, and every numeric one also gets two limit values, such as 1 and
     * Integer.MAX_VALUE for the move limit.
     */
    public List getParameters() {
        List params = new ArrayList(1);
        params.add(new MoveLimitParameter(this, "moveLimit", 1, Integer.MAX_VALUE));
        params.add(new MaxArrowWidthParameter(this, "maxArrowWidth", 0, 20));
        params.add(new MinArrowWidthParameter(this, "minArrowWidth", 0, 20));
        params.add(new LegendArrowCountParameter(this, "numArrowsInLegend", 0, 10));
        params.add(new DiscreteArrowsParameter(this, "useDiscreteArrows"));
        params.add(new MinLinkLengthParameter(this, "minLinkLenght", 1, Integer.MAX_VALUE));
        params.add(new ArrowColorCountParameter(this, "numArrowColors", 0, 20));
        params.add(new LinkUtilityAlphaParameter(this, "linkUtilityAlfa", 0, Double.MAX_VALUE));
        params.add(new LinkUtilityBetaParameter(this, "linkUtilityBeta", 0, Double.MAX_VALUE));
        params.add(new BoundBooleanParameter(this, "useCustomers"));
        params.add(new BoundDoubleParameter(this, "arrowWidthAlpha", 0, Double.MAX_VALUE));
        return params;
    }
}
