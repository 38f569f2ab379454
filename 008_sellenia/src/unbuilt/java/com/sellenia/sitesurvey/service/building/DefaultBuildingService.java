/*
 * Keeps buildings, their floors and the maps assigned to floors in step across the building,
 * floor, map, floor-type and alignment-axis repositories, and judges whether a building is ready
 * for 3D planning. The constructor wires listeners: any add, remove or update in any of those five
 * repositories fires updateSupport, building changes refresh the selection's options, and picking
 * a map in the active map selection selects the building that holds it. Methods that take no
 * building act on whatever buildingSelection currently holds, so a building must be selected
 * first. Readiness is checked per floor by getFloorStatusProblems and combined per building by
 * getStatusFor.
 */
package com.sellenia.sitesurvey.service.building;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.repository.RepositoryListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultBuildingService implements BuildingService {
   
   /**
    * Minimum number of floors with a map before getStatusFor looks past MAP_MISSING.
    */
   private static final int MIN_3D_PLANNER_FLOOR_AMOUNT = 2;

   private final BuildingRepository buildingRepository;
   private final FloorRepository floorRepository;
   private final UpdateSupport updateSupport = new UpdateSupport();
   private final MapRepository mapRepository;
   private final FloorTypeRepository floorTypeRepository;
   private final AlignmentAxisRepository alignmentAxisRepository;
   private final BuildingSelection buildingSelection;
   /**
    * Counter fed into the default name pattern; it only grows, so numbers skipped because a name
    * was taken are not tried again.
    */
   private int nextBuildingNumber = 1;

   public DefaultBuildingService(BuildingRepository buildingRepository,
         FloorRepository floorRepository,
         MapRepository mapRepository,
         ActiveMapSelection activeMapSelection,
         FloorTypeRepository floorTypeRepository,
         AlignmentAxisRepository alignmentAxisRepository) {

      this.buildingRepository = buildingRepository;
      this.floorRepository = floorRepository;
      this.mapRepository = mapRepository;
      this.floorTypeRepository = floorTypeRepository;
      this.alignmentAxisRepository = alignmentAxisRepository;

      // The selection must exist before the two helpers below run, since both write to it and the
      // first fills its options at once.
      buildingSelection = new BuildingSelection();

      updateBuildingSelectionWhenBuildingRepositoryChanges();
      updateBuildingSelectionWhenMapSelectionChanges(activeMapSelection);

      // These generic listeners only forward to updateSupport, so the building repository ends up
      // with two listeners: one for selection options and this one.
      RepositoryListener<Building> buildingRepositoryListener = createRepositoryListener();
      buildingRepository.addListener(buildingRepositoryListener);

      RepositoryListener<Floor> floorRepositoryListener = createRepositoryListener();
      floorRepository.addListener(floorRepositoryListener);

      RepositoryListener<FloorType> floorTypeRepositoryListener = createRepositoryListener();
      floorTypeRepository.addListener(floorTypeRepositoryListener);

      RepositoryListener<Map> mapRepositoryListener = createRepositoryListener();
      mapRepository.addListener(mapRepositoryListener);

      RepositoryListener<AlignmentAxis> alignmentAxisRepositoryListener = createRepositoryListener();
      alignmentAxisRepository.addListener(alignmentAxisRepositoryListener);

   }

   public DefaultBuildingService(SiteSurveyDomain domain,
         ActiveMapSelection activeMapSelection) {
      // Convenience constructor that pulls each repository from the domain object.
      this(
            domain.getBuildingRepository(),
            domain.getFloorRepository(),
            domain.getMapRepository(),
            activeMapSelection,
            domain.getFloorTypeRepository(),
            domain.getAlignmentAxisRepository()
      );
   }

   private void updateBuildingSelectionWhenMapSelectionChanges(
         final ActiveMapSelection activeMapSelection) {

      activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
         @Override
         public void stateUpdated() {
            // Clearing the map selection leaves the building selection as it was.
            if (activeMapSelection.hasMapSelected()) {
               selectBuildingWithMap((Map) activeMapSelection.getSelectedObject());
            }
         }
      });
   }

   private void selectBuildingWithMap(Map map) {
      Building building = buildingRepository.buildingForMap(map);
      // A map outside every building comes back as a building whose isNull() is true; in that case
      // the current selection stays.
      if (!building.isNull()) {
         buildingSelection.select(building);
      }
   }

   private void updateBuildingSelectionWhenBuildingRepositoryChanges() {

      buildingRepository.addListener(new RepositoryListener<Building>() {

         @Override
         public void elementAdded(Building addedElement) {
            updateBuildingSelectionOptions();
         }

         @Override
         public void elementRemoved(Building removedElement) {
            updateBuildingSelectionOptions();
         }

         @Override
         public void elementUpdated(Building updatedElement, String propertyName) {
            updateBuildingSelectionOptions();
         }
      });

      // Seeds the options once, since the listener only fires on later changes.
      updateBuildingSelectionOptions();
   }

   protected void updateBuildingSelectionOptions() {
      buildingSelection.setOptions(buildingRepository.listAll());
   }

   @Override
   public Floor newFloor() {
      // Adds the floor to the currently selected building, so a building has to be selected first.
      return newFloor(buildingSelection.getSelectedObject());
   }

   @Override
   public Floor newFloor(Building building) {
      Floor floor = new Floor(building);
      floorRepository.add(floor);
      building.addFloor(floor);
      return floor;
   }
   
   private Floor newFloor(Building building, int newFloorIndex) {
      // An index equal to the floor count is allowed and places the floor after the last one; with
      // 3 floors, index 3 is valid and 4 throws.
      if (newFloorIndex < 0 || newFloorIndex > building.getNumberOfFloors()) {
         throw new IllegalArgumentException("floor index " + newFloorIndex + " out of range");
      }
      Floor floor = new Floor(building);
      floorRepository.add(floor);
      building.addFloor(newFloorIndex, floor);
      return floor;
   }

   @Override
   public Floor newFloorAbove(Floor floor) {
      Building building = floor.getBuilding();
      // For a floor at index 1 the new floor is inserted at index 2, just above it.
      int i = building.indexOfFloor(floor);
      return newFloor(building, i + 1);
   }

   @Override
   public Floor newFloorBelow(Floor floor) {
      Building building = floor.getBuilding();
      int i = building.indexOfFloor(floor);
      // Inserting at the floor's own index puts the new floor where the given floor was; with 3
      // floors and the floor at index 1, the new floor takes index 1.
      return newFloor(building, i);
   }
   
   @Override
   public void removeFloor(Floor floor) {
      Building building = floor.getBuilding();
      floorRepository.remove(floor);
      building.removeFloorInternal(floor);
   }

   @Override
   public void removeSelectionsForMap(Map map) {
      for (Floor floor : floorRepository.listAll()) {
         if (floor.getMap().equals(map)) {
            floor.removeMap();
         }
      }
   }

   @Override
   public void addUpdateListener(UpdateListener listener) {
      updateSupport.addUpdateListener(listener);
   }

   @Override
   public void selectMapForFloor(Map map, Floor floor) {
      floor.setMap(map);
   }

   @Override
   public void deselectMapForFloor(Floor floor) {
      // Axis positions are removed before the map is unset, while floor.getMap() still returns the
      // map being dropped.
      removeAlignmentAxisesOnMap(floor.getMap());
      floor.unsetMap();
   }
   
   private void removeAlignmentAxisesOnMap(Map map) {
      for (AlignmentAxis axis : alignmentAxisRepository.listAll()) {
         // Each axis loses its point on this map; an axis left with no point on any map is deleted
         // from the repository.
         axis.deletePositionForMap(map);
         
         List<Position> positions = CollectionUtils.listFrom(axis.allMapPositions());
         if(positions.size() == 0) {
            alignmentAxisRepository.remove(axis); 
         }

      }
      
      
   }

   @Override
   public List<Map> getMapsAvailableForFloors() {
      // The list from listAll is edited in place, removing the map of every floor in every
      // building; List.remove drops only the first equal entry per call.
      List<Map> result = mapRepository.listAll();
      
      for (Building building : buildingRepository.listAll()) {
         for (Floor floor : Elements.of(building.getFloors())) {
            result.remove(floor.getMap());
         }
      }
      
      return result;
   }
   
   @Override
   public ThreeDeeStatus getFloorStatus(Floor floor) {
      List<ThreeDeeStatus> problems = getFloorStatusProblems(floor);
      if (problems.isEmpty()) {
         return ThreeDeeStatus.OK;
      }
      // The first problem found wins, so the order MAP_MISSING, SCALE_MISSING, ALIGNMENT_MISSING
      // sets the priority.
      return problems.get(0);
   }

   @Override
   public List<ThreeDeeStatus> getFloorStatusProblems(Floor floor) {
      List<ThreeDeeStatus> result = new ArrayList<>();

      // The checks are independent and all of them run, so one floor can report several problems.
      if (!floor.hasSelectedMap()) {
         result.add(ThreeDeeStatus.MAP_MISSING);
      }
      if (floor.getMap().getScale().equals(NullScale.INSTANCE)) {
         result.add(ThreeDeeStatus.SCALE_MISSING);
      }

      List<AlignmentAxis> axesOnFloor = CollectionUtils.listFrom(alignmentAxisRepository.findAll(createAxesOnFloorSpecification(floor)));

      // A floor needs at least three axes with a known position on its map; with only two,
      // ALIGNMENT_MISSING is added.
      if (axesOnFloor.size() < 3) {
         result.add(ThreeDeeStatus.ALIGNMENT_MISSING);
      }

      return result;
   }

   private Specification<AlignmentAxis> createAxesOnFloorSpecification(final Floor floor) {
      return new Specification<AlignmentAxis>() {
         @Override
         public boolean matches(AlignmentAxis axis) {
            // An axis counts for the floor when its position on the floor's map is not unknown.
            if(!axis.getPositionForMap(floor.getMap()).isUnknown()) {
               return true;
            }
            return false;
         }
      };
   }

   @Override
   public List<FloorType> getAllFloorTypes() {
      return floorTypeRepository.listAll();
   }
   
   /**
    * One generic factory serves all five repositories; each event, whatever the element or
    * property, just notifies the updateSupport listeners.
    */
   private <T extends Entity> RepositoryListener<T> createRepositoryListener() {
      return new RepositoryListener<T>() {

         @Override
         public void elementAdded(T addedElement) {
            updateSupport.stateUpdated();
         }

         @Override
         public void elementRemoved(T removedElement) {
            updateSupport.stateUpdated();
         }

         @Override
         public void elementUpdated(T updatedElement, String updateInfo) {
            updateSupport.stateUpdated();
         }

      };
   }

   @Override
   public Floor getFloor(final Map map) {
      // Returns the first floor whose map equals the given one, or null when no floor holds it.
      Iterator<Floor> iter = floorRepository.findAll(new Specification<Floor>() {
         @Override
         public boolean matches(Floor floor) {
            return floor.getMap().equals(map);
         }
      });
      if (iter.hasNext()) {
         return iter.next();
      } else {
         return null;
      }
   }
   
   private List<Floor> floorsWithMap(Building building) {
      List<Floor> results = new ArrayList<>();
      for (Floor floor : Elements.of(building.getFloors())) {
         if (floor.hasSelectedMap()) {
            results.add(floor);
         }
      }
      return results;
   }

   private ThreeDeeStatus getStatusFor(List<Floor> floorsWithMap) {
      // Fewer than two floors with a map yields MAP_MISSING even if the building has more floors,
      // for example three floors of which only one has a map.
      if (floorsWithMap.size() < MIN_3D_PLANNER_FLOOR_AMOUNT) {
         return ThreeDeeStatus.MAP_MISSING;
      }

      // Scale is checked across all floors before alignment, so a missing scale on any floor
      // outranks missing alignment on another.
      for (Floor floor : floorsWithMap) {
         if(floor.getMap().getScale().equals(NullScale.INSTANCE)) {
            return ThreeDeeStatus.SCALE_MISSING;
         }
      }

      for (Floor floor : floorsWithMap) {
         // Every floor here has a map and a scale, so any status other than OK from getFloorStatus
         // can only come from having too few axes.
         if (ThreeDeeStatus.OK != getFloorStatus(floor)) { 
            return ThreeDeeStatus.ALIGNMENT_MISSING;
         }
      }

      return ThreeDeeStatus.OK;
   }
   
   @Override
   public ThreeDeeStatus getThreeDeeStatus() {
      return getThreeDeeStatus(buildingSelection.getSelectedObject());
   }
   
   @Override
   public ThreeDeeStatus getThreeDeeStatus(Building building) {
      // Counts every floor, including floors without a map; only after this are the floors that
      // have a map checked.
      if (building.getNumberOfFloors() < 2) {
         return ThreeDeeStatus.NOT_ENOUGH_FLOORS;
      }

      return getStatusFor(floorsWithMap(building)); 
   }


   @Override
   public BuildingSelection getBuildingSelection() {
      return buildingSelection;
   }

   @Override
   public synchronized Building newBuilding() {
      String buildingName = getDefaultBuildingName();
      Building building = new Building(buildingName);
      buildingRepository.add(building);
      buildingSelection.select(building);
      return building;
   }
   
   private String getDefaultBuildingName() {
      String buildingNamePattern = Messages.getString("DefaultBuildingService.defaultName");
      while (true) {
         // The counter advances on every try: with the names for 1 and 2 taken and the counter at
         // 1, candidates 1 and 2 are rejected, 3 is returned and the counter ends at 4.
         String buildingNameCandidate = MessageFormat.format(buildingNamePattern, nextBuildingNumber++);
         if (!buildingWithNameExists(buildingNameCandidate)) {
            return buildingNameCandidate;
         }
      }
   }

   private boolean buildingWithNameExists(final String buildingName) {
      Iterator<Building> matchingBuildings = buildingRepository.findAll(new Specification<Building>() {
         @Override
         public boolean matches(Building building) {
            // Comparison ignores case, so a name that differs only in letter case counts as taken.
            return buildingName.equalsIgnoreCase(building.getName());
         }
      });
      return matchingBuildings.hasNext();
   }
   
   @Override
   public void removeBuilding(Building building) {
      List<Floor> floors = CollectionUtils.listFrom(building.getFloors()); // copy because of modification
      for (Floor each : floors) {
         // Each floor's map is unset and the floor removed before the building itself leaves the
         // repository; unsetMap is called directly, without the axis clean-up that
         // deselectMapForFloor does.
         each.unsetMap();
         removeFloor(each);
      }
      
      buildingRepository.remove(building);
   }
   
   @Override
   public List<Map> getAllMapsOutsideBuildings() {
      List<Map> allMaps = mapRepository.listAll();
      // The repository narrows the full map list to maps held by no building, and the result is
      // copied into a new list.
      Iterator<Map> mapsNotInBuilding = buildingRepository.mapsNotInAnyBuilding(allMaps).iterator();
      return CollectionUtils.listFrom(mapsNotInBuilding);
   }
   
   @Override
   public void newFloorsWithMaps(List<Map> maps) {
      for (Map map : maps) {
         // Each map gets a new floor in the selected building, in list order; an empty list
         // creates nothing.
         Floor newFloor = newFloor();
         newFloor.setMap(map);    
      }

   }

}
