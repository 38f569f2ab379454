/*
 * Holds one CAD layer's extracted SVG edges and edge paths together with the raw path elements
 * they came from, and answers the size and path queries of the CadPaths interface. Width and
 * height come from an SVGEdgesExtents built from the edge list passed to the constructor. Each
 * path query takes an index into the path element list, casts that entry to Batik's
 * SVGOMPathElement and delegates to its SVG DOM methods for segment lists, lengths and points.
 * When the path list is null, these queries return 0, -1, null or UNKNOWN instead of failing.
 * getPathXML turns one element into indented markup through an XSL stylesheet loaded as a class
 * resource.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.model.wall.detection.cad.layer.CadPaths;
import com.sellenia.model.wall.detection.cad.layer.CadPaths.PathSegType;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdge;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdgePath;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdgesExtents;

import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.batik.anim.dom.SVGOMPathElement;
import org.apache.log4j.Logger;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPoint;

public class CADLayer implements CadPaths {

    private static final Logger LOGGER = Logger.getLogger(CADLayer.class);

    /**
     * Counter shared by all instances; each new layer takes the next value, so ids start at 0 and
     * are distinct within one running JVM.
     */
    private static final AtomicLong ID = new AtomicLong(0);

    /**
     * Fixed at construction: the first layer created gets 0, the next 1, and so on.
     */
    private final long id = ID.getAndIncrement();

    private String name;

    private List<SVGEdge> extractedEdges;

    private List<SVGEdgePath> extractedEdgePaths;

    /**
     * Typed as Object, but the path methods cast entries to SVGOMPathElement and nodeToString
     * needs a DOM Node; outside getPathSegType a wrong type surfaces as a ClassCastException.
     */
    private List<Object> pathElementList;

    private SVGEdgesExtents edgeExtents;

    private WallType wallType;

    public CADLayer(String name, WallType wallType, List<SVGEdge> extractedEdges,
            List<SVGEdgePath> extractedEdgePaths, List<Object> pathElements) {
        this.name = name;
        this.wallType = wallType;
        this.extractedEdges = extractedEdges;
        this.extractedEdgePaths = extractedEdgePaths;
        this.pathElementList = pathElements;

        // The extents are built from the same edge list that getExtractedEdges returns; getWidth
        // and getHeight read from them.
        this.edgeExtents = new SVGEdgesExtents(extractedEdges);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getWidth() {
        // Span of the edge extents on X; for example, edges from X 10 to X 250 give a width of
        // 240.
        return this.edgeExtents.getMaxX() - edgeExtents.getMinX();
    }

    public double getHeight() {
        // Span on Y, computed the same way as the width.
        return this.edgeExtents.getMaxY() - edgeExtents.getMinY();
    }

    public List<SVGEdge> getExtractedEdges() {
        return extractedEdges;
    }

    public List<SVGEdgePath> getExtractedEdgePaths() {
        return extractedEdgePaths;
    }

    /**
     * @return the wallType
     */
    public WallType getWallType() {
        return wallType;
    }

    @Override
    public String toString() {
        // Uses getNumberOfPaths so that a null path list prints 0, while both edge lists are
        // dereferenced directly.
        return "CADLayer [id=" + getId() + ", name=" + name + ", extracted edges=" + extractedEdges.size() + ", extracted edgePaths="
                + extractedEdgePaths.size() + ", pathElementList size=" + getNumberOfPaths() + ", wallType=" + wallType + ", edgeExtents="
                + edgeExtents + ", getWidth()=" + getWidth() + ", getHeight()=" + getHeight() + "]";
    }

    public int getNumberOfPaths() {
        return (pathElementList != null) ? pathElementList.size() : 0;
    }

    /**
     * The index is not range-checked, so an out-of-range value throws from List.get; null is
     * returned only when there is no path list.
     */
    public String getPathXML(int index) {
        if (pathElementList != null) {
            final Object pathElement = pathElementList.get(index);
            return nodeToString(pathElement);
        }
        return null;
    }

    /**
     * Creates a TransformerFactory, compiles xml-cleaning.xsl into a Transformer, sets output
     * without an XML declaration and with indentation, then transforms the element as a DOMSource
     * into a StringWriter. Any failure is logged as a warning, and whatever was written up to that
     * point is returned, which is an empty string if nothing was written.
     */
    private String nodeToString(final Object pathElement) {
        StringWriter sw = new StringWriter();
        try {
            // the javax.xml.transform API is reached via reflection
            Class tfc = Class.forName("javax.xml.transform.TransformerFactory");
            Method transformerFactoryDefaultInstance = tfc.getMethod("newInstance");
            Object transformerFactory = transformerFactoryDefaultInstance.invoke(null);
            Class sc = Class.forName("javax.xml.transform.stream.StreamSource");
            Constructor ssCtor = sc.getConstructor(InputStream.class);
            // The resource name is relative, so it resolves in the package of the runtime class of
            // this object.
            Object streamSource = ssCtor.newInstance(this.getClass().getResourceAsStream("xml-cleaning.xsl"));
            Class s = Class.forName("javax.xml.transform.Source");
            Method newTransformerMethod = tfc.getMethod("newTransformer", s);
            Object transformer = newTransformerMethod.invoke(transformerFactory, streamSource);
            Class t = Class.forName("javax.xml.transform.Transformer");
            Method setOutputPropertyMethod = t.getMethod("setOutputProperty", String.class, String.class);
            // Leaving out the declaration keeps the returned string to the path markup alone.
            setOutputPropertyMethod.invoke(transformer, "omit-xml-declaration", "yes");
            setOutputPropertyMethod.invoke(transformer, "indent", "yes");
            Class dsc = Class.forName("javax.xml.transform.dom.DOMSource");
            Class nc = Class.forName("org.w3c.dom.Node");
            Constructor dsCtor = dsc.getConstructor(nc);
            // DOMSource takes an org.w3c.dom.Node, so a path element of any other type makes this
            // reflective constructor call throw, and the method ends in the catch.
            Object domSource = dsCtor.newInstance(pathElement);
            Class sr = Class.forName("javax.xml.transform.stream.StreamResult");
            Class wr = Writer.class;
            Constructor srCtor = sr.getConstructor(wr);
            Object streamResult = srCtor.newInstance(sw);
            Method transformMethod = t.getMethod("transform", s, Class.forName("javax.xml.transform.Result"));
            transformMethod.invoke(transformer, domSource, streamResult);
        } catch (Exception e) {
            LOGGER.warn("nodeToString Transformer Exception", e);
        }
        return sw.toString();
    }

    /**
     * Two-level lookup: index selects the path element and pathSegmentIndex selects a segment in
     * its list. Each invalid step logs at debug level and falls through to UNKNOWN instead of
     * throwing. For example, on a path with 3 segments, pathSegmentIndex 3 yields UNKNOWN.
     */
    public PathSegType getPathSegType(int index, int pathSegmentIndex) {
        if (pathElementList != null && index >= 0 && index < pathElementList.size()) {
            try {
                SVGOMPathElement svgomPathElement = (SVGOMPathElement) pathElementList.get(index);
                if (svgomPathElement == null) {
                    LOGGER.debug("svgomPathElement is null");
                } else {
                    SVGPathSegList pathSegList = svgomPathElement.getPathSegList();
                    if (pathSegList == null || pathSegmentIndex < 0 || pathSegmentIndex >= pathSegList.getNumberOfItems()) {
                        LOGGER.debug("pathSegList is null or invalid access");
                    } else {
                        SVGPathSeg item = pathSegList.getItem(pathSegmentIndex);
                        if (item != null) {
                            return mapType(item.getPathSegType());
                        } else {
                            LOGGER.debug("item is null");
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here, including a failed cast, is logged as a warning and also
                // produces UNKNOWN.
                LOGGER.warn("Exception in getPathSegType index:" + index + " pathSegmentIndex:" + pathSegmentIndex, e);
            }
        }
        return PathSegType.UNKNOWN;
    }

    /**
     * Merges the absolute and relative form of each SVG command into one type, so callers cannot
     * tell M from m. PATHSEG_UNKNOWN and any unmatched code map to UNKNOWN.
     */
    private PathSegType mapType(short type) {
        switch (type) {
            case SVGPathSeg.PATHSEG_MOVETO_ABS:
            case SVGPathSeg.PATHSEG_MOVETO_REL:
                return PathSegType.MOVETO;
            case SVGPathSeg.PATHSEG_LINETO_ABS:
            case SVGPathSeg.PATHSEG_LINETO_REL:
                return PathSegType.LINETO;
            case SVGPathSeg.PATHSEG_CLOSEPATH:
                return PathSegType.CLOSEPATH;
            case SVGPathSeg.PATHSEG_ARC_ABS:
            case SVGPathSeg.PATHSEG_ARC_REL:
                return PathSegType.ARC;
            case SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS:
            case SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL:
                return PathSegType.CURVETO_CUBIC;
            case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS:
            case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL:
                return PathSegType.CURVETO_CUBIC_SMOOTH;
            case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS:
            case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL:
                return PathSegType.CURVETO_QUADRATIC;
            case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS:
            case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL:
                return PathSegType.CURVETO_QUADRATIC_SMOOTH;
            case SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS:
            case SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL:
                return PathSegType.LINETO_HORIZONTAL;
            case SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS:
            case SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL:
                return PathSegType.LINETO_VERTICAL;
            case SVGPathSeg.PATHSEG_UNKNOWN:
            default:
                return PathSegType.UNKNOWN;
        }
    }

    public float getTotalLenght(int index) {
        // Returns 0 when there is no path list; the index is not checked, and the entry must be an
        // SVGOMPathElement.
        return (pathElementList != null) ? ((SVGOMPathElement) pathElementList.get(index)).getTotalLength() : 0;
    }

    /**
     * Returns the point that lies the given distance along the path, from Batik's
     * getPointAtLength, with its float coordinates widened into a Point2D. Returns null when there
     * is no path list.
     */
    public Point2D getPointAt(int index, float lenght) {
        Point2D result = null;
        if (pathElementList != null) {
            SVGPoint point = ((SVGOMPathElement) pathElementList.get(index)).getPointAtLength(lenght);
            result = new Point2D(point.getX(), point.getY());
        }
        return result;
    }

    /**
     * Returns -1 for a missing list or an out-of-range path index; otherwise returns the segment
     * index Batik reports at that distance.
     */
    public int getPathSegAtLength(int path, float length) {
        int result = -1;
        if (pathElementList != null && path >= 0 && path < pathElementList.size()) {
            result = ((SVGOMPathElement) pathElementList.get(path)).getPathSegAtLength(length);
        }
        return result;
    }

    /**
     * Returns 0 for a missing list, a bad index or a null element; otherwise returns the item
     * count of the element's segment list.
     */
    public int getNumPathSegments(int index) {
        int result = 0;
        if (pathElementList != null && index >= 0 && index < pathElementList.size()) {
            SVGOMPathElement svgomPathElement = (SVGOMPathElement) pathElementList.get(index);
            if (svgomPathElement != null) {
                result = svgomPathElement.getPathSegList().getNumberOfItems();
            }
        }
        return result;
    }
}
