/*
 * Builds, for each floor of each map, a planning list of signal sources and stores it in
 * floorLists by floor id: the sources the model gives for that floor, then sources on other floors
 * that some of them list as neighbours. While building, each source from the floor's own set gets
 * a Measurement per neighbour whose cached strength reaches that source's sensitivity minus 20.
 * hasSources then sets each measurement's index to the neighbour's position in the floor list and
 * runs sanityCheck. getFloorsForBuilding, getCells and refresh read what hasSources left, so they
 * depend on it having run.
 */
package com.sellenia.engine;

import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class SanityCheckedPlanner implements SourceIndex {
	private static Logger LOGGER = Logger
			.getLogger("com.sellenia.planning.system");
	/**
	 * Supplies the floor model, per-floor path-loss caches, sensitivities and antenna properties.
	 */
	private PlanningManagerImpl context;
	// floor id -> planning aps of the floor, including affecting aps of other floors
	private HashMap floorLists = new HashMap();

	public SanityCheckedPlanner(PlanningManagerImpl context) {
		this.context = context;
	}

	@Override
	public boolean hasSources() {
		// Cleared first so floors the model no longer reports do not keep old lists.
		floorLists.clear();
		Iterator maps;
		Iterator floors;
		PlanningModel provider = context.getFloorModelProvider();
		for (maps = provider.getMapIds().iterator(); maps
				.hasNext();) {
			long mapId = ((Long) maps.next()).longValue();
			List lFloor = provider.getFloors(mapId);
			for (floors = lFloor.iterator(); floors.hasNext();) {
				Floor floor = (Floor) floors.next();
				List floorList = collectPlanningAps(mapId, floor.getFloorId());
				floorLists.put(floor.getFloorId(), floorList);
				Iterator floorList2 = floorList.iterator();
				while (floorList2.hasNext()) {
					SignalSource ap = (SignalSource) floorList2.next();
					// Sources from other floors in the list are skipped here; only sources on this
					// floor get their measurement indices set.
					if (ap.getPosition().getFloorId() != floor
							.getFloorId())
						continue;
					Measurement[] levels = ap.getMeasurements();
					for (int i = 0; i < levels.length; i++) {
						// Turns the neighbour id into its position in this floor's list, e.g. list
						// [A, B, C] gives C index 2; an id not found (-1) leaves the index as it
						// was.
						final int key = indexOfAp(levels[i].sourceId,
								floorList);
						if (key >= 0) {
							levels[i].setIndex(key);
						}
					}
				}
			}
		}

		// hasSources returns the sanity check result, so false means a floor rule or a stored
		// index failed.
		return sanityCheck();
	}

	/**
	 * Linear search by id that returns the first matching position, or -1 when none matches.
	 */
	private int indexOfAp(long apssid, List floorList) {
		for (int i = 0; i < floorList.size(); i++) {
			SignalSource ap = (SignalSource) floorList.get(i);
			if (ap.getId() == apssid) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Measurement[] getCells(SignalSource ap) {
		return ap.getMeasurements();
	}

	/**
	 * Returns one Measurement for each source in nearbyAps, other than ap by id, whose cached
	 * strength reaches the threshold.
	 */
	private Measurement[] computeNeighbors(SignalSource ap,
			List nearbyAps) {
		// Uses the path-loss cache of ap's floor for every neighbour, whatever floor the neighbour
		// is on.
		PathLossCache pathloss = context.getFloorPropagationAdapter(ap
				.getPosition().getFloorId());
		List neighbors = new ArrayList();

		for (int j = 0; j < nearbyAps.size(); j++) {
			// check if other ap
			PhysicalSignalSourceAntennaProperties neigborAntenna = null;
			double neighborSensivity = 0.0;
			SignalSource neighbor = (SignalSource) nearbyAps.get(j);
			if (ap.getId() != neighbor.getId()) {
				// Sensitivity and antenna come from ap itself: from the context by id for a real
				// source, or from the source for a simulated one.
				if (!ap.isSimulated()) {
					neighborSensivity = context.getMinimumSignalLevel(ap.getId());
					neigborAntenna = context.getAntennaProperties(ap.getId());
				} else {
					// An AnalysisException leaves any value not yet read at its default, 0.0
					// sensitivity or a null antenna.
					try {
						neighborSensivity = ap.getSignalLevel();
						neigborAntenna = ap.getAntennaProperties();
					} catch (AnalysisException e) {
					}
				}

				// calculate range based on
				// minimum signal or simulated ap
				double strength = pathloss.getCachedSignalStrength(neighbor
						.getId(), ap.getId(), neighbor.getPosition(), ap
						.getPosition(), neigborAntenna);

				// Example: sensitivity -90 keeps neighbours at -110 or stronger and drops -111.
				if (strength >= neighborSensivity - 20)
				{
					neighbors.add(new Measurement(neighbor.getId(),
							strength));
				}
			}
		}

		return (Measurement[]) neighbors
				.toArray(new Measurement[] {});
	}

	@Override
	public List getFloorsForBuilding(long bldgId) {
		// Returns the list hasSources stored under the given id in floorLists, or null if none is
		// stored for it.
		return (List) floorLists.get(bldgId);
	}

	/**
	 * Own-floor sources come first, then qualifying sources from other floors; this order fixes
	 * the indices later stored in measurements.
	 */
	private List collectPlanningAps(long mapId, long refFloor) {
		List nearbyAps = null;
		PlanningModel provider = context.getFloorModelProvider();

		List planningAps = new ArrayList();

		List floorAps = provider.getSourcesByMap(refFloor);
		// add all ap for reference map to the planning set
		planningAps.addAll(floorAps);

		// find nearby floor
		nearbyAps = provider.getSourcesNearFloor(mapId, refFloor);

		Set nearbySsids = new HashSet();

		for (int i = 0; i < floorAps.size(); i++) {
			SignalSource ap = (SignalSource) floorAps.get(i);
			Measurement[] attenuations = computeNeighbors(ap,
					nearbyAps);
			// apply measurements to each SignalSource of the reference
			// floor
			ap.setMeasurements(attenuations);
			// collect all access point that are into the neighborhood
			for (int j = 0; j < attenuations.length; j++) {
				// A set, so a source listed as neighbour by several own sources is counted once.
				nearbySsids.add(attenuations[j].sourceId);
			}
		}
		for (int i = 0; i < nearbyAps.size(); i++) {
			SignalSource ap = (SignalSource) nearbyAps.get(i);
			// add all ap that are 'affected' by sigSsids
			if (ap.getPosition().getFloorId() != refFloor && nearbySsids.contains(ap.getId())) {
				planningAps.add(ap);
			}
		}
		return planningAps;
	}

	/**
	 * Debug-only dump that returns at once unless debug logging is on; for each floor it logs its
	 * own sources, sources from other floors, and each own source's neighbours resolved through
	 * the stored indices.
	 */
	@Override
	public void refresh() {
		if (!LOGGER.isDebugEnabled())
			return;

		Iterator maps2;
		Iterator floors2;
		PlanningModel provider = context.getFloorModelProvider();
		for (maps2 = provider.getMapIds().iterator(); maps2
				.hasNext();) {
			long mapId = ((Long) maps2.next()).longValue();
			List lFloor = provider.getFloors(mapId);
			for (floors2 = lFloor.iterator(); floors2.hasNext();) {
				Floor floor = (Floor) floors2.next();

				// Null for a floor that hasSources did not store a list for.
				List floorList = (List) floorLists.get(floor.getFloorId());
				LOGGER
						.debug("-----------------------------------------------------------------------------");
				LOGGER.debug("Floor:" + floor.getFloorId() + " alt:"
						+ floor.getAltitude());
				LOGGER.debug("APs in floor:");
				Iterator floorList2 = floorList.iterator();
				while (floorList2.hasNext()) {
					SignalSource ap = (SignalSource) floorList2.next();
					if (ap.getPosition().getFloorId() != floor
							.getFloorId())
						continue;
					LOGGER.debug("pssid:" + ap.getId() + " floor:"
							+ ap.getPosition().getFloorId());
				}
				LOGGER.debug("Other APs affecting floor:");
				floorList2 = floorList.iterator();
				while (floorList2.hasNext()) {
					SignalSource ap = (SignalSource) floorList2.next();
					if (ap.getPosition().getFloorId() == floor
							.getFloorId())
						continue;
					LOGGER.debug("pssid:" + ap.getId() + " floor:"
							+ ap.getPosition().getFloorId());
				}
			}
			LOGGER
					.debug("-----------------------------------------------------------------------------");

			for (floors2 = lFloor.iterator(); floors2.hasNext();) {
				Floor floor = (Floor) floors2.next();

				List floorList = (List) floorLists.get(floor.getFloorId());
				Iterator floorList2 = floorList.iterator();
				while (floorList2.hasNext()) {
					SignalSource ap = (SignalSource) floorList2.next();
					if (ap.getPosition().getFloorId() != floor
							.getFloorId())
						continue;
					LOGGER.debug("AP pssid:" + ap.getId() + " floor:"
							+ ap.getPosition().getFloorId() + " neighbors:");
					Measurement[] attenuations = ap
							.getMeasurements();
					for (int i = 0; i < attenuations.length; i++) {
						// Resolves neighbours through the indices set in hasSources, so it depends
						// on those being in range.
						SignalSource cp = (SignalSource) floorList
								.get(attenuations[i].getIndex());
						LOGGER.debug("pssid:" + cp.getId() + " floor:"
								+ cp.getPosition().getFloorId());
					}

				}
			}

			LOGGER
					.debug("-----------------------------------------------------------------------------");

		}
	}

	/**
	 * Returns false at the first failure and logs it: an enabled source is on a floor isAbove
	 * reports above this one, any source's floor number differs from this floor's by 3 or more, or
	 * a stored index points at a source with a different id.
	 */
	public boolean sanityCheck() {
		PlanningModel provider = context.getFloorModelProvider();
		Iterator maps = provider.getMapIds().iterator();
		while (maps.hasNext()) {
			long mapId = ((Long) maps.next()).longValue();
			List lFloor = provider.getFloors(mapId);
			for (Iterator floors = lFloor.iterator(); floors.hasNext();) {
				final Floor floor = (Floor) floors.next();

				List floorList = (List) floorLists.get(floor.getFloorId());
				Iterator floorList2 = floorList.iterator();
				while (floorList2.hasNext()) {
					SignalSource ap = (SignalSource) floorList2.next();
					Floor refFloor = provider.getFloor(ap.getPosition()
							.getFloorId());
					if (provider.isAbove(refFloor.getFloorId(),
							floor.getFloorId()) && ap.isEnabled()) {
						LOGGER
								.error("Sanity check failed. MyAP from higher floor in planning set. AP:"
										+ ap.getId()
										+ " floor:"
										+ ap.getPosition().getFloorId());
						return false;
					}
					// Example: a floor-5 source in the list for floor 2 fails (difference 3),
					// while a floor-4 source passes; enabled state does not matter here.
					if (Math.abs(refFloor.getFloorNumber()
							- floor.getFloorNumber()) >= 3) {
						LOGGER
								.error("Sanity check failed. AP from floor with distance >= 3 floor numbers in planning set. AP:"
										+ ap.getId()
										+ " floor:"
										+ ap.getPosition().getFloorId());
						return false;
					}
					// Index checks apply only to sources on this floor, the only ones whose
					// indices hasSources set.
					if (ap.getPosition().getFloorId() != floor
							.getFloorId())
						continue;
					Measurement[] attenuations = ap
							.getMeasurements();
					for (int i = 0; i < attenuations.length; i++) {
						final int index = attenuations[i]
								.getIndex();
						SignalSource neighbor = (SignalSource) floorList
								.get(index);
						// fail if the stored index points to a different ap
						if (neighbor.getId() != attenuations[i].sourceId) {
							LOGGER
									.error("Sanity check failed. AP:"
											+ ap.getId()
											+ " floor:"
											+ ap
													.getPosition()
													.getFloorId());
							return false;
						}
					}
				}
			}
		}
		return true;
	}
}
