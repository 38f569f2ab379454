/*
 * A text exporter whose factory parameters come from the SpreadConfig given to it, which is
 * returned as its factory setup.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.factory.setup.ParametrizableObject;

public class SpreadSummaryGenerator extends AbstractTextExporter implements ParametrizableObject {

    private SpreadConfig setup;
    
    public SpreadSummaryGenerator(SpreadConfig config)
    {
        setup = config;
    }


	public ObjectFactorySetup getFactorySetup() {
		return setup;
	}

}
