/*
 * Supplies handle candidates for the access points that have a known map position. When the
 * Bluetooth layer is hidden, access points whose radios are all Bluetooth are left out. Every
 * candidate shares this policy's editor, tool behaviour and scale transform, and is kept only if
 * the given specification matches it. A new list is built on each call.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class AccessPointHandlePolicy extends BaseHandlePolicy {

    private final AccessPointEditor accessPointService;
    private final AccessPointToolBehaviour accessPointToolBehaviour;
    private final ScaleTransform transform;
    private final DefaultLayerController bluetoothLayerController;

    public AccessPointHandlePolicy(AccessPointEditor accessPointService) {
        // The short constructor uses the NONE behaviour, a new scale transform and a new layer
        // controller.
        this(accessPointService, AccessPointToolBehaviour.NONE, new ScaleTransform(), new DefaultLayerController());
    }

    public AccessPointHandlePolicy(AccessPointEditor accessPointService, AccessPointToolBehaviour accessPointToolBehaviour, ScaleTransform transform,
                                   DefaultLayerController bluetoothLayerController) {
        if (accessPointService == null) {
            throw new IllegalArgumentException("accessPointService: null");
        }
        if (accessPointToolBehaviour == null) {
            throw new IllegalArgumentException("accessPointToolBehaviour: null");
        }
        this.accessPointService = accessPointService;
        this.accessPointToolBehaviour = accessPointToolBehaviour;
        this.transform = transform;
        this.bluetoothLayerController = bluetoothLayerController;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        // Filled fresh on each call. Its order follows the editor's access point list, and the
        // returned iterator walks this list.
        final List<PointHandleCandidate> candidates = new LinkedList<>();
        final List<AccessPoint> allAccessPoints = this.accessPointService.getAccessPoints(false);

        // Layer visibility is read once per call, so a later toggle affects only the next query.
        List<AccessPoint> listOfAccessPointsToUse = bluetoothLayerController.isLayerVisible()
                // Use all access points if the bluetooth layer is visible
                ? allAccessPoints
                // Otherwise, use only access points that are not only Bluetooth
                : allAccessPoints.stream().filter(a -> !a.hasOnlyBluetoothRadios()).collect(Collectors.toList());

        for (AccessPoint accessPoint : listOfAccessPointsToUse) {
            // Access points with an unknown position are skipped before a candidate is built,
            // because a candidate's position and threshold are read from the access point's map
            // position.
            if (!accessPoint.getPosition().isUnknown()) {
                final AccessPointHandleCandidate candidate = new AccessPointHandleCandidate(accessPointService, accessPointToolBehaviour, accessPoint,
                        this.transform);
                // A candidate is built only so the specification can test it; candidates that fail
                // are dropped.
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }
}
