/*
 * Wraps a ModelService and answers source queries from local collections that the constructor
 * fills and extends. It copies radio properties, positions, associations and WLAN properties from
 * the wrapped service. Each physical source with no association gets a new logical id and a
 * generated MAC address. Extra positions and radio properties come from training-survey
 * measurements of sources that have no known position. The overridden getters hand out the
 * internal collections themselves, so callers see every addition and any change they make affects
 * later calls.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.modelservice.imp.ModelServiceProxy;
import com.sellenia.positioning.model.survey.SurveyModel;
import com.sellenia.positioning.model.survey.SurveyModelService;
import com.sellenia.util.collections.ExpandingMap;
import com.sellenia.visualization.WLAN_BAND;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

public class SimulatedModelService extends ModelServiceProxy {
	/**
	 * These five collections are this service's view of sources; the constructor only adds to
	 * them.
	 */
	LinkedList positions = new LinkedList();
	TreeSet activeSourceIds = new TreeSet();
	LinkedList associations = new LinkedList();
	LinkedList wlanProperties = new LinkedList();
	LinkedList radioProperties = new LinkedList();

	boolean trainingOnly = true;
	
	public SimulatedModelService(ModelService service, boolean extended) {
		super(service);
		this.trainingOnly = extended;

		new LogDistancePathLossModel();
		SurveyModelService surveys = new SurveyModelRegistry();
		surveys.initialize(service);

		this.activeSourceIds.addAll(service.getActiveLogicalSignalSourceIdSet());

		// Physical ids seen among positions. They are used later both to find sources without an
		// association and to skip measurements for sources that already have a position.
		HashSet physicalSourceIds = new HashSet();
		for (Iterator i = service.allRadioProperties(); i.hasNext();) {
			this.radioProperties.add(i.next());
		}

		for (Iterator ps = service.allPhysicalSignalSourcePositions(); ps.hasNext();) {
			PhysicalSignalSourcePosition position = (PhysicalSignalSourcePosition) ps.next();
			this.positions.add(position);
			physicalSourceIds.add(position.getPhysicalSignalSourceId());
		}

		// Each association is stored in both directions; a later association with the same key
		// overwrites the earlier one.
		HashMap sourceAssocs = new HashMap();
		HashMap physicalAssocs = new HashMap();
		// Ends as the largest logical id seen, or -1 if there is none, so generated ids start one
		// above it, at 0 for an empty service.
		long lastLogicalSourceId = -1;

		// * add (all) associations
		for (Iterator a = service.allSignalSourceAssociations(); a.hasNext();) {
			SignalSourceAssociation a2 = (SignalSourceAssociation) a.next();

			sourceAssocs.put(a2.getLogicalSignalSourceId(), a2.getPhysicalSignalSourceId());
			physicalAssocs.put(a2.getPhysicalSignalSourceId(), a2.getLogicalSignalSourceId());

			lastLogicalSourceId = Math.max(lastLogicalSourceId, a2.getLogicalSignalSourceId());

			// add to LinkedList associations.
			this.associations.add(a2);
		}

		// add (all) WlanAccessPointProperties
		TreeSet macAddresses = new TreeSet();

		for (Iterator ap = service.allWlanAccessPointProperties(); ap.hasNext();) {
			WlanAccessPointProperties apProperties = (WlanAccessPointProperties) ap.next();
			macAddresses.add(apProperties.getMacAddress());
			this.wlanProperties.add(apProperties);
		}

		// give each physical source without an association a new logical source with a unique mac address
		int uid = 65535;

		for (Iterator ps = physicalSourceIds.iterator(); ps.hasNext();) {
			Long pid = (Long) ps.next();
			if (physicalAssocs.get(pid) == null) {
				lastLogicalSourceId = lastLogicalSourceId + 1L;
				this.associations.add(new SignalSourceAssociation(lastLogicalSourceId, pid.longValue()));

				this.activeSourceIds.add(Long.valueOf(lastLogicalSourceId));

				String mac = null;
				// Builds a MAC from the four low hex digits of uid and steps down until it finds
				// an unused one. For example, uid 65535 gives ba:ba:ba:ba:ff:ff, and if that is
				// taken, 65534 gives ba:ba:ba:ba:ff:fe. uid is shared across sources, so each
				// source continues below the last value tried.
				do {
					int b1 = uid >> 12 & 0xF;
					int b2 = uid >> 8 & 0xF;
					int b3 = uid >> 4 & 0xF;
					int b4 = uid & 0xF;
					mac = "ba:ba:ba:ba:" + Integer.toHexString(b1) + Integer.toHexString(b2) + ":"
							+ Integer.toHexString(b3) + Integer.toHexString(b4);

					uid--;
				}
				while (macAddresses.contains(mac));
				macAddresses.add(mac);

				this.wlanProperties.add(new WlanAccessPointProperties(lastLogicalSourceId, mac, "Simulated", 9,
						WLAN_BAND.B, true));
			}
		}

		// Keyed by the id that sourceAssocs maps a measurement's logical source to. The result of
		// get is used without a null check, so the map must supply an accumulator for every new
		// key.
		ExpandingMap samples = new ExpandingMap(new SourceAccumulatorFactory(this));
		for (Iterator s = service.allSignalStrengthMeasurements(); s.hasNext();) {
			SignalStrengthMeasurement measurement = (SignalStrengthMeasurement) s.next();
			SurveyModel surveyModel = surveys.getSurveyByGlobalId(measurement.getSurveyId());

			// Only measurements from surveys flagged as training data count; unknown survey ids
			// are skipped.
			if ((surveyModel != null) && (surveyModel.isTrainingData())) {
				Long logicalId = (Long) sourceAssocs.get(measurement.getLogicalSignalSourceId());
				// Measurements whose mapped id already belongs to a positioned physical source are
				// ignored, so only sources without a position are accumulated.
				if ((logicalId != null) && (!physicalSourceIds.contains(logicalId))) {
					SourceAccumulator accumulator = (SourceAccumulator) samples.get(logicalId);
					accumulator.addMeasurement(measurement);
				}
			}
		}

		for (Iterator a = samples.values().iterator(); a.hasNext();) {
			SourceAccumulator accumulator = (SourceAccumulator) a.next();

			// Accumulators with strength below -60 get no position or radio properties. For
			// example, -65 is skipped while -60 is kept.
			if (accumulator.strength < -60.0D) continue;

			SurveyModel survey = surveys.getSurveyByGlobalId(accumulator.surveyId);
			if (survey != null) {
				// The new position is the map point at the accumulator's route position on that
				// survey's route. It is added with 2.25, and radio properties with 25.0, for the
				// same source id.
				MapPoint point = survey.getRoute().createBrowser(accumulator.routePosition).getCurrentMapPoint();

				this.positions.add(new PhysicalSignalSourcePosition(accumulator.sourceId, point, 2.25D));
				this.radioProperties.add(new RadioProperties(accumulator.sourceId, 25.0D));
			}

		}
	}

	@Override
	public Iterator allPhysicalSignalSourcePositions() {
		return this.positions.iterator();
	}

	@Override
	public Set getActiveLogicalSignalSourceIdSet() {
		return this.activeSourceIds;
	}

	@Override
	public Iterator allWlanAccessPointProperties() {
		return this.wlanProperties.iterator();
	}

	@Override
	public Iterator allSignalSourceAssociations() {
		return this.associations.iterator();
	}

	@Override
	public Iterator allRadioProperties() {
		return this.radioProperties.iterator();
	}

	@Override
	public Iterator allSurveyGroups() {
		Iterator set = super.allSurveyGroups();
		// Wraps the parent's survey group iterator in a SurveyGroupIterator that is given this
		// service.
		return new SurveyGroupIterator(this, set);
	}
}
