/*
 * Picks a slot size per map. It keeps the configured size unless the slots needed to cover that
 * map's areas would exceed a limit. Above the limit, it derives a coarser size from the total area
 * and the limit. The limit comes from the hybrid or measured model tweak setting, or from the
 * disableSlotCountFailsafe system property, read once when the class loads.
 */
package com.sellenia.accesspoint;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaPolygonCache;
import com.sellenia.survey.application.ui.analysis.SpeedVsAccuracy;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.LongCounter;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.VisualizationTweakControls;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.log4j.Logger;

public class SlotSizeCalculator {

	public static Logger logger = Logger.getLogger(SlotSizeCalculator.class);
	private static final boolean slotCountFailsafeDisabled = Boolean.parseBoolean(System.getProperty("disableSlotCountFailsafe"));

	private final Map<com.sellenia.survey.model.map.Map, Map<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons>> polygonsByMap;
	private final FillDistanceSetting fillDistanceSetting;
	/**
	 * Integer.MAX_VALUE when the failsafe is disabled; otherwise the hybrid-model or
	 * measured-model limit chosen in the constructor.
	 */
	private int maxSlotCount;

	public SlotSizeCalculator(Map<com.sellenia.survey.model.map.Map, Map<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons>> polygonsByMap,
							  FillDistanceSetting fillDistanceSetting, boolean isHybridModel) {
		this.polygonsByMap = polygonsByMap;
		this.fillDistanceSetting = fillDistanceSetting;
		this.maxSlotCount = slotCountFailsafeDisabled ? Integer.MAX_VALUE : isHybridModel ? VisualizationTweakControls.maximumNumberOfAreaSlotsinMapHybridModel.get() : VisualizationTweakControls.maximumNumberOfAreaSlotsinMapMeasuredModel.get();

		if(slotCountFailsafeDisabled) {
			logger.info("Failsafe to limit slot counts in big models has been disabled");
		} else {
			logger.info("Upper limit for allowed slots in map is " + maxSlotCount);
		}
	}

	/** Returns the slot size to use for each map. */
	public Map<com.sellenia.survey.model.map.Map, Double> computeSlotSizes() {
		Map<com.sellenia.survey.model.map.Map, Double> optimalSlotSizeForMap = new HashMap<>();
		polygonsByMap.entrySet().stream()
				.forEach(entry -> {
					com.sellenia.survey.model.map.Map map = entry.getKey();
					Map<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons> polygons = entry.getValue();
					double slotSize = computeSlotSize(map, polygons);
					optimalSlotSizeForMap.put(map, slotSize);
				});

		return optimalSlotSizeForMap;
	}

	private double computeSlotSize(com.sellenia.survey.model.map.Map map, Map<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons> polygons) {
		LongCounter counter = new LongCounter();
		DoubleCounter areaCounter = new DoubleCounter();

		// Areas whose polygon is empty throw IllegalArgumentException in toNonEmptyPolygon; they
		// are skipped and add neither slots nor area.
		polygons.forEach((area, polys) -> {
			try {
				accumulateSlots(map, polys, fillDistanceSetting, (areaShare, slotCount) -> {
					counter.update(slotCount);
					areaCounter.update(areaShare);
				});
			} catch (IllegalArgumentException ignored) {
			}
		});

		long slotCount = counter.getValue();
		double totalArea = areaCounter.getValue();
		// The count is the sum of per-area ceilings, so several small areas can exceed the limit
		// even when their total area would not.
		if(slotCount > maxSlotCount) {
			double slotArea = totalArea / maxSlotCount;
			// Spreads the limit's worth of slots over the total area, then takes the spacing of a
			// triangular lattice whose points each cover slotArea. For example, area 1000 and
			// limit 100 give slotArea 10 and r = sqrt(1.1547 × 10) ≈ 3.40.
			double r = Math.sqrt(2 / Math.sqrt(3) * slotArea);
			// The nearest predefined speed-versus-accuracy setting is used, so the result is that
			// setting's slot size, not r itself.
			double slotSize = SpeedVsAccuracy.findClosestWithSlotSize(r).getFillDistanceSetting().getSlotSize();
			logger.info("Original slot size for map(" + map.getName() + ") is " + fillDistanceSetting.getSlotSize() + " but changed to " + slotSize + ". Would have created " + slotCount + " slots");
			return slotSize;
		} else {
			return fillDistanceSetting.getSlotSize();
		}
	}

	private void accumulateSlots(com.sellenia.survey.model.map.Map map, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons polygons, FillDistanceSetting fillDistanceSetting, BiConsumer<Double, Long> areaAccumulator) {
		// Holds the square of pixels per metre, so dividing a pixel area by it gives square
		// metres.
		double squareMetersPerSquarePixel = map.getScale().toPixelsPerMeter();
		squareMetersPerSquarePixel *= squareMetersPerSquarePixel;

		double slotArea = fillDistanceSetting.getSlotArea();
		MultiPolygon2D areaAxPolygon2D = toNonEmptyPolygon(polygons.areaWithExclusions);
		double areaArea = areaAxPolygon2D.getArea() / squareMetersPerSquarePixel;
		// For example, 100 pixels per metre gives 10000; a polygon of 50000 square pixels is then
		// 5, and a slot area of 2 gives ceil(2.5) = 3 slots.
		long areaSlots = (long) Math.ceil(areaArea / slotArea);

		areaAccumulator.accept(areaArea, areaSlots);

	}

	private static MultiPolygon2D toNonEmptyPolygon(java.awt.geom.Area area) throws IllegalArgumentException {
		MultiPolygon2D polygon2D = MultiPolygon2D.createFromAwtArea(area);
		// Throws for an empty polygon, so computeSlotSize skips that area.
		if(polygon2D.isEmpty()) {
			throw new IllegalArgumentException("Area polygon is empty");
		}
		return polygon2D;
	}
}
