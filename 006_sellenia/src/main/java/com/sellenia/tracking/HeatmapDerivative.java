/*
 * Extends EmptyStub with a slot for an ObjectFactoryService, which callers inject through
 * setFactoryService after construction; the constructor takes a NullPlaceholder but keeps nothing
 * from it.
 */
package com.sellenia.tracking;

import com.sellenia.factory.ObjectFactoryService;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Heatmap derivative holding the object factory service it is given.
 * 
 *
 */
public class HeatmapDerivative extends EmptyStub {

	static Logger log = Logger
			.getLogger("com.sellenia.positioning.derivative.heatmap");

	/**
	 * Stays null until setFactoryService is called, because the constructor never assigns it.
	 */
	private ObjectFactoryService factoryService;
	
	private final ArrayList pendingItems = new ArrayList();
	
	private double smoothingFactor = 2;

	public HeatmapDerivative(NullPlaceholder nullPlaceholder) {
    }

	public void setFactoryService(ObjectFactoryService factoryService) {
		this.factoryService = factoryService;
	}

}
