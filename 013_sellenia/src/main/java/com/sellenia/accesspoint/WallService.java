/*
 * Manages the walls of a project through three repositories (points, segments between two points,
 * and wall types) and a selection model holding the wall type that new segments get. The default
 * types are parsed from the wallTypes.xml configuration file, and the type named default there is
 * selected. Editing keeps points and segments consistent: copies reuse one copy per source point,
 * splitting inserts a shared new point, and removing a segment drops points that no segment uses
 * any more. A renamed copy of a type takes over that type's segments before the old type, together
 * with any segments still on it, is removed.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.segments.AbstractSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallParametersModel;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;
import com.sellenia.wifi.physics.Length;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

/**
 * The walls of the project: wall points, wall segments between them and wall types. Loads the
 * default wall types, copies walls between equally sized maps, and copies or removes types while
 * keeping the segments that refer to them consistent.
 */
public class WallService extends SegmentManager {

    private final WallPointRepository wallPoints;
    private final WallTypeRepository wallTypes;
    private final WallSegmentRepository wallSegments;
    /**
     * Built over wallTypes; createSegment reads its selected type, while loadDefaultWallTypes and
     * copyWithNewName set it.
     */
    private final WallParametersModel wallTypeSelection;

    public static WallService forDomain(SiteSurveyDomain domain, ActiveMapSelection mapSelection) {
        return new WallService(domain.getWallPointRepository(), domain.getWallTypeRepository(),
                domain.getWallSegmentRepository(), mapSelection);
    }

    public WallService(WallPointRepository wallPoints, WallTypeRepository wallTypes,
            WallSegmentRepository wallSegments, ActiveMapSelection mapSelection) {
        this.wallPoints = wallPoints;
        this.wallTypes = wallTypes;
        this.wallSegments = wallSegments;
        this.wallTypeSelection = WallParametersModel.createWallTypeSelectionModel(wallTypes);
    }

    public WallPointRepository getWallPointRepository() {
        return wallPoints;
    }

    public WallTypeRepository getWallTypeRepository() {
        return wallTypes;
    }

    public WallSegmentRepository getWallSegmentRepository() {
        return wallSegments;
    }

    public WallParametersModel getWallParametersModel() {
        return wallTypeSelection;
    }

    /**
     * Adds the wall types of the default wall types file; the type named default there is
     * selected.
     */
    public void loadDefaultWallTypes() throws IOException {
        String resource = "wallTypes.xml";
        // A missing configuration resource returns null and is turned into an IOException.
        InputStream stream = ConfigurationHelper.getConfigFileAsStream(resource);
        if (stream == null) {
            throw new IOException("Resource not found: " + resource);
        }
        try {
            Document document = new Builder().build(stream);
            Element rootElement = document.getRootElement();
            String defaultTypeId = rootElement.getAttributeValue("default");
            Elements types = rootElement.getChildElements("type");
            for (int i = 0; i < types.size(); i++) {
                Element element = types.get(i);
                // The type returned by addWithSimilarityCheck, not the freshly parsed one, is the
                // one that may be selected.
                WallType existingType = wallTypes.addWithSimilarityCheck(parseType(element));
                // The XML id only serves to find the default; the parsed type itself gets a new
                // ID. Without a default attribute, the selection is left unchanged.
                if (defaultTypeId != null && defaultTypeId.equals(element.getAttributeValue("id"))) {
                    wallTypeSelection.select(existingType);
                }
            }
        } catch (ParsingException ex) {
            // Only XML parsing errors are wrapped; a bad number or colour from parseType
            // propagates unchecked. The stream is closed on every path.
            throw new IOException("Error parsing: " + resource, ex);
        } finally {
            stream.close();
        }
    }

    private WallType parseType(Element element) {
        String key = childText(element, "key");
        String name = childText(element, "name");
        // With a key, the display name is looked up as "WallTypes." plus the key, with the XML
        // name as fallback; without a key, the XML name is used as it is.
        LocalizableName localizableName = key == null
                ? LocalizableName.nonLocalizedName(name)
                : new LocalizableName(key, Messages.getString("WallTypes." + key, name));
        // Color, absorption (in dB per meter) and width are mandatory; if one is missing, null is
        // parsed and an exception is thrown.
        Color color = Color.decode(childText(element, "color"));
        AttenuationFactor attenuation = AttenuationFactor.dBPerMeter(Double.parseDouble(childText(element, "absorption")));
        Length width = new Length(Double.parseDouble(childText(element, "width")));
        String lowerEdge = childText(element, "lowerEdge");
        String upperEdge = childText(element, "upperEdge");
        // A missing lowerEdge becomes 0 and a missing upperEdge becomes NaN.
        return new WallType(new ID(), localizableName, color, attenuation, width,
                new Length(lowerEdge == null ? 0 : Double.parseDouble(lowerEdge)),
                new Length(upperEdge == null ? Double.NaN : Double.parseDouble(upperEdge)));
    }

    private static String childText(Element element, String childName) {
        Element child = element.getFirstChildElement(childName);
        // Null for a missing child, so callers can tell absent from empty.
        return child == null ? null : child.getValue();
    }

    /**
     * Copies the walls of one map onto another of the same size. Points shared by segments stay
     * shared in the copy.
     */
    public void copyWalls(Map fromMap, Map toMap) {
        // Width and height must be exactly equal, since the copied points reuse their positions on
        // the target map.
        if (fromMap.getWidth() != toMap.getWidth() || fromMap.getHeight() != toMap.getHeight()) {
            throw new IllegalArgumentException("map sizes do not match");
        }
        // Keyed by source point, so shared points stay shared: segments A-B and B-C yield three
        // new points, not four. Points without segments are not copied.
        java.util.Map<SegmentPoint, SegmentPoint> copies = new HashMap<>();
        for (WallSegment segment : wallSegments.listAll(new WallSegmentOnMapSpecification(this, fromMap))) {
            SegmentPoint p1 = copies.computeIfAbsent(segment.getP1(), point -> copyPoint(point, toMap));
            SegmentPoint p2 = copies.computeIfAbsent(segment.getP2(), point -> copyPoint(point, toMap));
            // The copy keeps the wall type and the layer name of the source segment.
            wallSegments.add(new WallSegment(p1, p2, segment.getWallType(), segment.getLayerName()));
        }
    }

    private SegmentPoint copyPoint(SegmentPoint point, Map toMap) {
        SegmentPoint copy = point.copyOnMap(toMap);
        wallPoints.add(copy);
        return copy;
    }

    /**
     * Replaces the type by a copy with the new name; the segments of the type get the copy.
     */
    public WallType copyWithNewName(WallType wallType, String newName) {
        // Null or a type not in the repository returns null and changes nothing.
        if (wallType == null || !wallTypes.contains(wallType)) {
            return null;
        }
        WallType copy = new WallType(new ID(), LocalizableName.nonLocalizedName(newName), wallType.getColor(),
                wallType.getAttenuationFactor(), wallType.getWidth(), wallType.getLowerEdgeHeightFromFloor(),
                wallType.getUpperEdgeHeightFromFloor());
        wallTypes.add(copy);
        // The segments must be moved to the copy before remove, which also deletes every segment
        // still on the old type.
        wallTypes.replaceAllReferencesToTypeIdWith(wallSegments, wallType.getId(), copy.getId());
        // Selects the copy, so the selection does not stay on the removed type.
        wallTypeSelection.select(copy);
        remove(wallType);
        return copy;
    }

    /**
     * Removes the type with the segments of that type.
     */
    public void remove(WallType wallType) {
        // The found segments go into a list before removal; their points are not removed here,
        // even if they are left without segments.
        wallSegments.removeAll(Lists.newArrayList(wallSegments.findWallSegmentsByType(wallType)));
        wallTypes.remove(wallType);
    }

    /**
     * The first type whose display name is the given name, or null.
     */
    public WallType findWallTypeByName(String name) {
        if (name != null) {
            // The result comes from the first element of the repository's iterator for the name
            // specification.
            Iterator<WallType> i = wallTypes.findAll(new WallTypeNameSpecification(this, name));
            if (i.hasNext()) {
                return i.next();
            }
        }
        return null;
    }

    /**
     * The type with this name key or display name.
     *
     * @throws IOException when the project has no such type
     */
    public WallType findWallType(String name) throws IOException {
        for (WallType wallType : wallTypes.listAll()) {
            // Matches the name key or the display name, in listAll order; a type without a key can
            // only match by display name.
            if (name.equals(wallType.getName().getKey()) || name.equals(wallType.getName().getDisplayName())) {
                return wallType;
            }
        }
        throw new IOException("No wall type " + name);
    }

    public SegmentPoint createPoint(Position position) {
        SegmentPoint point = new SegmentPoint(position);
        wallPoints.add(point);
        return point;
    }

    /**
     * A new segment of the selected wall type between the two points.
     */
    public WallSegment createSegment(SegmentPoint p1, SegmentPoint p2) {
        // The segment gets the type selected at that moment.
        WallSegment segment = new WallSegment(p1, p2, wallTypeSelection.getSelectedObject());
        wallSegments.add(segment);
        return segment;
    }

    /**
     * Replaces the segment by two of its type and layer that meet at a new point at the position;
     * returns that point.
     */
    public SegmentPoint splitSegment(WallSegment segment, Position position) {
        // The new point is shared by both halves, and the original end points are kept, so
        // segments attached to them are not affected.
        SegmentPoint point = createPoint(position);
        wallSegments.remove(segment);
        wallSegments.add(new WallSegment(segment.getP1(), point, segment.getWallType(), segment.getLayerName()));
        wallSegments.add(new WallSegment(point, segment.getP2(), segment.getWallType(), segment.getLayerName()));
        return point;
    }

    public void removeWallSegment(WallSegment segment) {
        wallSegments.remove(segment);
        // Dropping points after every removal keeps the repository free of points that no segment
        // uses.
        removeOrphanPoints();
    }

    /**
     * Removes the segments and the points on the map.
     */
    public void removeWallsOnMap(Map map) {
        // Segments go first, so no segment remains that points to a removed point.
        wallSegments.removeAll(wallSegments.listAll(new WallSegmentOnMapSpecification(this, map)));
        wallPoints.removeAll(wallPoints.listAll(segmentPointsOnMap(map)));
    }

    private void removeOrphanPoints() {
        List<SegmentPoint> orphans = Lists.newArrayList(wallSegments.findOrphanWallPoints());
        wallPoints.removeAll(orphans);
    }

    public Specification<WallSegment> segmentBetweenSpecification(SegmentPoint p1, SegmentPoint p2) {
        return new WallSegmentBetweenPointsSpecification(this, p1, p2);
    }

    @Override
    public Collection<AbstractSegment> getSegmentsAt(SegmentPoint point) {
        // Collected into a set, so a segment is returned once.
        return wallSegments.listAll(new WallSegmentWithPointSpecification(this, point)).stream()
                .collect(Collectors.toSet());
    }

    @Override
    public Collection<AbstractSegment> getSegmentsAtPoints(Collection<SegmentPoint> points) {
        // The repository's stream is collected into a set.
        return wallSegments.wallSegmentsConnectedToTwoOf(points).collect(Collectors.toSet());
    }

    /**
     * Removes the segment between the two points, if there is one.
     */
    @Override
    public void connect(SegmentPoint p1, SegmentPoint p2) {
        // With several segments between the points, only the first is removed, together with any
        // points left without segments; nothing is ever created here.
        List<WallSegment> existing = wallSegments.listAll(segmentBetweenSpecification(p1, p2));
        if (!existing.isEmpty()) {
            removeWallSegment(existing.get(0));
        }
    }

    @Override
    public void removeSegment(AbstractSegment segment) {
        // Any segment that is not a WallSegment throws ClassCastException.
        removeWallSegment((WallSegment) segment);
    }
}
