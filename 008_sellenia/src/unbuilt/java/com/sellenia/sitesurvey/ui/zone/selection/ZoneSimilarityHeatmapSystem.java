/*
 * Contract used by the zone-selection plugin: attach a mapper to a heatmap layer, then publish a
 * region or publish empty.
 */
package com.sellenia.sitesurvey.ui.zone.selection;

import com.sellenia.sitesurvey.model.zone.interestregion.InterestRegionWrapper;
import com.sellenia.ui.graphics.CompositeGraphicsElement;

public interface ZoneSimilarityHeatmapSystem {
	
	void startMapper(CompositeGraphicsElement heatmapLayer);

	void publish(InterestRegionWrapper r);

	void publishEmpty();

}
