/*
 * Supplies the antenna-rotation handle candidates for the map. If the antennas layer is hidden, it
 * returns none. Otherwise it streams every simulated radio in the repository and drops non-WLAN
 * radios while the Bluetooth layer is hidden. It also drops radios whose antenna can't be rotated.
 * Each radio left is wrapped in a candidate that shares this policy's transform, and only
 * candidates matching the caller's specification are returned. The cheap radio checks run before
 * candidates are built, so the specification only sees handles that could be shown.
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

public class AntennaHandlePolicy extends BaseHandlePolicy {

    private final AccessPointRepository accessPointRepository;
    private final ScaleTransform transform;
    private final DefaultLayerController antennasLayer;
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

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        if (!antennasLayer.isLayerVisible()) {
            return Collections.emptyIterator();
        }

        return getCandidates(specification);
    }

    private Iterator<PointHandleCandidate> getCandidates(Specification<PointHandleCandidate> specification) {
        return streamSimulatedRadios()
                .filter(this::isVisible)
                .filter(SimulatedRadio::isAntennaRotatable)
                .map(this::makeCandidate)
                .filter(specification::matches)
                .map(PointHandleCandidate.class::cast).iterator();
    }

    private Stream<SimulatedRadio<?, ?>> streamSimulatedRadios() {
        return accessPointRepository.simulatedRadios();
    }

    private AntennaPointHandleCandidate makeCandidate(SimulatedRadio<?, ?> simulatedRadio) {
        return new AntennaPointHandleCandidate(simulatedRadio, this.transform);
    }

    /**
     * WLAN radios are always shown. Every other radio depends on the Bluetooth layer's visibility.
     */
    private boolean isVisible(SimulatedRadio<?, ?> simulatedRadio) {
        return simulatedRadio.isWlanRadio() || bluetoothLayer.isLayerVisible();
    }
}
