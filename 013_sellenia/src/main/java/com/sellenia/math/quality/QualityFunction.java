package com.sellenia.math.quality;

/**
 *
 * Generalization of quality functions.
 */
public interface QualityFunction
{
    /**
     * Quality function.
     * Note that there is no need to force function values to range [0,1], but it is advised.
     *
     * @param x
     * @return quality in range [0,1] or higher.
     */
    double getQuality(double x);

}
