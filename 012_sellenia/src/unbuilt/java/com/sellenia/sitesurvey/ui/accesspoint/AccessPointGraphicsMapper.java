/*
 * Keeps one composite graphics tree of access point shapes in step with the composite access point
 * repository and the current map. start() fills the root with a graphic for each access point
 * whose position lies on the current map. It then registers listeners on the map presentation
 * model, the repository and both access point groups, and each of those listeners only calls the
 * inherited requestRepaint. The rebuild itself is done by updateGraphics, which clears and refills
 * the same root and then notifies the graphics updater.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.graphics.AbstractGraphicsMapper;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.GraphicsUpdater;

public class AccessPointGraphicsMapper extends AbstractGraphicsMapper {

    /**
     * The single container handed out by getGraphics; it is emptied and refilled in place, never
     * replaced, so a reference obtained once stays current.
     */
    private final CompositeGraphicsElement root;
    /**
     * Also holds the name visibility setting, which setAccessPointNameVisibility changes, so
     * graphics built after that call follow the new setting.
     */
    private AccessPointGraphicsFactory factory;
    private final GraphicsUpdater graphicsUpdater;
    /**
     * One shared instance, registered on the map presentation model and on both groups.
     */
    private UpdateListener updateListener;
    private final AccessPointsGroup myAccessPointsGroup;
    private final RadioGroup selectedAccessPointsGroup;
    private final MapPresentationModel mapPresentationModel;
    private final CompositeAccessPointRepository compositeAccessPointRepository;

    public AccessPointGraphicsMapper(
            CompositeAccessPointRepository compositeAccessPointRepository,
            MapPresentationModel mapPresentationModel,
            AccessPointGraphicsFactory factory, GraphicsUpdater graphicsUpdater,
            AccessPointsGroup myAccessPointsGroup, RadioGroup selectedAccessPointsGroup) {

        // Each collaborator is checked for null up front, and the exception message names the
        // parameter that was null.
        if (compositeAccessPointRepository == null)
            throw new IllegalArgumentException("compositeAccessPointRepository: null");
        if (mapPresentationModel == null)
            throw new IllegalArgumentException("mapPresentationModel: null");
        if (factory == null)
            throw new IllegalArgumentException("factory: null");
        if (graphicsUpdater == null)
            throw new IllegalArgumentException("graphicsUpdater: null");
        if (myAccessPointsGroup == null)
            throw new IllegalArgumentException("myAccessPointsGroup: null");
        if (selectedAccessPointsGroup == null)
            throw new IllegalArgumentException("selectedAccessPointsGroup: null");

        this.compositeAccessPointRepository  = compositeAccessPointRepository;
        this.mapPresentationModel = mapPresentationModel;
        this.factory = factory;
        this.root = new CompositeGraphicsElement();
        this.graphicsUpdater = graphicsUpdater;
        this.myAccessPointsGroup = myAccessPointsGroup;
        this.selectedAccessPointsGroup = selectedAccessPointsGroup;
        // Created here but registered only in start(), so no change reaches this mapper before
        // start() is called.
        updateListener = createResetingUpdateListener();
    }

    /**
     * Despite the name, the listener does not rebuild anything itself; it only asks for a repaint.
     */
    private UpdateListener createResetingUpdateListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                requestRepaint();
            }
        };
    }

    /**
     * Added, updated and removed elements are all handled alike: whatever the element or update
     * info, a repaint is requested.
     */
    private <T extends Entity> RepositoryListener<T> createRepositoryListener() {
        return new RepositoryListener<T>() {

            @Override
            public void elementUpdated(T updatedAccessPoint, String updateInfo) {
                requestRepaint();
            }

            @Override
            public void elementRemoved(T removedAccessPoint) {
                requestRepaint();
            }

            @Override
            public void elementAdded(T addedAccessPoint) {
                requestRepaint();
            }
        };
    }

    /**
     * Clearing must come first, or every rebuild would add a second copy of each graphic; the
     * updater is told only after the tree is complete.
     */
    private void reset() {
        clearGraphics();
        addAllgraphics();
        graphicsUpdater.notifyGraphicsUpdated();
    }

    private void addAllgraphics() {
        for (CompositeAccessPoint accessPoint : compositeAccessPointRepository.listAll()) {
            addCompositeAccessPointGraphics(accessPoint);
        }
    }

    private void addCompositeAccessPointGraphics(CompositeAccessPoint accessPoint) {
        // Access points whose position the current map does not include, for example ones placed
        // on another map, get no graphic at all.
        if (mapPresentationModel.getMap().includes(accessPoint.getPosition())) {
            root.add(factory.createAccessPointGraphics(accessPoint));
        }
    }

    private void clearGraphics() {
        root.removeAll();
    }

    /**
     * Fills the root without clearing it first, so it expects a root that is still empty; unlike
     * reset(), it does not notify the graphics updater.
     */
    public void start() {
        addAllgraphics();
        mapPresentationModel.addUpdateListener(updateListener);

        RepositoryListener<CompositeAccessPoint> compositeAccessPointRepositoryListener = createRepositoryListener();
        compositeAccessPointRepository.addListener(compositeAccessPointRepositoryListener);

        myAccessPointsGroup.addUpdateListener(updateListener);
        selectedAccessPointsGroup.addUpdateListener(updateListener);
    }

    @Override
    public GraphicsElement getGraphics() {
        return root;
    }

    @Override
    public void updateGraphics() {
        // Every update is a full rebuild from the repository rather than an incremental change.
        reset();
    }

    public void setAccessPointNameVisibility(boolean visible) {
        factory.setAccessPointNameVisibility(visible);
        // A repaint is requested so the graphics can be rebuilt with the new name setting.
        requestRepaint();
    }
}
