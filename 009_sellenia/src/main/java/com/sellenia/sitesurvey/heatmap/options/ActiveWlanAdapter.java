/*
 * Declares a single accessor that returns a WlanAdapter.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.survey.model.adapter.WlanAdapter;

public interface ActiveWlanAdapter {

    WlanAdapter get();

}
