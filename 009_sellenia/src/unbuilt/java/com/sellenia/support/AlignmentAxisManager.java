/*
 * Tracks alignment axes and chooses which AxisPositionCallback receives the next chosen position.
 * Listeners on the map selection and on the building, floor and axis repositories all call
 * refreshCallback. That method picks the first axis still to be placed on the selected map, or a
 * new AxisPlacementCallback when none is left, and then notifies update listeners. Other methods
 * add, unplace and count axes and build the placement progress message.
 */
package com.sellenia.support;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class AlignmentAxisManager {

    private final AlignmentAxisRepository axisRepository;
    private final UpdateSupport updateSupport = new UpdateSupport();
    private final ActiveMapSelection mapSelection;
    private final BuildingRepository buildingRepository;
    private AxisPositionCallback positionCallback;

    public AlignmentAxisManager(
            AlignmentAxisRepository axisRepository,
            BuildingRepository buildingRepository,
            ActiveMapSelection mapSelection,
            FloorRepository repository) {
        this.axisRepository = axisRepository;
        this.buildingRepository = buildingRepository;
        this.mapSelection = mapSelection;
        // Set before the listeners are registered, so getPositionCallback has a value even before
        // any event arrives.
        positionCallback = createDefaultCallback();
        mapSelection.addSelectionUpdateListener(this::refreshCallback);
        buildingRepository.addListener(new BuildingChangeListener(this));
        repository.addListener(new FloorChangeListener(this));
        axisRepository.addListener(new AlignmentAxisListener(this));
    }

    /**
     * Keeps the axes whose position on the map is unknown and orders them by the number in their
     * name; for example, axes numbered 3, 1, 2 come back as 1, 2, 3.
     */
    public List<AlignmentAxis> getAxesWithoutPosition(Map map) {
        List<AlignmentAxis> result = new ArrayList<>();
        for (AlignmentAxis axis : axisRepository.listAll()) {
            if (axis.getPositionForMap(map).isUnknown()) {
                result.add(axis);
            }
        }
        result.sort(
                (AlignmentAxis one, AlignmentAxis other) -> getAxisNumber(one) - getAxisNumber(other));
        return result;
    }

    /**
     * Removes every occurrence of the localized prefix and parses the rest: the prefix plus "7"
     * gives 7. Text that does not parse gives 0, so such an axis sorts ahead of positively
     * numbered ones.
     */
    private int getAxisNumber(AlignmentAxis axis) {
        try {
            String name = axis.getName();
            String prefix = Messages.getString("AlignmentAxisModel.axisNamePrefix");
            String number = name.replace(prefix, "");
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void addAxis(Position position) {
        // With 2 axes stored, the new one is named the prefix plus "3".
        int number = axisRepository.size() + 1;
        String name = Messages.getString("AlignmentAxisModel.axisNamePrefix") + number;
        AlignmentAxis axis = new AlignmentAxis(name);
        axis.setPosition(position);
        axisRepository.add(axis);
    }

    public void clearPositionsOnMap(Map map) {
        for (AlignmentAxis axis : axisRepository.listAll()) {
            removeAxisPositionOnMap(axis, map);
        }
    }

    /**
     * Once the axis has no map positions left, it is removed from the repository, so unplacing an
     * axis from its last map deletes it.
     */
    public void removeAxisPositionOnMap(AlignmentAxis axis, Map map) {
        Position position = axis.getPositionForMap(map);
        axis.deletePosition(position);
        int numberOfMapPositions = CollectionUtils.listFrom(axis.allMapPositions()).size();
        if (numberOfMapPositions == 0) {
            axisRepository.remove(axis);
        }
    }

    public void addUpdateListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public AxisPositionCallback getPositionCallback() {
        return positionCallback;
    }

    public void setPositionCallback(AxisPositionCallback positionCallback) {
        this.positionCallback = positionCallback;
        updateSupport.stateUpdated();
    }

    /**
     * Yields one AlignmentAxisItem per axis from getAxesToShow, in name-number order, with the
     * default placement callback appended last when includeCallback is true.
     */
    public List<AxisPositionCallback> getCallbackChoices(boolean includeCallback) {
        List<AxisPositionCallback> result = new ArrayList<>();
        Map map = mapSelection.getSelectedObject();
        for (AlignmentAxis axis : getAxesToShow(map)) {
            result.add(new AlignmentAxisItem(axis));
        }
        if (includeCallback) {
            result.add(createDefaultCallback());
        }
        return result;
    }

    /**
     * Drops axes already placed on any map of a building that does not contain this map. Buildings
     * containing it are skipped, so axes placed on sibling maps of the same building remain.
     */
    protected List<AlignmentAxis> getAxesToShow(Map map) {
        List<AlignmentAxis> axes = getAxesWithoutPosition(map);
        for (Building building : buildingRepository.listAll()) {
            if (building.containsMap(map)) {
                continue;
            }
            for (Map otherMap : building.getAllMaps()) {
                removeAxesOnMap(axes, otherMap);
            }
        }
        return axes;
    }

    private void removeAxesOnMap(List<AlignmentAxis> axes, Map map) {
        Iterator<AlignmentAxis> iterator = axes.iterator();
        while (iterator.hasNext()) {
            AlignmentAxis axis = iterator.next();
            if (axis.hasPositionOnMap(map)) {
                iterator.remove();
            }
        }
    }

    private AxisPlacementCallback createDefaultCallback() {
        return new AxisPlacementCallback(this);
    }

    /**
     * get(0) cannot fail because passing true always appends the default. The result is the
     * lowest-numbered axis still to place, or the default when none remains.
     */
    void refreshCallback() {
        positionCallback = getCallbackChoices(true).get(0);
        updateSupport.stateUpdated();
    }

    /**
     * When the selected map belongs to any building, returns the localized text followed by
     * "count/2", for example "... 1/2" with one axis placed on it; otherwise returns the
     * not-in-building message.
     */
    public String getRequiredPointsMessage() {
        for (Building building : buildingRepository) {
            Map selectedMap = mapSelection.getSelectedObject();
            if (building.containsMap(selectedMap)) {
                int currentCount = countAxesOnMap(mapSelection.getSelectedObject());
                String currentCountVsRequired = currentCount + "/" + 2;
                String placePointsString = Messages.getString("AlignmentAxisModel.RequiredAlignmentPoints");
                return String.format("%s %s", placePointsString, currentCountVsRequired);
            }
        }
        return Messages.getString("AlignmentAxisModel.FloorIsNotInBuilding");
    }

    private int countAxesOnMap(Map map) {
        return axisRepository
                .stream()
                .filter(axis -> axis.hasPositionOnMap(map))
                .collect(Collectors.toList())
                .size();
    }

}
