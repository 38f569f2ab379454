/*
 * Stores capacity-related areas and keeps two other repositories in step with them: adding or
 * removing a UserDefinedArea also adds or removes its items in the item repository and its note in
 * the custom note repository, while other subclasses touch only the base repository. It builds a
 * polygon cache from the hole-in-floor, requirement, access point and survey repositories, and
 * uses that cache to total area sizes in square meters or feet. Query methods narrow the stored
 * areas by subclass or by map ID.
 */
package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.NullEntityContext;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.wifi.physics.LengthUnit;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class CapacityRelatedAreaRepository extends UndoableBaseEntityRepository<CapacityRelatedArea> {

	private static final Logger logger = Logger.getLogger(CapacityRelatedAreaRepository.class);

	private final UserDefinedAreaPolygonCache polygonCache;
	private final CustomNoteRepository customNoteRepository;
	private final UserDefinedAreaItemRepository capacityAreaItemRepository;
	private final GeometryCache geometryCache = new GeometryCache(this);

	public CapacityRelatedAreaRepository(UserDefinedAreaItemRepository capacityAreaItemRepository, HoleInFloorRepository holeInFloorRepository, CustomNoteRepository customNoteRepository, RequirementRepository requirementRepository) {
		// The shorter constructor passes null for the access point and survey repositories, and
		// these go straight into the polygon cache.
		this(capacityAreaItemRepository, holeInFloorRepository, customNoteRepository, requirementRepository, null, null);
	}

	public CapacityRelatedAreaRepository(UserDefinedAreaItemRepository capacityAreaItemRepository, HoleInFloorRepository holeInFloorRepository, CustomNoteRepository customNoteRepository, RequirementRepository requirementRepository, AccessPointRepository accessPointRepository, SurveyRepository surveyRepository) {
        polygonCache = new UserDefinedAreaPolygonCache(this, holeInFloorRepository, requirementRepository, accessPointRepository, surveyRepository);
		this.customNoteRepository = customNoteRepository;
		this.capacityAreaItemRepository = capacityAreaItemRepository;
	}

	public void setAllowAddingExtraTopology(boolean state) {
		logger.info("allowAddingExtraTopology=" + state);
		this.polygonCache.setAllowAddingExtraTopology(state);
	}

	public GeometryCache getGeometryCache() {
		return geometryCache;
	}

	@Override
	public void add(CapacityRelatedArea element) {
		// The area is stored first, then its items and its note are registered.
		super.add(element);
		if (element instanceof UserDefinedArea) {
			UserDefinedArea area = (UserDefinedArea) element;
			List<UserDefinedAreaItem> toBeAdded = new ArrayList<>();
			for (UserDefinedAreaItem item : area.listUserDefinedAreaItems()) {
				// Items already held by the item repository are skipped, so an item is not added
				// twice. New items get the NullEntityContext before being added in a single batch.
				if (!capacityAreaItemRepository.contains(item)) {
					item.setContext(NullEntityContext.getInstance());
					toBeAdded.add(item);
				}
			}
			capacityAreaItemRepository.addAll(toBeAdded);
			// The note is added without a membership check, unlike remove, which checks contains
			// first.
			customNoteRepository.add(area.getUserDefinedAreaNote());
		}
	}

	@Override
	public void remove(CapacityRelatedArea element) {
		super.remove(element);
		if (element instanceof UserDefinedArea) {
			UserDefinedArea area = (UserDefinedArea) element;
			// All of the area's items are removed in one batch, without checking whether each one
			// is present.
			capacityAreaItemRepository.removeAll(area.listUserDefinedAreaItems());
			if (customNoteRepository.contains(area.getUserDefinedAreaNote())) {
				customNoteRepository.remove(area.getUserDefinedAreaNote());
			}
		}
	}

	@Override
	public void addAll(List<CapacityRelatedArea> elements) {
		super.addAll(elements);
		List<UserDefinedArea> capacityAreas = filterUserDefinedAreas(elements);
		// When the batch holds no user-defined areas, only the base repository changes.
		if (capacityAreas.isEmpty()) {
			return;
		}
		List<UserDefinedAreaItem> toBeAdded = new ArrayList<>();
		for (UserDefinedArea area : capacityAreas) {
			List<UserDefinedAreaItem> items = area.listUserDefinedAreaItems();
			for (UserDefinedAreaItem item : items) {
				if (!capacityAreaItemRepository.contains(item)) {
					item.setContext(NullEntityContext.getInstance());
					toBeAdded.add(item);
				}
			}
		}
		capacityAreaItemRepository.addAll(toBeAdded);
		// One note per user-defined area is added, in the same order as the areas.
		customNoteRepository.addAll(capacityAreas.stream().map(n -> n.getUserDefinedAreaNote()).collect(Collectors.toList()));
	}

	@Override
	public void removeAll(List<CapacityRelatedArea> elements) {
		super.removeAll(elements);
		List<UserDefinedArea> capacityAreas = filterUserDefinedAreas(elements);
		if (capacityAreas.isEmpty()) {
			return;
		}
		List<UserDefinedAreaItem> toBeRemovedAreaItems = new ArrayList<>();
		List<CustomNote> toBeRemovedNotes = new ArrayList<>();
		for (UserDefinedArea area : capacityAreas) {
			toBeRemovedAreaItems.addAll(area.listUserDefinedAreaItems());
			toBeRemovedNotes.add(area.getUserDefinedAreaNote());
		}
		capacityAreaItemRepository.removeAll(toBeRemovedAreaItems);
		// Notes are removed as a batch with no contains check, unlike the single-element remove.
		customNoteRepository.removeAll(toBeRemovedNotes);
	}

	private List<UserDefinedArea> filterUserDefinedAreas(List<CapacityRelatedArea> elements) {
		return elements.stream()
				.filter(element -> element instanceof UserDefinedArea)
				.map(element -> (UserDefinedArea) element)
				.collect(Collectors.toList());
	}

	public HashMap<CapacityRelatedArea, UserDefinedAreaPolygonCache.UserDefinedAreaPolygons> getClientAreaPolygonsForMap(Map map) {
		return polygonCache.getUserDefinedAreaPolygonsFor(map);
	}

	public java.util.Map<CapacityRelatedArea, Area> getClientAreaPolygonsForAreas(List<UserDefinedArea> areas) {
		return polygonCache.getUserDefinedAreaPolygonsForAreas(areas);
	}

	public int getAreaSizeMinusExclusionAreas(List<UserDefinedArea> areas, LengthUnit lengthUnit) {
		java.util.Map<CapacityRelatedArea, Area> areaPolygons = getClientAreaPolygonsForAreas(areas);
		double result = 0;
		for (CapacityRelatedArea area : areaPolygons.keySet()) {
			// Any unit other than METERS is measured in feet, using the map's own scale.
			double pixelsPerLengthUnit = lengthUnit.equals(LengthUnit.METERS) ? area.getMap().getScale().toPixelsPerMeter() : area.getMap().getScale().toPixelsPerLengthUnit(LengthUnit.FEET);
			if (area instanceof UserDefinedArea) {
				// Pixel area is divided by the square of pixels per unit, and only UserDefinedArea
				// keys count. For example, 40000 px² at 20 px per meter gives 40000 / 400 = 100
				// square meters.
				result = result + ( MultiPolygon2D.createFromAwtArea(areaPolygons.get(area)).getArea() / Math.pow(pixelsPerLengthUnit, 2));
			}
		}
		// The sum is rounded to the nearest whole unit before being cast to int.
		return (int) Math.round(result);
	}

	public List<UserDefinedArea> getAllUserDefinedAreas() {
		return allUserDefinedAreas().collect(Collectors.toList());
	}

    public List<UserDefinedArea> getAllUserDefinedAreasForMap(Map map) {
        // Maps are matched by ID equality, not by object identity.
        return allUserDefinedAreas().filter(a -> a.getMap().getId().equals(map.getId())).collect(Collectors.toList());
    }

    public List<ExclusionArea> getAllExclusionAreas() {
		return allExclusionAreas().collect(Collectors.toList());
	}

    public List<ExclusionArea> getAllExclusionAreasForMap(Map map) {
        return allExclusionAreas().filter(a -> a.getMap().getId().equals(map.getId())).collect(Collectors.toList());
    }

    public Stream<CapacityRelatedArea> getAreasForMap(ID mapId){
	    return stream().filter(area -> area.getMap().getId().equals(mapId));
    }

    public Stream<UserDefinedArea> allUserDefinedAreas() {
		return listAll().stream()
				.filter(area -> (area instanceof UserDefinedArea))
				.map(area -> (UserDefinedArea) area);
	}

	public Stream<ExclusionArea> allExclusionAreas() {
		return listAll().stream()
				.filter(area -> (area instanceof ExclusionArea))
				.map(area -> (ExclusionArea) area);
	}
}
