/*
 * Moves the access points of one map with a placement adjuster and writes the results back to the
 * access point repository. initialize must run first. It derives the active floor from the map and
 * builds AP deployment areas from the model's coverage areas. It then initializes the wall avoider
 * and the adjuster with those areas and collects each AP's floor coordinates. adjust runs the
 * adjuster, which reports intermediate positions through a listener. Each batch is throttled and
 * handed to the Swing event thread, converted back to map coordinates, passed through the wall
 * avoider and stored on the AP. A semaphore links the adjusting thread, the Swing updates and the
 * end of adjust.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.commons.geometry.Point;
import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapMultiPolygonRegion;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.environment.ApDeploymentAreas;
import com.sellenia.planning.api.model.APIdManager;
import com.sellenia.planning.api.model.AccessPointID;
import com.sellenia.planning.api.model.DeploymentPlanManager;
import com.sellenia.planning.api.placement.AdjustmentResultListener;
import com.sellenia.planning.api.placement.AdjustmentWorkspace;
import com.sellenia.planning.api.placement.ApPlacementAdjuster;
import com.sellenia.planning.ess.system.ApPlacementAdjustmentService;
import com.sellenia.planning.ess.system.WallAvoider;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.positioning.analysis.DefaultModelServiceInfo;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.model.projection.MapFloorID;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointOnMapSpecification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.util.text.MultiDirPrintStreamPool;
import com.sellenia.visualization.DefaultPlanningCoverageAreas;
import com.sellenia.visualization.PlanningCoverageAreas;
import com.sellenia.visualization.VisualizationDebugContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.log4j.Logger;

public class DefaultApPlacementAdjustmentService
implements ApPlacementAdjustmentService {

    private final static Logger logger =
        Logger.getLogger("com.sellenia.planning.assisted");

    private final ObjectFactoryService factoryService;

    private final Setup setup;

    /* Adjustment */
    private ApPlacementAdjuster<AccessPointID> apPlacementAdjuster;

    /**
     * Assigned only in initialize and only for a floor-based model service; without it
     * getApPosition yields null for every AP.
     */
    CoordinateSystemManager csm;

    /**
     * Floor coordinates of each AP on the active map, keyed by planner AP id; rebuilt by each
     * initialize and handed to the adjuster as the starting layout.
     */
    private Map<AccessPointID,MapPoint> apLocationList;

    /**
     * Holds the domain map id, its model id and its floor id; adjustPlacement works on this floor.
     */
    private MapFloorID activeMapFloorId;

    WallAvoider wallAvoider;

    /**
     * Time in ms of the previous intermediate batch, used to space batches about 100 ms apart;
     * adjust sets it before the adjuster starts.
     */
    long lastTime = -1L;
    
    MapRepository mapRepo;

    AccessPointRepository apRepo;

    /**
     * Created once from the adjuster and reset on each initialize, so workspace state from an
     * earlier initialize does not carry over.
     */
    private AdjustmentWorkspace<AccessPointID> adjustmentWorkspace;

    private DeploymentPlanManager planManager;

    DomainToModelIdMapper domainToModelIdMapper;

    /**
     * The wall avoider comes from the global planning factory service, but the plan manager comes
     * from the factory service passed in. The workspace is created by the same adjuster it later
     * serves. Debug output is turned on only when the planner debug context names a directory.
     */
    public DefaultApPlacementAdjustmentService(
        ObjectFactoryService factoryService,
        Setup pSetup) {
        this.factoryService = factoryService;
        this.setup = pSetup;
        this.wallAvoider = (WallAvoider) PlanningSystemFactory.getObjectFactoryService().createObject(WallAvoider.NAME);
        this.apPlacementAdjuster = PlanningSystemFactory.createApPlacementAdjuster();
        planManager = (DeploymentPlanManager) factoryService.createObject("DeploymentPlanManager");
        adjustmentWorkspace = apPlacementAdjuster.createWorkspace();
        File debugDir = VisualizationDebugContext.getPlannerDebugContext().getPlannerDebugDir();
        enableDebug(debugDir);
    }

    
    /**
     * With a null directory the adjuster's debug setting is left untouched; otherwise its output
     * goes to the pool's "ApPlacementAdjuster" stream under that directory.
     */
    private void enableDebug(final File pDebugDir) {
        if (pDebugDir != null ) {
            MultiDirPrintStreamPool printStreamPool = new MultiDirPrintStreamPool(pDebugDir);
            apPlacementAdjuster.setDebug(printStreamPool.getPool("ApPlacementAdjuster"), Optional.empty());
        }
    }

    /**
     * Must run before adjust, which relies on the floor id, AP locations and initialized
     * collaborators set up here. The deployment areas must exist before the wall avoider and
     * adjuster receive them. AP ids come from an APIdManager built from this same model service.
     */
    @Override
    public void initialize(ModelService modelService,
            MapRepository mapRepo,
            WallSegmentRepository wallSegmentRepository,
            UUID mapVersionId,
            UUID mapId,
            AccessPointRepository pApRepo,
            boolean adjustPlannedApsOnly) {
        this.mapRepo = mapRepo;
        this.apRepo = pApRepo;

        if(modelService instanceof FloorBasedModelService) {
            this.csm = ((FloorBasedModelService)modelService).getCoordinateSystemManager();
        }

        domainToModelIdMapper = modelService.getDomainToModelIdMapper();
        // The model id for the map is created on first use, so the floor lookup always gets an id.
        // Without a coordinate system manager the map is its own floor.
        long floorId = csm != null ? csm.getFloorId(domainToModelIdMapper.getOrCreateModelId(mapId))
                : domainToModelIdMapper.getOrCreateModelId(mapId);
        // Example: if the map's model id is 7 and csm places it on floor 3, the id is (mapId, 7,
        // 3); without csm it is (mapId, 7, 7).
        activeMapFloorId = new MapFloorID(mapId, domainToModelIdMapper.getOrCreateModelId(mapId), floorId);

        final PlanningCoverageAreas planningCoverageAreas =
            new DefaultPlanningCoverageAreas(
                    modelService, // coverageAreaContainer
                    modelService, // environmentManager
                    Optional.ofNullable(csm),
                    true);

        DefaultModelServiceInfo info = new DefaultModelServiceInfo(modelService);

        final APIdManager apIdManager = planManager.createFrom(modelService);

        // The builder derives the initial planning area from the coverage areas; only its AP
        // deployment areas are used here.
        InitialPlanningAreaBuilder planningAreaBuilder =
            new InitialPlanningAreaBuilder();
        planningAreaBuilder.initialize(planningCoverageAreas,
                                       modelService,
                                       Optional.ofNullable(csm));

        final ApDeploymentAreas apDeploymentAreas =
            planningAreaBuilder.build().getApDeploymentAreas();

        wallAvoider.initialize(wallSegmentRepository,
                               apDeploymentAreas, 
                               csm, 
                               domainToModelIdMapper);

        apPlacementAdjuster.initialize(info,
                               csm,
                               modelService, // environment
                               apDeploymentAreas);


        // Only APs on the active map are taken, and only those that get a floor position; with no
        // csm every lookup returns null and the list stays empty.
        apLocationList = new HashMap<>();
        AccessPointOnMapSpecification aps =
            new AccessPointOnMapSpecification((com.sellenia.survey.model.map.Map) mapRepo.get(new ID(mapId)));
        Iterator<AccessPoint> iterator = apRepo.findAll(aps);
        while (iterator.hasNext()) {
            AccessPoint ap = iterator.next();
            // Domain AP UUIDs become the planner's AccessPointIDs so that the adjuster's results
            // can be matched back to repository APs.
            AccessPointID apId = apIdManager.getAPId(ap.getId().toUuid());
            MapPoint location = getApPosition(ap.getPosition(), domainToModelIdMapper);
            if(location != null) {
                apLocationList.put(apId, location);
            }
        }

        adjustmentWorkspace.reset();
    }

    /**
     * For each collected AP, takes the first coverage polygon on its floor that contains the AP's
     * x and y, and restricts that AP to the polygon with the value 2.0. The break means later
     * polygons are not checked, so each AP gets at most one restriction. Needs apLocationList to
     * be filled first.
     */
    private void createPlanningAreaRestictionsForAPs(PlanningCoverageAreas planningCoverageAreas) {
        for (java.util.Map.Entry<AccessPointID, MapPoint> apEntry : apLocationList.entrySet())
        {
            List<MapMultiPolygonRegion> coverageAreasOnMap = planningCoverageAreas.getCoverageAreaPolygonsForMap(apEntry.getValue().getMapId());
            for (MapMultiPolygonRegion polygon : coverageAreasOnMap) {
                if (polygon.getMapPolygon().getPolygon().contains(apEntry.getValue().getX(), apEntry.getValue().getY())) {
                    adjustmentWorkspace.addApPlacementRestriction(apEntry.getKey(), polygon.getMapPolygon().getPolygon(), 2.0);
                    System.err.println("Created planning restriction for " + apEntry.getKey() + ":" + polygon);
                    break;
                }
            }
        }
    }

    /**
     * Converts a domain position to floor coordinates. The map UUID becomes a model id, csm maps
     * the point onto a floor with the value 1.0, and the floor id takes the map id's place in the
     * returned MapPoint.
     */
    private MapPoint getApPosition(Position position, DomainToModelIdMapper domainToModelIdMapper) {
        if(csm != null) {
            MapPoint location = new MapPoint(domainToModelIdMapper.getOrCreateModelId(position.getMap().getId().toUuid()), position.getPoint().getX(), position.getPoint().getY());
            FloorPoint floorPoint = csm.getFloorPoint(location, 1.0);
            return new MapPoint(floorPoint.getFloorId(), floorPoint.getX(), floorPoint.getY());
        } else {
            return null;
        }
    }

    /**
     * Blocks until the adjuster finishes. The listener installed here writes each intermediate
     * batch back to the repository on the Swing event thread.
     */
    @Override
    public void adjust() {
        // One permit. The reporting thread takes a permit before posting each batch, the Swing
        // task releases one for each entry it handles, and adjust takes one at the end.
        final Semaphore semaphore = new Semaphore(1);
        apPlacementAdjuster.setResultListener(
                new AdjustmentResultListener<AccessPointID>() {
                    @Override
                    public void intermediateResult(final int step, final Map<AccessPointID, MapPoint> map) {
                        // Null or empty batches return early, without touching the semaphore or
                        // the timer.
                        if (map == null || map.isEmpty())
                            return;
                        try {
                            final long time = System.currentTimeMillis();
                            semaphore.acquire();
                            SwingUtilities.invokeLater(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        for (java.util.Map.Entry<AccessPointID, MapPoint> entry : map.entrySet()){
                                            // A null key or position is skipped, but a permit is
                                            // still released for it.
                                            if (entry.getKey() == null || entry.getValue() == null) {
                                                semaphore.release();
                                                continue;
                                            }
                                            // toLong() yields the AP's UUID here, which is the
                                            // repository key.
                                            UUID apId = entry.getKey().toLong();
                                            AccessPoint ap = apRepo.get(new ID(apId));
                                            if (ap != null) {
                                                MapPoint p = entry.getValue();
                                                // Reverses getApPosition: csm turns the floor point
                                                // back into a map point with the same 1.0 value, and
                                                // the model map id is mapped back to a domain map.
                                                final MapPoint mapPoint = csm.getMapPoint(new FloorPoint(p.getX(), p.getY(), 1.0, p.getMapId()));
                                                UUID domainMapID = domainToModelIdMapper.getDomainId(mapPoint.getMapId());
                                                com.sellenia.survey.model.map.Map newMap = mapRepo.get(new ID(domainMapID));
                                                Position position = new Position(newMap, new Point(mapPoint.getX(), mapPoint.getY()));

                                                // The wall avoider may move the point; a null result
                                                // leaves the AP at its old position.
                                                position = wallAvoider.checkPoint(position);
                                                if(position != null) {
                                                    ap.setPosition(position);
                                                }
                                                semaphore.release();

                                            } else {
                                                semaphore.release();
                                            }
                                        }
                                    }
                                });
                            // Holds the reporting thread so batches come about 100 ms apart.
                            // Example: previous batch at 1000 ms and this one at 1030 ms gives
                            // suspend 30 and a 70 ms sleep; after a 150 ms gap the sleep is 0. An
                            // interrupted sleep is ignored.
                            long suspend = time - lastTime;
                            try {
                                Thread.sleep(Math.max(100 - suspend, 0));
                            } catch (InterruptedException e) {
                            }
                            lastTime = time;
                        } catch (InterruptedException pE) {
                            /* continue */
                        }
                    }
                }

            );
        // Starting the clock here makes even the first batch wait out the rest of 100 ms counted
        // from the start.
        lastTime = System.currentTimeMillis();
        long time = System.currentTimeMillis();
        // Runs on the active floor, starting from the collected layout; intermediate positions
        // arrive through the listener above.
        apPlacementAdjuster.adjustPlacement(activeMapFloorId, apLocationList,
                adjustmentWorkspace);
        try {
            // Waits for a permit, which a pending Swing update releases as it handles entries; an
            // interrupt here is swallowed and the method goes on to log.
            semaphore.acquire();
        } catch (InterruptedException pE) {
            /* continue */
        }
        long time2 = System.currentTimeMillis();
        if(logger.isDebugEnabled()) {
            logger.debug("Adjustment part took " + (time2 - time) + " ms");
        }
    }

    /**
     * A container can create the factory empty, then call service to get the ObjectFactoryService
     * and initialize to register it. The one-argument constructor does both steps at once.
     */
    public static class Factory
    implements ObjectFactory, Initializable, Configurable, Serviceable {

        protected ObjectFactoryService factoryService;

        protected Setup setup;
    
        public Factory() {
            super();
            setup = new Setup();
        }

        public Factory(
            final ObjectFactoryService pObjectFactoryService) {
            this();
            factoryService = pObjectFactoryService;
            // Registers right away, so the factory is usable as soon as it is constructed.
            initialize();
        }

        // Serviceable -------------------------------------------------------------

        @Override
        public void service(
            final ServiceManager pServiceManager)
            throws ServiceException {
            factoryService =
                (ObjectFactoryService)pServiceManager.lookup(ObjectFactoryService.ROLE);
        }

        // Initializable -----------------------------------------------------------

        @Override
        public void initialize() {
            // Registers under the interface's NAME with the key "default"; factoryService must
            // already be set, or this throws a NullPointerException.
            factoryService.register(
                ApPlacementAdjustmentService.NAME,
                "default",
                this);
        }

        // ObjectFactory -----------------------------------------------------------

        @Override
        public Object createObject(
            final String pName) {
            // The requested name is ignored; every call returns a new service that shares this
            // factory's Setup.
            return new DefaultApPlacementAdjustmentService(factoryService, setup);
        }

        // Configurable ------------------------------------------------------------

        @Override
        public void configure(
            final Configuration pConfiguration)
            throws ConfigurationException {
        }

    }

    static class Setup {
    
        public void configure(
            final Configuration pConfiguration)
            throws ConfigurationException {
        }
    
    }

}
