/*
 * Loads data from a model service, then hands out an Antenna3D by id; DEFAULT is an
 * EmptyModelHandler.
 */
package com.sellenia.tracking;

import com.sellenia.math.radio.threed.Antenna3D;
import com.sellenia.modelservice.ModelService;

public interface ModelLoader {
	
	ModelLoader DEFAULT = new EmptyModelHandler();
	public void load(ModelService modelService);
	Antenna3D getMap(long id);
}
