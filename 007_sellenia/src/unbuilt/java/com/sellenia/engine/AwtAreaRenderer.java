/*
 * Converts the engine's own geometry areas into java.awt.geom.Area shapes. On execute it stores
 * the signal, position, geometry and map models taken from the context, so execute must run before
 * those fields are used. getReport hands this builder to a new PolygonCoverageMapper. In a
 * conversion, the outer polygon forms the base shape and each inner polygon is cut out of it.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.ModelService;

import java.awt.geom.Area;

import org.apache.log4j.Logger;

public class AwtAreaRenderer extends AbstractModuleBuilder
{
	ModelContext context;
	
	SignalModel signalModel;
	PositionModel positionModel;
	GeometryModel geometryModel;
	MapModel mapModel;
	
	static Logger LOG = Logger.getLogger("com.sellenia.visualization");

	static int MAX_POINTS = 10000;
	
	/** Square root of Integer.MAX_VALUE */
	static int SQRT_MAX_INT = (int) Math.sqrt(Integer.MAX_VALUE);
	
	@Override
	public void execute(RenderConfig renderConfig, ModelContext context, ModelService modelService) 
	{
		super.execute(renderConfig, context, modelService);
		this.positioningSystem = renderConfig;
		this.context = context;
		this.signalModel = context.getSignalModel();
		this.positionModel = context.getPositionModel();
		this.geometryModel = signalModel.getGeometryModel();
		this.mapModel = positionModel.getMapModel();
		// Built from the context only after the context and models have been stored above.
		modelHelper = new SignalSourceIndex(context);
	}
	
	@Override
	public OverlapCalculator getReport()
	{
		return new PolygonCoverageMapper(this);
	}
	
	public Area toAwtArea(com.sellenia.geometry.Area a)
	{
		com.sellenia.geometry.Polygon outerPoly = a.getOuterPolygon();
		Area sa = new Area(toAwtPolygon(outerPoly));
		
		com.sellenia.geometry.Polygon[] subtracted = a.getInnerPolygons();
		// A null inner array means the area has no holes, and the outer shape is returned
		// unchanged.
		if (subtracted != null) {
			for (int i = 0; i < subtracted.length; i++) {
				Area subtractedAwt = new Area(toAwtPolygon(subtracted[i]));
				// Subtracting an inner polygon that lies outside the outer one leaves the shape
				// unchanged.
				sa.subtract(subtractedAwt);
			}
		}
		return sa;
	}

	private java.awt.Polygon toAwtPolygon(com.sellenia.geometry.Polygon outerPoly) {
		java.awt.Polygon p = new java.awt.Polygon();
		for (com.sellenia.geometry.Point pt : outerPoly.getPoints()) {
			// java.awt.Polygon holds int points, so each coordinate is rounded to the nearest
			// integer, for example 2.6 becomes 3.
			p.addPoint((int)Math.round(pt.getX()), (int)Math.round(pt.getY()));
		}
		return p;
	}
	
}
