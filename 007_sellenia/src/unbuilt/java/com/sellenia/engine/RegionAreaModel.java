/*
 * Module builder whose execute rebuilds two maps keyed by region context id. One holds the last
 * region seen for each context. The other holds the union of that context's region polygons as an
 * AWT Area. getReport wraps this model in a RangeAreaBuilder.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.MapPolygon;
import com.sellenia.modelservice.MapPolygonRegion;
import com.sellenia.modelservice.ModelService;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Iterator;

public class RegionAreaModel extends AbstractModuleBuilder {
	
	private HashMap areasByContext2 = new HashMap();
	
	HashMap regionsByContext = new HashMap();

	@Override
	public void execute(
			RenderConfig config, 
			ModelContext context, 
			ModelService modelService) {
		super.execute(config, context, modelService);
		this.positioningSystem = config;
		this.modelHelper = new SignalSourceIndex(context);
		// Both maps are cleared so that each execute reflects only the current model service.
		this.regionsByContext.clear();
		this.areasByContext2.clear();
		Iterator i = modelService.allMapPolygonRegions();
		while (i.hasNext()) {
			final MapPolygonRegion region = (MapPolygonRegion)i.next();
			// A later region with the same context id replaces the earlier one here, but its
			// polygon is still merged into the area below.
			regionsByContext.put(region.getContextId(), region);
			final MapPolygon polygon = region.getMapPolygon();
			final Polygon javaPolygon = new Polygon();
			for (int j = 0; j<polygon.getPolygon().length; j++) {
				// Vertex coordinates are truncated to int, so a point at 2.9 lands on 2.
				javaPolygon.addPoint(
						(int)polygon.getPolygon()[j].getX(),
						(int)polygon.getPolygon()[j].getY());
			}
			final Area existingArea = 
					(Area)this.areasByContext2.get(region.getContextId());
			if (existingArea==null) {
				final Area newArea = new Area(javaPolygon);
				this.areasByContext2.put(
						region.getContextId(), 
						newArea);
			} else {
				// The existing Area is changed in place, so the stored value becomes the union.
				existingArea.add(new Area(javaPolygon));
			}
		}
	}
	
	@Override
	public OverlapCalculator getReport() {
		return new RangeAreaBuilder(this);
	}
}
