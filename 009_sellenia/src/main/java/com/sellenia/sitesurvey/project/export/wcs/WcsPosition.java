/*
 * A point with x, y and z values as doubles.
 */
package com.sellenia.sitesurvey.project.export.wcs;

public interface WcsPosition {

    double getX();

    double getY();

    double getZ();

}
