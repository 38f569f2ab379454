/*
 * Keeps a candidate position at least a configured distance from the walls on its map, and makes
 * sure the result lies inside the AP deployment areas. checkPoint walks the map's wall segments
 * once and moves a working position away from each wall that is too close. A move that leaves the
 * map image or the deployment areas is undone, and a position still outside the areas is replaced
 * by the nearest deployment-area point. Positions pass between map pixels and metres through the
 * map scale, and between map and floor coordinates through the coordinate system manager. The
 * nested Factory registers under "WallAvoider"/"default" and gives the same Setup object to every
 * avoider it creates.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.commons.specification.Specification;
import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.planning.api.environment.ApDeploymentAreas;
import com.sellenia.planning.ess.system.WallAvoider;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.map.scale.Scale;
import com.sellenia.util.MinScoreSelector;

import java.util.Iterator;
import java.util.List;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;
import org.apache.log4j.Logger;

public class DefaultWallAvoider implements WallAvoider {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system");
    /**
     * Shared with the Factory that created this avoider; only minDistanceToWall, in metres, is
     * read from it.
     */
    private Setup setup;
    private WallSegmentRepository wallSegmentRepository;
    private ApDeploymentAreas apDeploymentAreas;
    private CoordinateSystemManager csm;
    private DomainToModelIdMapper domainToModelIdMapper;

    public DefaultWallAvoider(Setup setup) {
        this.setup = setup;
    }

    /**
     * Stores the collaborators that checkPoint and both private helpers dereference, so it must
     * run before checkPoint is called.
     */
    @Override
    public void initialize(WallSegmentRepository wallSegmentRepository, ApDeploymentAreas apDeploymentAreas, CoordinateSystemManager csm, DomainToModelIdMapper domainToModelIdMapper) {
        this.wallSegmentRepository = wallSegmentRepository;
        this.apDeploymentAreas = apDeploymentAreas;
        this.csm = csm;
        this.domainToModelIdMapper = domainToModelIdMapper;
        if (logger.isDebugEnabled()) {
            logger.debug("minDistanceToWall:" + setup.minDistanceToWall + " m");
        }
    }

    // Pushes the position away from walls closer than minDistanceToWall; a shift that leaves the
    // map image or the AP deployment areas is undone.
    @Override
    public Position checkPoint(Position in) {
        // Working position carried from wall to wall, so each wall is checked against the result
        // of earlier shifts and the order findAll returns affects the outcome.
        Position nearestPoint = in;
        Iterator it = wallSegmentRepository.findAll(new Specification<WallSegment>() {
            @Override
            public boolean matches(WallSegment wallSegment) {
                return wallSegment.isOnMap(in.getMap());
            }
        });
        Scale scale = in.getMap().getScale();
        Vector2D displacement;
        Point shiftedP;
        while (it.hasNext()) {
            // Position before this wall's shift, restored when the shift is rejected.
            Position pOrig = nearestPoint;
            WallSegment p = (WallSegment)it.next();
            Position nearestOnWall = p.nearestPositionOnSegment(nearestPoint.getPoint());
            // The pixel distance is converted to metres for comparison with minDistanceToWall.
            // With 50 px per metre and the 0.2 m default, a point 6 px (0.12 m) from the wall is
            // too close, and the 10 px shift that follows leaves it 16 px from the wall.
            double distanceToWall = scale.fromPixelsToMeter(nearestOnWall.pointDistance(nearestPoint)).toMetres();
            if (distanceToWall < this.setup.minDistanceToWall) {
                // The point lies on the wall itself, so there is no direction from wall to point
                // and the normal of the wall direction is used instead.
                if (nearestOnWall.equals(nearestPoint)) {
                    // An endpoint different from the point is needed to get the wall direction;
                    // when both endpoints equal the point the wall has no direction and is
                    // skipped.
                    Point shiftP = p.getP1().getPosition().getPoint();
                    if (shiftP.equals(nearestPoint.getPoint())) {
                        shiftP = p.getP2().getPosition().getPoint();
                        if (shiftP.equals(nearestPoint.getPoint()))
                            continue;
                    }
                    // Shift length is minDistanceToWall in pixels, measured from the current point
                    // rather than from the wall.
                    displacement = nearestOnWall.getPoint().vectorTo(shiftP).calculateNormalVector().toLength(scale.toPixelsPerMeter() * this.setup.minDistanceToWall);
                    shiftedP = nearestPoint.getPoint().translatePoint(displacement);
                    nearestPoint = new Position(nearestPoint.getMap(), shiftedP);
                } else {
                    // Moves the point further along the line from its nearest wall point, by
                    // minDistanceToWall converted to pixels.
                    displacement = (new LineSegment(nearestOnWall.getPoint(), nearestPoint.getPoint())).toVector2D().toLength(scale.toPixelsPerMeter() * this.setup.minDistanceToWall);
                    shiftedP = nearestPoint.getPoint().translatePoint(displacement);
                    nearestPoint = new Position(nearestPoint.getMap(), shiftedP);
                }
                // Off the map image: the shift is undone, and the loop goes on only if the
                // unshifted position is inside a deployment area; otherwise the nearest area point
                // is returned, which can be null.
                if (!in.getMap().includesWithinMapImageBounds(nearestPoint)) {
                    nearestPoint = pOrig;
                    if (this.isInsideApDeploymentAreas(nearestPoint))
                        continue;
                    return this.findNearestDeploymentAreaLocation(nearestPoint);
                }
                // The same rollback applies when the shift lands outside every deployment area.
                if (!this.isInsideApDeploymentAreas(nearestPoint)) {
                    nearestPoint = pOrig;
                    if (this.isInsideApDeploymentAreas(nearestPoint))
                        continue;
                    return this.findNearestDeploymentAreaLocation(nearestPoint);
                }
            }
        }
        // Also covers the input itself lying outside the areas when no wall forced a shift.
        if (!this.isInsideApDeploymentAreas(nearestPoint))
            return this.findNearestDeploymentAreaLocation(nearestPoint);
        else
            return nearestPoint;
    }

    /**
     * Converts the map point to floor coordinates, asks each deployment polygon of that floor for
     * its nearest point, and hands each candidate with a finite distance to the MinScoreSelector.
     * The selected point is converted back into pixels on the input's map. Returns null when the
     * point maps to no floor or no polygon yields a usable candidate.
     */
    private Position findNearestDeploymentAreaLocation(Position in) {
        FloorPoint fp = this.csm.getFloorPoint(new MapPoint(domainToModelIdMapper.getOrCreateModelId(in.getMap().getId().toUuid()), in.getPoint().getX(), in.getPoint().getY()), 1.0D);
        if (fp != null) {
            List<MultiPolygon2D> polygons = this.apDeploymentAreas.getAreasForFloor(fp.getFloorId());
            MinScoreSelector mss = new MinScoreSelector();
            Iterator<MultiPolygon2D> polygonIt = polygons.iterator();

            while(polygonIt.hasNext()) {
                MultiPolygon2D polygon = polygonIt.next();
                Point2D nearestPoint = polygon.getNearestPoint(fp.getX(), fp.getY());
                if (nearestPoint != null) {
                    double distance = nearestPoint.distance(new Point2D(fp.getX(), fp.getY()));
                    if (Double.isFinite(distance)) {
                        mss.update(nearestPoint, distance);
                    }
                }
            }

            if (mss.hasValue()) {
                Point2D bestPoint = (Point2D)mss.get();
                MapPoint mp = this.csm.getMapPoint(bestPoint.getX(), bestPoint.getY(), 1.0D, fp.getFloorId());
                return new Position(in.getMap(), new Point(mp.getX(), mp.getY()));
            }
        }

        return null;
    }

    /**
     * A position that maps to no floor counts as outside.
     */
    private boolean isInsideApDeploymentAreas(Position pos) {
        FloorPoint fp = this.csm.getFloorPoint(new MapPoint(domainToModelIdMapper.getOrCreateModelId(pos.getMap().getId().toUuid()), pos.getPoint().getX(), pos.getPoint().getY()), 1.0D);
        return fp != null ? this.apDeploymentAreas.isInsideArea(fp) : false;
    }

    /**
     * The no-argument constructor relies on the container calling service and then initialize; the
     * other constructor receives the factory service directly and registers at once.
     */
    public static class Factory implements ObjectFactory, Initializable, Configurable, Serviceable {
        protected ObjectFactoryService factoryService;
        protected Setup setup;

        public Factory() {
            this.setup = new Setup();
        }

        public Factory(ObjectFactoryService factoryService) {
            this.setup = new Setup();
            this.factoryService = factoryService;
            this.initialize();
        }

        public void service(ServiceManager manager) throws ServiceException {
            this.factoryService = (ObjectFactoryService)manager.lookup(ObjectFactoryService.ROLE);
        }

        public void initialize() {
            this.factoryService.register("WallAvoider", "default", this);
        }

        /**
         * The configuration string is not used; every avoider shares this factory's Setup.
         */
        public Object createObject(String configuration) {
            return new DefaultWallAvoider(this.setup);
        }

        public void configure(Configuration cfg) throws ConfigurationException {
            this.setup.configure(cfg.getChild("planning"));
        }
    }

    /**
     * minDistanceToWall is read from planning/candidatesites/minDistanceToWall and keeps its 0.2 m
     * default when that value is absent.
     */
    static class Setup {
        float minDistanceToWall = 0.2F;

        public void configure(Configuration cfg) throws ConfigurationException {
            this.minDistanceToWall = cfg.getChild("candidatesites").getChild("minDistanceToWall").getValueAsFloat(this.minDistanceToWall);
        }
    }
}
