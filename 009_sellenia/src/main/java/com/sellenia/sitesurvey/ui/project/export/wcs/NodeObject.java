/*
 * Common view of a tree node: a display name and the model object it wraps.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

interface NodeObject {

    String getName();

    Object getIt();

}
