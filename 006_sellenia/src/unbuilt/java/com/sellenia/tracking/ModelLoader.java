package com.sellenia.tracking;

import com.sellenia.modelservice.ModelService;

public interface ModelLoader {
	
	/**
	 * An interface field, so it is one shared, implicitly static final instance.
	 */
	ModelLoader DEFAULT = new EmptyModelHandler();
	public void load(ModelService modelService);
	ModelOption getMap(long id);
}
