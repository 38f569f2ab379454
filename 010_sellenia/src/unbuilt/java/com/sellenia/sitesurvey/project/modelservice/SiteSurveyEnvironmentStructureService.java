/*
 * Presents the survey's wall model through the model service's environment structure interface.
 * Wall types become materials, wall points become link points and wall segments become walls, each
 * built on request from a repository query. Points and segments are filtered by the map
 * specification given at construction, while materials are not filtered. The objects refer to one
 * another by long ids: a wall carries the ids of its two end points and of its wall type, and
 * these match the ids of the link points and materials.
 */
package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.specification.Specification;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Material;
import com.sellenia.modelservice.Wall;
import com.sellenia.sitesurvey.model.walls.WallPoint;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;

public class SiteSurveyEnvironmentStructureService implements EnvironmentStructureService {
  private final WallPointRepository wallPointRepository;
  private final WallSegmentRepository wallSegmentRepository;
  private final WallTypeRepository wallTypeRepository;
  /**
   * Decides which maps' points and segments are exposed; it is fixed for the lifetime of the
   * service.
   */
  private final Specification<Map> mapSpecification;

  public SiteSurveyEnvironmentStructureService(
      WallPointRepository wallPointRepository,
      WallSegmentRepository wallSegmentRepository,
      WallTypeRepository wallTypeRepository,
      Specification<Map> mapSpecification) {
    this.wallPointRepository = wallPointRepository;
    this.wallSegmentRepository = wallSegmentRepository;
    this.wallTypeRepository = wallTypeRepository;
    this.mapSpecification = mapSpecification;
  }

  /**
   * Every wall type in the repository is returned as a material, whatever map it is used on.
   */
  public Iterator<Material> allMaterials() {
    Transformer<WallType, Material> transformer = new Transformer<WallType, Material>() {
      public Material transform(WallType source) {
        return materialFrom(source);
      }
    };
    return new TransformingIterator<>(wallTypeRepository.findAll(), transformer);
  }

  /**
   * Only points whose position lies on a map accepted by the map specification are returned.
   */
  public Iterator<LinkPoint> allWallLinkPoints() {
    return new TransformingIterator<>(
        wallPointRepository.findAll(wallPointOnMatchingMapSpec(mapSpecification)),
        new Transformer<WallPoint, LinkPoint>() {
          @Override
          public LinkPoint transform(WallPoint source) {
            return linkPointFrom(source);
          }
        });
  }

  public Iterator<Wall> allWalls() {
    return new TransformingIterator<>(
        wallSegmentRepository.findAll(wallOnMatchingMapSpec(mapSpecification)),
        new Transformer<WallSegment, Wall>() {
          @Override
          public Wall transform(WallSegment source) {
            return wallFrom(source);
          }
        });
  }

  /**
   * Adapts the map specification to wall points by testing the map of the point's position.
   */
  private Specification<WallPoint> wallPointOnMatchingMapSpec(
      final Specification<Map> mapSpec) {
    return new Specification<WallPoint>() {
      public boolean matches(WallPoint wp) {
        return mapSpec.matches(wp.getPosition().getMap());
      }
    };
  }

  /**
   * A segment matches only when both end points lie on accepted maps. A segment with one end on a
   * rejected map is left out, so each wall returned has end points that pass the same test as the
   * link points.
   */
  private Specification<WallSegment> wallOnMatchingMapSpec(
      final Specification<Map> mapSpec) {
    return new Specification<WallSegment>() {
      public boolean matches(WallSegment ws) {
        Map firstPointMap = ws.getP1().getPosition().getMap();
        Map secondPointMap = ws.getP2().getPosition().getMap();
        return (mapSpec.matches(firstPointMap) && mapSpec.matches(secondPointMap));
      }
    };
  }

  /**
   * The link point takes the point's id, the id of its map, and the x and y of its position on
   * that map.
   */
  private LinkPoint linkPointFrom(WallPoint source) {
    Position position = source.getPosition();
    Point<Double> point = position.getPoint();
    return new LinkPoint(source.getId().toLong(),
                         position.getMap().getId().toLong(),
                         point.getX(),
                         point.getY());
  }

  /**
   * The width is converted to metres. The last argument is the wall type id, which is the same id
   * that materialFrom gives that type's material.
   */
  private Wall wallFrom(WallSegment source) {
    return new Wall(source.getId().toLong(),
                    source.getP1().getId().toLong(),
                    source.getP2().getId().toLong(),
                    source.getType().getWidth().toMetres(),
                    source.getType().getId().toLong());
  }

  /**
   * Attenuation is given in dB per metre. The method is protected, so a subclass can change how
   * materials are built.
   */
  protected Material materialFrom(WallType source) {
    return new Material(source.getId().toLong(),
                        source.getDisplayName(),
                        source.getAttenuation().todBPerMeter());
  }
}
