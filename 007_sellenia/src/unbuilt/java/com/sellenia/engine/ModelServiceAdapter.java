/*
 * AbstractModelService subclass that only stores the visualization manager it is built with and
 * overrides nothing.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.imp.AbstractModelService;
import com.sellenia.visualization.administration.DefaultVisualizationManager;

public class ModelServiceAdapter extends AbstractModelService {

	final DefaultVisualizationManager manager;
	
	public ModelServiceAdapter(DefaultVisualizationManager manager) {
		this.manager = manager;
	}
}
