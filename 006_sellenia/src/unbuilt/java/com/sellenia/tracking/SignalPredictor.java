/*
 * Predicts received signal strength from registered sources at floor points. registerPrediction
 * builds a VisibilityMap per quantity, with a path-loss exponent chosen by the access point's
 * frequency, and stores it with its source point. predictAt looks up that binding, derives
 * vertical and horizontal angles from the antenna tilt, azimuth and the source-to-destination
 * vector, and asks the source for a level. Sources on the survey floor are predicted directly;
 * others go through the path-loss model and then lose floor and edge attenuation along the
 * geometry's path, using other floors' predictors from the supplied map. Any level below -100 is
 * returned as NaN.
 */
package com.sellenia.tracking;

import com.sellenia.activity.WorkerQueue;
import com.sellenia.geometry.Edge;
import com.sellenia.geometry.Geometry;
import com.sellenia.geometry.Point;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.plane.EdgeInfoProvider;
import com.sellenia.plane.EdgePolygonProvider;
import com.sellenia.plane.imp.DefaultEdgeInfoProvider;
import com.sellenia.plane.imp.DefaultEdgePolygonProvider;
import com.sellenia.plane.imp.DefaultListenablePlaneGraph;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.quantity.QuantityID;

import java.util.HashMap;
import java.util.Iterator;

public class SignalPredictor {
  /**
   * Maps each quantity to its QuantityBinding. registerPrediction fills it; predictAt reads it,
   * both on this instance and on other floors' predictors.
   */
  HashMap predictions;
   private MapGeometry propagationModel;
  EdgePolygonProvider edgePolygons;
  EdgeInfoProvider edgeInfo;
  long surveyId;
  WorkerQueue workerQueue2;
  final RadioMapModel modelContext;
  DefaultListenablePlaneGraph planeGraph;

  public SignalPredictor (RadioMapModel modelContext, long surveyId, MapGeometry propagation, WorkerQueue workerQueue) {
    this.modelContext = modelContext;
    this.planeGraph = new DefaultListenablePlaneGraph();
    this.edgeInfo = new DefaultEdgeInfoProvider();
    this.edgePolygons = new DefaultEdgePolygonProvider(planeGraph, edgeInfo, workerQueue2);
    this.predictions = new HashMap();
    this.scratchEdge = new Edge(new Point(0.0d, 0.0d), new Point(0.0d, 0.0d));

    this.surveyId = surveyId;
    this.workerQueue2 = workerQueue;
    this.propagationModel = propagation;

    // The providers are built again after workerQueue2 is assigned, so the polygon provider kept
    // is the one created with the given queue.
    this.edgeInfo = new DefaultEdgeInfoProvider();
    this.edgePolygons = new DefaultEdgePolygonProvider(planeGraph, edgeInfo, workerQueue);
  }

  /**
   * Same setup as the other constructor, but the caller's edge info and polygon providers replace
   * the defaults at the end.
   */
  public SignalPredictor (RadioMapModel model, long surveyId, MapGeometry propagation,
                            WorkerQueue workerQueue, EdgeInfoProvider edgeInfoProvider, EdgePolygonProvider edgePolygonProvider) {
    this.modelContext = model;
    this.planeGraph = new DefaultListenablePlaneGraph();
    this.edgeInfo = new DefaultEdgeInfoProvider();
    this.edgePolygons = new DefaultEdgePolygonProvider(planeGraph, edgeInfo, workerQueue2);
    this.predictions = new HashMap();
    this.scratchEdge = new Edge(new Point(0.0d, 0.0d), new Point(0.0d, 0.0d));

    this.surveyId = surveyId;
    this.propagationModel = propagation;
    this.workerQueue2 = workerQueue;
    this.edgeInfo = edgeInfoProvider;
    this.edgePolygons = edgePolygonProvider;
  }
  /**
   * Reused by predictAt for every path edge instead of allocating a new Edge each time.
   */
  Edge scratchEdge;

  /**
   * Predicts signal strength level of the quantity of a remote pivotal point.
   *
   * @param quantity quantity to predict.
   * @param at the destination point of a prediction.
   * @param floorMap map of floor id to the signal predictor of that floor.
   *
   * @return predicted signal strength level of the quantity of the remote floor map.
   */
  public double predictAt (QuantityID quantity, FloorPoint at, HashMap floorMap) {
    // Without a binding, registerPrediction was never called for this quantity, and the result is
    // NaN.
    QuantityBinding b = (QuantityBinding) predictions.get(quantity);
    if (b == null) {
      return Double.NaN;
    }
    // These are the altitudes of the source and destination; reverseDirection is true when the
    // destination is lower.
    double originAngle = this.propagationModel.getFloorPointAltitude(b.point);
    double destinationAngle = this.propagationModel.getFloorPointAltitude(at);
    boolean reverseDirection = destinationAngle < originAngle;

    double tiltRad = Geometry.toRad(b.dataSource.getTilt());
    double azimuthRad = Geometry.toRad(b.dataSource.getAzimuth());
    // Horizontal bearing from source to destination; it is added to the azimuth to form the
    // horizontal angle passed to predictSignal.
    double angleBetweenSourcePointKs = Geometry.getAngle(b.point.getX(), b.point.getY(), at.getX(), at.getY());

    // helper vector
    double helperVectorRadius = 10.0d;
    // Antenna pointing direction as a 3D vector of length 10, built from tilt and azimuth.
    double[] helperVector = this.toCartesian(tiltRad, azimuthRad, helperVectorRadius);

    // normal vector
    double normalX;
    double normalY;
    double normalZ;
    double normalizedAzimuth = azimuthRad % (2d * Math.PI);
    // Picks a horizontal companion vector (z = 0) for the pointing vector. A nonzero x component
    // gives a slope-based vector, a purely vertical pointing vector uses the azimuth direction,
    // and an all-zero vector gives NaN.
    if (helperVector[0] != 0d) {
      normalX = -helperVector[1] / helperVector[0];
      normalY = 1d;
      normalZ = 0d;
    } else if (helperVector[1] != 0d) {
      normalX = -helperVector[1] / helperVector[0];
      normalY = 1d;
      normalZ = 0d;
    } else if (helperVector[2] != 0d) {
      normalX = Math.cos(normalizedAzimuth);
      normalY = Math.sin(normalizedAzimuth);
      normalZ = 0d;
    } else {
      return Double.NaN;
    }
    Point normal = Geometry.getNormalVector3D(new Point(helperVector[0], helperVector[1], helperVector[2]), new Point(normalX, normalY, normalZ));

    // calculate angle between KS (sorce->prediction point) and the plane
    double angle = Geometry.getAngle3D(new Point(at.getX() - b.point.getX(), at.getY() - b.point.getY(), at.getHeight() - b.point.getZ()), normal);
    angle = Geometry.toDeg(angle - Math.PI / 2d);
    // A destination higher than the source shifts the angle by 180°; % keeps the sign, so -30
    // becomes 150 and 250 becomes 70.
    if (destinationAngle > originAngle) {
      angle = (angle + 180d) % 360d;
    }
    double distance = this.propagationModel.getDistance(b.point, at);
    double advancedWallAttenuation = 0.0d;

    DoubleCombiner combiner = null;
    // A steep antenna (|tilt| > 45°) gets a second prediction, whose horizontal angle ang2 comes
    // from projecting the destination onto a line through the source. blend then mixes it in.
    if (Math.abs(b.dataSource.getTilt()) > 45d) {
      Point sourcePoint = new Point(b.point.getX(), b.point.getY(), originAngle);
      Point destinationPoint = new Point(at.getX(), at.getY(), destinationAngle);
      boolean lHandSide = this.isOnSide(azimuthRad, b.point, at);
      double[] unitVector = null;
      if (b.dataSource.getTilt() < -45d) {
        // up
        unitVector = this.toCartesian(tiltRad, azimuthRad + Math.PI / 2, helperVectorRadius * 1000d);
      } else {
        // down
        unitVector = this.toCartesian(-tiltRad, azimuthRad + Math.PI / 2, helperVectorRadius * 1000d);
      }

      //calculate Qs
      Point start1 = new Point(sourcePoint.getX() + unitVector[0], sourcePoint.getY() + unitVector[1]);
      // start2 is the source and start1 is offset from it along unitVector; end1 is the
      // destination's nearest point on the line through them.
      Point start2 = new Point(sourcePoint.getX(), sourcePoint.getY());
      Point end1 = Edge.nearestPointOnLine(destinationPoint, start2, start1);

      double deltaZ = Math.abs(originAngle - destinationAngle);
      // we can now use trigonometry to get the unknown angle
      double dx = end1.getX() - b.point.getX();
      double dy = end1.getY() - b.point.getY();
      // This is the atan of horizontal offset over height difference. Equal altitudes give an
      // infinite argument and π/2, and a zero offset as well gives NaN.
      double ang2 = Math.atan(Math.sqrt(dx * dx + dy * dy) / deltaZ);

      // Mirrors ang2 by antenna orientation, direction and side. For example, facing up, not
      // reversed and on the left, ang2 0.3 becomes π − 0.3 ≈ 2.84.
      if (b.dataSource.getTilt() < -45d) {
        // antenna facing up
        if (reverseDirection) {
          if (!lHandSide) {
            ang2 = 2d * Math.PI - ang2;
          }
        } else {
          if (lHandSide) {
            ang2 = Math.PI - ang2;
          } else {
            ang2 = Math.PI + ang2;
          }
        }
      } else {
        // antenna facing down
        if (reverseDirection) {
          if (lHandSide) {
            ang2 = Math.PI - ang2;
          } else {
            ang2 = Math.PI + ang2;
          }
        } else {
          if (!lHandSide) {
            ang2 = 2d * Math.PI - ang2;
          }
        }
      }
      // The vertical angle goes back to radians because it was converted to degrees above.
      advancedWallAttenuation = b.dataSource.predictSignal(at, Geometry.toRad(angle), ang2);
    }

    double value = Double.NaN;
    // For a source on the survey floor, the level comes straight from the visibility map at the
    // destination.
    if (b.point.getFloorId() == this.surveyId) {
      value = b.dataSource.predictSignal(at, Geometry.toRad(angle), angleBetweenSourcePointKs + azimuthRad);
      // Stores the destination in a static field of RadioMapModel, shared by every predictor.
      RadioMapModel.sharedSignal = at;
      value = blend(value, advancedWallAttenuation, b.dataSource.getTilt());
      // Throughout this method, -100 is the lowest usable level, and anything below it is reported
      // as NaN.
      if (value < -100.0d) { return Double.NaN; }
      return value;
    } else {
      // Other floors start from path loss over the 3D geometric distance, then subtract floor and
      // edge losses along the path below.
      value = blend(b.dataSource.getPathLossModel().predictSignal(distance, Geometry.toRad(angle), angleBetweenSourcePointKs + azimuthRad), advancedWallAttenuation, b.dataSource.getTilt());
      if (value < -100.0d) { return Double.NaN; }
      // alpha is acos of horizontal over 3D distance, e.g. 3 over 5 gives acos(0.6) ≈ 0.927. beta
      // is its complement, kgamma = cos(alpha) = 0.6 and beta_aRatio = cos(beta) = sin(alpha) =
      // 0.8.
      double alpha = Math.acos(Geometry.distance(b.point.getX(), b.point.getY(), at.getX(), at.getY()) / distance);
      double beta = (Math.PI / 2.0d) - alpha;
      double kgamma = Math.cos(alpha);
      double beta_aRatio = Math.cos(beta);
      // Walks the geometry's path edge by edge, with p holding the previous edge.
      Iterator path = this.propagationModel.pathBetween(b.point, at);
      for (FloorEdge p = null; path.hasNext();) {
        FloorEdge edgeModel = (FloorEdge) path.next();
        // Between consecutive edges, the slab crossed is the current edge's floor when it is
        // directly above p's floor, otherwise p's floor. Its thickness over beta_aRatio is the
        // slanted path through it, e.g. 0.3 / 0.8 × attenuation 20 = 7.5.
        if (p != null && p.getFloorId() >= 0L) {
          long extractId = (this.propagationModel.floorAbove(p.getFloorId()) == edgeModel.getFloorId()) ?
              edgeModel.getFloorId() : p.getFloorId();
          double distanceDB = (this.propagationModel.getFloorThickness(extractId) / beta_aRatio) *
              this.propagationModel.getFloorAttenuation(extractId) ;
          value -= distanceDB;
          if (value < -100.0d) { return Double.NaN; }
        }
        // beta > 0 whenever the points have any horizontal offset. Edge losses then use the
        // predictor of the edge's floor: this one for the survey floor, otherwise the one in
        // floorMap under the Long floor id.
        if (beta > 0) {
          // floorMap must hold a predictor for every other floor the path crosses, each with this
          // quantity registered, or the lookups here throw NullPointerException.
          SignalPredictor floorPlan = (SignalPredictor) ((edgeModel.getFloorId() == this.surveyId) ? this : floorMap.get(new Long(edgeModel.getFloorId())));
          QuantityBinding fp = (QuantityBinding) floorPlan.predictions.get(quantity);
          this.scratchEdge.getBegin().set(edgeModel.getX1(), edgeModel.getY1());
          this.scratchEdge.getEnd().set(edgeModel.getX2(), edgeModel.getY2());
          // The edge loss receives the margin above -100, e.g. a level of -70 passes 30, and a NaN
          // result ends the prediction. Dividing by kgamma makes the loss larger for steeper
          // paths.
          double s = fp.dataSource.edgeAttenuation(this.scratchEdge, value - -100.0d);
          if (Double.isNaN(s))
          { return Double.NaN; }
          value -= (s / kgamma);
        }
        p = edgeModel;
      }
      if (value >= -100.0d) { return value; }
    }
    return Double.NaN;
  }
  /**
   * Mixes in the advanced value with weight q = tiltFactor(tilt)²; a factor of 0.5 gives q = 0.25,
   * so the result is 0.75 × path + 0.25 × advanced. A zero advanced value, as for |tilt| ≤ 45°,
   * leaves the path value unchanged.
   */
  public double blend (double pathAttenuation, double advancedWallAttenuation, double advancedWallAttenuationFactor) {
    if (advancedWallAttenuation != 0.0d) {
      double q = AngleFunctions.tiltFactor(advancedWallAttenuationFactor);
      q *= q;
      pathAttenuation = pathAttenuation * (1.0d - q) + advancedWallAttenuation * q;
    }
    return pathAttenuation;
  }
  /**
   * Spherical to Cartesian, with u measured up from horizontal and v negated. For r 10: u 0, v 0
   * gives (10, 0, 0); u π/2 gives (0, 0, 10); v π/2 gives (0, −10, 0).
   */
  public double[] toCartesian (double u, double v, double r) {
    double x;
    double y;
    double z;

    v = -v % (2d * Math.PI);
    u = -u + Math.PI / 2d;

    x = Math.sin(u) * Math.cos(v);
    y = Math.sin(u) * Math.sin(v);
    z = Math.cos(u);
    return new double[]{x * r, y * r, z * r};
  }
  /**
   * Returns <code>true</code> if the destination point resides on the left hand side from source
   * point.
   *
   * @param angle angle in radians defining direction from start point to end point.
   * @param at source point of the azimuth vector.
   * @param dir destination point to check.
   */
  protected boolean isOnSide (double angle, FloorPoint at, FloorPoint dir) {
    // Builds a line through at from the angle less 90° and tests whether dir lies on or below it;
    // angles from 90° to 270° invert the answer.
    double rotationAngle = Geometry.toDeg(angle);
    boolean reverse = 90.0d <= rotationAngle && rotationAngle <= 270.0d;
    // % keeps the sign, so angles below 90° go negative, e.g. 30° becomes −60°.
    angle = Geometry.toRad((rotationAngle - 90.0d) % 360.0d);
    double xi = at.getX();
    double yi = at.getY();
    double xl = Math.cos(angle) + at.getX();
    double yl = Math.sin(angle) + at.getY();
    // When the rotated direction is horizontal, the slope below would divide by zero, so the x
    // coordinates decide instead.
    if (yl - yi == 0.0d) {
      return at.getX() > dir.getX();
    }
    double ang = -(xi - xl) / (yl - yi);
    double b = yi - ang * xi;
    boolean result = !(dir.getY() > (ang * dir.getX() + b));
    if (reverse) {
      result = !result;
    }
    return result;
  }

  /**
   * Binds the quantity to a new VisibilityMap at the source point, replacing any earlier binding
   * for that quantity.
   */
  public void registerPrediction (QuantityID quantity, FloorPoint sourcePoint,
                                             RadioProperties dataSource, DoubleCombiner combiner, double shadowing, double fuzzing) {
    VisibilityMap visibilityMap = new VisibilityMap (this.edgePolygons, this.edgeInfo);
    PathLossModel pathLossModel = new PathLossModel();
    // The access point is looked up by the source point's floor id, and its frequency picks an
    // exponent from frequencyMap. defaultTransmitPower is used when there is no access point or no
    // entry for the frequency.
    AccessPoint ap = this.modelContext.areaModel.getById(sourcePoint.getFloorId());
    Double distanceExp = this.modelContext.defaultTransmitPower;
    if (ap != null) {
      Double value = (Double) this.modelContext.frequencyMap.get(ap.getFrequency());
      if (value == null) {
        value = this.modelContext.defaultTransmitPower;
      }
      distanceExp = value;
    }

    pathLossModel.setDistanceExponent(distanceExp.doubleValue());
    // Scale is the reciprocal of fuzzing, so fuzzing 2 gives 0.5 and fuzzing 0 gives infinity.
    visibilityMap.setScale(1.0d / fuzzing);
    visibilityMap.setPathLossModel(pathLossModel);
    visibilityMap.setHeight(sourcePoint.getHeight());
    // Transmit power is divided by 1000, e.g. 100 becomes 0.1.
    visibilityMap.setTransmitPower(dataSource.getTransmitPower() / 1000.0d);
    visibilityMap.setPosition(new Point(sourcePoint.getX(), sourcePoint.getY()));
    visibilityMap.setCombiner(combiner);
    visibilityMap.setShadowing(shadowing);

    this.predictions.put(quantity, new QuantityBinding(this.modelContext, quantity, sourcePoint, visibilityMap));
  }



}
