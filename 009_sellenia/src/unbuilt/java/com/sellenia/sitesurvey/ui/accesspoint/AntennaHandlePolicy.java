/*
 * Decides which antenna rotation handles exist on the map. Every simulated radio in the repository
 * is streamed, and a radio is kept only when it is visible under the layer rules and its antenna
 * can rotate. Each kept radio is wrapped in a candidate that uses the shared scale transform, and
 * the caller's specification then narrows the candidates. If the antennas layer is hidden, no
 * candidate is produced at all.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Holds only references to the repository, transform and layers, so every query reflects their
 * state at the time it is made.
 */
public class AntennaHandlePolicy extends BaseHandlePolicy {

    private final AccessPointRepository accessPointRepository;
    private final ScaleTransform transform;
    /**
     * When this layer is hidden, all antenna handles are suppressed, for every technology.
     */
    private final DefaultLayerController antennasLayer;
    /**
     * This layer is consulted only for radios that are not WLAN radios.
     */
    private final DefaultLayerController bluetoothLayer;

    public AntennaHandlePolicy(AccessPointRepository accessPointRepository,
            ScaleTransform transform,
            DefaultLayerController antennasLayer,
            DefaultLayerController bluetoothLayer) {
        this.accessPointRepository = accessPointRepository;
        this.transform = transform;
        this.antennasLayer = antennasLayer;
        this.bluetoothLayer = bluetoothLayer;
    }

    /**
     * Candidates are rebuilt on each call, so a change in layer visibility shows up the next time
     * handles are requested.
     */
    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> specification) {

        //  When the layer which the antenna handle belong is invisible, no handles should be available.
        if (!this.antennasLayer.isLayerVisible()) {
            return Collections.emptyIterator();
        }

        return getCandidates(specification);
    }

    /**
     * Candidates are built after the cheap visibility and rotatability checks, so no handle
     * position is computed for radios that are dropped anyway. The specification is applied to the
     * built candidate because it judges candidates, not radios.
     */
    private Iterator<PointHandleCandidate> getCandidates(Specification<PointHandleCandidate> specification) {
        return streamSimulatedRadios()
                .filter(this::isVisible)
                .filter(SimulatedRadio::isAntennaRotatable)
                .map(this::makeCandidate)
                .filter(specification::matches)
                .map(PointHandleCandidate.class::cast)
                .iterator();
    }

    private Stream<SimulatedRadio<?, ?>> streamSimulatedRadios() {
        return accessPointRepository.simulatedRadios();
    }

    private AntennaPointHandleCandidate makeCandidate(SimulatedRadio<?, ?> simulatedRadio) {
        return new AntennaPointHandleCandidate(simulatedRadio, this.transform);
    }

    /**
     * For example, a WLAN radio passes even when the Bluetooth layer is hidden, but a non-WLAN
     * radio passes only when that layer is visible.
     */
    private boolean isVisible(SimulatedRadio<?, ?> simulatedRadio) {
        //  If the simulated radio is an other technology than wi fi, the layer which it belongs to, needs
        //  also to be visible to create the antenna handle.
        return simulatedRadio.isWlanRadio() || bluetoothLayer.isLayerVisible();
    }
}
