/*
 * Lists the alignment axes that can still be placed on the selected map and remembers which
 * placement option is chosen. It takes the axes from the axis repository and filters them by map
 * and by building. It offers one item per axis, followed by an option that creates a new axis. The
 * choice goes back to the first option after map selection and building updates. Every change of
 * the choice is announced through the UpdateSupport.
 */
package com.sellenia.accesspoint;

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

public class AlignmentAxisModel {

	private final AlignmentAxisRepository axisRepository;
	private final UpdateSupport updateSupport = new UpdateSupport();
	private final ActiveMapSelection mapSelection;
	private final BuildingRepository buildingRepository;
	private PositionCallback selectedOption;

	public AlignmentAxisModel(AlignmentAxisRepository alignmentAxisRepository, BuildingRepository buildingRepository, ActiveMapSelection activeMapSelection, FloorRepository floorRepository) {
		this.axisRepository = alignmentAxisRepository;
		this.buildingRepository = buildingRepository;
		this.mapSelection = activeMapSelection;
		// Starts on the new-axis option, so the choice is set before the first refresh.
		this.selectedOption = newAxisOption();

		activeMapSelection.addSelectionUpdateListener(new AxisSelectionListener(this));
		buildingRepository.addListener(new BuildingUpdateListener(this));
		floorRepository.addListener(new FloorRepositoryListener(this));
		alignmentAxisRepository.addListener(new AlignmentAxisRepositoryListener(this));
	}

	public List<AlignmentAxis> getAxesWithoutPositionOnMap(Map map) {
		ArrayList<AlignmentAxis> axes = new ArrayList<>();
		for (AlignmentAxis axis: axisRepository.listAll()) {
			// An axis qualifies only when its position on the given map is unknown.
			if (axis.getPositionForMap(map).isUnknown()) {
				axes.add(axis);
			}
		}
		// Ascending by the number in the name; names that don't parse count as 0 and sort first.
		axes.sort((a1, a2) -> axisNumber(a1) - axisNumber(a2));
		return axes;
	}

	/** Returns number part of axis name. 0 if number is not parsable. */
	private int axisNumber(AlignmentAxis axis) {
		// Only NumberFormatException is caught: a name built by addAxis as prefix plus 7 yields 7,
		// while a name with other text left after removing the prefix yields 0.
		int value;
		try {
			String name = axis.getName();
			String numberText = name.replace(Messages.getString("AlignmentAxisModel.axisNamePrefix"), "");
			value = Integer.parseInt(numberText);
		} catch (NumberFormatException e) {
			value = 0;
		}
		return value;
	}

	public void addAxis(Position position) {
		// The new axis is numbered one past the highest existing axis number, e.g. the fourth axis
		// when the highest is three.
		int nextNumber = axisRepository.stream().mapToInt(this::axisNumber).max().orElse(0) + 1;
		AlignmentAxis alignmentAxis = new AlignmentAxis(Messages.getString("AlignmentAxisModel.axisNamePrefix") + nextNumber);
		alignmentAxis.setPosition(position);
		axisRepository.add(alignmentAxis);
	}

	public void deletePositionsOnMap(Map map) {
		List<AlignmentAxis> axisList = axisRepository.listAll();
		for (AlignmentAxis axis: axisList) {
			deleteAxisPosition(axis, map);
		}
	}

	public void deleteAxisPosition(AlignmentAxis axis, Map map) {
		axis.deletePosition(axis.getPositionForMap(map));
		// Only this map's position is removed; once the axis has no map positions left, it is
		// dropped from the repository too.
		if (CollectionUtils.listFrom(axis.allMapPositions()).size() == 0) {
			axisRepository.remove(axis);
		}
	}

	public void addUpdateListener(UpdateListener updateListener) {
		updateSupport.addUpdateListener(updateListener);
	}

	public PositionCallback getSelectedOption() {
		return selectedOption;
	}

	public void setSelectedOption(PositionCallback alignmentAxisOption) {
		this.selectedOption = alignmentAxisOption;
		// Listeners are notified on every call, even when the same option is set again.
		updateSupport.stateUpdated();
	}

	public List<PositionCallback> getOptions(boolean alsoAddNewOption) {
		// Existing axes come first, in getAxesIncludingBuilding order; the new-axis option, when
		// requested, is last, and each call creates fresh option objects.
		ArrayList<PositionCallback> options = new ArrayList<>();
		Map selectedMap = mapSelection.getSelectedObject();
		for (AlignmentAxis axis: getAxesIncludingBuilding(selectedMap)) {
			options.add(new AlignmentAxisItem(axis));
		}
		if (alsoAddNewOption) {
			options.add(newAxisOption());
		}
		return options;
	}

	protected List<AlignmentAxis> getAxesIncludingBuilding(Map map) {
		List<AlignmentAxis> axes = getAxesWithoutPositionOnMap(map);

		// Removes any axis already placed on a map of a building that does not contain this map;
		// if no building contains the map, every building's placed axes are removed.
		for (Building building: buildingRepository.listAll()) {
			if (building.containsMap(map)) {
				continue;
			}
			for (Map buildingMap : building.getAllMaps()) {
				removeAxesOnMap(axes, buildingMap);
			}
		}
		return axes;
	}

	private void removeAxesOnMap(List<AlignmentAxis> axes, Map buildingMap) {
		Iterator<AlignmentAxis> iterator = axes.iterator();
		while (iterator.hasNext()) {
			AlignmentAxis axis = iterator.next();
			if (axis.hasPositionOnMap(buildingMap)) {
				iterator.remove();
			}
		}
	}
	private NewAxisOption newAxisOption() {
		return new NewAxisOption(this);
	}

	void refreshSelectedOption() {
		// The new-axis option is appended, so the list is never empty: the first unplaced axis is
		// chosen, or the new-axis option when none remain.
		selectedOption = getOptions(true).get(0);
		updateSupport.stateUpdated();
	}

	public String getRequiredPointsText() {
		for (Building b: buildingRepository) {
			if (b.containsMap(mapSelection.getSelectedObject())) {
				// Formats the count of axes placed on the selected map against a fixed 2, such as
				// 1/2 after the localized label; this happens only when some building contains
				// that map.
				return String.format("%s %s/%d", Messages.getString("AlignmentAxisModel.RequiredAlignmentPoints"), countAxesOnMap(mapSelection.getSelectedObject()), 2);
			}
		}
		return Messages.getString("AlignmentAxisModel.FloorIsNotInBuilding");
	}

	private int countAxesOnMap(Map selectedObject) {
		return axisRepository.stream().filter(x -> x.hasPositionOnMap(selectedObject)).collect(Collectors.toList()).size();
	}
}
