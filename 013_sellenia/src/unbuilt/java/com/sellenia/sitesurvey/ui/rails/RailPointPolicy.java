/*
 * Picks the factory used to place a rail point at a position by trying factory-factories in a
 * fixed order through the snap helper. Existing-point snapping comes first, then splitting a rail,
 * then linking to an open space, each included only while its flag is set, and a new-point factory
 * is always tried last. All three flags start as true.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.survey.model.map.Position;

import java.util.LinkedList;
import java.util.List;

public class RailPointPolicy {
    
    private final Snap snap;
    private final RailModel railModel;
    
    private boolean snapToRailAllowed = true;
    private boolean snapToPointAllowed = true;
    private boolean snapToOpenSpaceAllowed = true;

    public RailPointPolicy(ScaleTransform transform, RailModel railModel) {
        this.railModel = railModel;
        this.snap = new Snap(transform);
    }
    
    public boolean isSnapToPointAllowed() {
        return snapToPointAllowed;
    }

    public void setSnapToPointAllowed(boolean snapToPointAllowed) {
        this.snapToPointAllowed = snapToPointAllowed;
    }

    public boolean isSnapToRailAllowed() {
        return snapToRailAllowed;
    }

    public void setSnapToRailAllowed(boolean snapToRailAllowed) {
        this.snapToRailAllowed = snapToRailAllowed;
    }
    
    private boolean isSnapToOpenSpaceAllowed() {
        return snapToOpenSpaceAllowed;
    }
    
    /**
     * The first non-null factory wins. With snapping to points turned off, for example, rail
     * splitting is tried first; null is returned only if every entry, the new-point one included,
     * yields nothing.
     */
    public RailPointFactory getRailPointFactory(Position position) {
        
        for (RailPointFactoryFactory factoryFactory : createFactoryFactoryChainOfResponsibility()) {
            RailPointFactory factory = snap.createFactory(position, factoryFactory);
            if (factory != null) {
                return factory;
            }
        }
        return null;
    }

    private List<RailPointFactoryFactory> createFactoryFactoryChainOfResponsibility() {
        // The list is rebuilt on every call, so flag changes take effect on the next lookup.
        List<RailPointFactoryFactory> factories = new LinkedList<>();
        if (isSnapToPointAllowed()) {
            factories.add(new ExistingRailPointFactoryFactory(railModel));
        }
        if (isSnapToRailAllowed()) {
            factories.add(new RailSplittingRailPointFactoryFactory(railModel));
        }
        if (isSnapToOpenSpaceAllowed()) {
            factories.add(new RailPointOpenSpaceLinkFactoryFactory(railModel));
        }
        factories.add(new NewRailPointFactoryFactory(railModel));
        return factories;
    }
}
