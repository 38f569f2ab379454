/*
 * Supplies antenna handle candidates. It scans every composite access point in the repository and
 * keeps the radios that are SimulatedRadio instances with a directional antenna type. Each kept
 * radio is wrapped in an AntennaPointHandleCandidate using the shared transform, and only the
 * candidates the given specification accepts are returned.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntennaHandlePolicy extends BaseHandlePolicy {

    private final CompositeAccessPointRepository accessPointRepository;
    private final Transform transform;

    public AntennaHandlePolicy(CompositeAccessPointRepository accessPointRepository,
                               Transform transform){
        this.accessPointRepository = accessPointRepository;
        this.transform = transform;
    }

    /**
     * Builds a fresh list on each call and returns its iterator, so an empty repository or no
     * matches gives an empty iterator. Radios with non-directional antennas get no candidate at
     * all, before the specification is ever consulted.
     */
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
        List<PointHandleCandidate> results = new ArrayList<PointHandleCandidate>();

        for (SimulatedRadio ap : findAllSimulatedRadios()) {
            AntennaType antenna = ap.getAntennaType();
            if (!antenna.isDirectional()){
                continue;
            }
            AntennaPointHandleCandidate candidate = new AntennaPointHandleCandidate(ap, transform);
            if (spec.matches(candidate)) {
                results.add(candidate);
            }
        }

        return results.iterator();
    }

    /**
     * Measured radios are dropped by the instanceof test. Order follows the repository listing and
     * then the order of each composite's radios.
     */
    private List<SimulatedRadio> findAllSimulatedRadios() {
        ArrayList<SimulatedRadio> simulatedRadios = new ArrayList<SimulatedRadio>();
        for (CompositeAccessPoint accessPoint : accessPointRepository.listAll()){
            for (Radio radio : accessPoint.getRadios()){
                if (radio instanceof SimulatedRadio){
                    simulatedRadios.add((SimulatedRadio) radio);
                }
            }
        }
        return simulatedRadios;
    }
}
