/*
 * One named CAD layer that exposes its extracted SVG edges and path elements through the CadPaths
 * interface. Every instance takes the next id from a shared counter. Width and height come from an
 * extents object built once from the edges in the constructor. Path accessors index into
 * pathElementList and cast each entry to Batik's SVGOMPathElement. When the list is null they
 * return a neutral value such as 0, null, -1 or UNKNOWN. getPathXML, getTotalLenght and getPointAt
 * check only for a null list, so an out-of-range index throws from List.get.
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
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.batik.anim.dom.SVGOMPathElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPoint;

public class CADLayer implements CadPaths {

    private static final Logger LOGGER = LoggerFactory.getLogger(CADLayer.class);

    /**
     * Shared by all instances. Ids start at 0 and stay unique within one JVM run, even when layers
     * are built on several threads.
     */
    private static final AtomicLong ID = new AtomicLong(0);
    private final long id = ID.getAndIncrement();

    private String name;
    private List<SVGEdge> extractedEdges;
    private List<SVGEdgePath> extractedEdgePaths;
    /**
     * Entries are cast to SVGOMPathElement by the segment accessors and handed to DOMSource as an
     * org.w3c.dom.Node by nodeToString.
     */
    private List<Object> pathElementList;
    private SVGEdgesExtents edgeExtents;
    private WallType wallType;

    public CADLayer(String name, WallType wallType, List<SVGEdge> extractedEdges, List<SVGEdgePath> extractedEdgePaths,
            List<Object> pathElementList) {
        this.name = name;
        this.wallType = wallType;
        this.extractedEdges = extractedEdges;
        this.extractedEdgePaths = extractedEdgePaths;
        this.pathElementList = pathElementList;
        // Width and height read this object, which is created only here.
        this.edgeExtents = new SVGEdgesExtents(extractedEdges);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: edges spanning x from 10 to 250 give a width of 240.
     */
    public double getWidth() {
        return edgeExtents.getMaxX() - edgeExtents.getMinX();
    }

    public double getHeight() {
        return edgeExtents.getMaxY() - edgeExtents.getMinY();
    }

    public List<SVGEdge> getExtractedEdges() {
        return extractedEdges;
    }

    public List<SVGEdgePath> getExtractedEdgePaths() {
        return extractedEdgePaths;
    }

    public WallType getWallType() {
        return this.wallType;
    }

    @Override
    public String toString() {
        // Calls size on both edge lists, so those lists must be non-null for toString to work.
        return "CADLayer [id=" + getId() + ", name=" + name + ", extracted edges=" + extractedEdges.size()
                + ", extracted edgePaths=" + extractedEdgePaths.size() + ", pathElementList size=" + getNumberOfPaths()
                + ", wallType=" + wallType + ", edgeExtents=" + edgeExtents
                + ", getWidth()=" + getWidth() + ", getHeight()=" + getHeight() + "]";
    }

    @Override
    public int getNumberOfPaths() {
        return pathElementList != null ? pathElementList.size() : 0;
    }

    @Override
    public String getPathXML(int index) {
        if (pathElementList != null) {
            return nodeToString(pathElementList.get(index));
        } else {
            return null;
        }
    }

    /**
     * Loads the JAXP transformer classes by reflection and compiles xml-cleaning.xsl from the
     * class's resources. It then serializes the node through that stylesheet with no XML
     * declaration and with indentation. The factory and stylesheet are rebuilt on every call. Any
     * failure is logged and whatever reached the writer is returned, often an empty string.
     */
    private String nodeToString(Object node) {
        StringWriter sw = new StringWriter();
        try {
            Class transformerFactoryClass = Class.forName("javax.xml.transform.TransformerFactory");
            Object transformerFactory = transformerFactoryClass.getMethod("newInstance").invoke(null);
            Class streamSourceClass = Class.forName("javax.xml.transform.stream.StreamSource");
            Object srcStreamSource = streamSourceClass.getConstructor(InputStream.class)
                    .newInstance(getClass().getResourceAsStream("xml-cleaning.xsl"));
            Class sourceClass = Class.forName("javax.xml.transform.Source");
            Object transformer = transformerFactoryClass.getMethod("newTransformer", sourceClass)
                    .invoke(transformerFactory, srcStreamSource);
            Class transformerClass = Class.forName("javax.xml.transform.Transformer");
            Method setOutputPropertyMethod = transformerClass.getMethod("setOutputProperty", String.class, String.class);
            // Output properties must be set before transform runs to affect the result.
            setOutputPropertyMethod.invoke(transformer, "omit-xml-declaration", "yes");
            setOutputPropertyMethod.invoke(transformer, "indent", "yes");
            Object source = Class.forName("javax.xml.transform.dom.DOMSource")
                    .getConstructor(Class.forName("org.w3c.dom.Node")).newInstance(node);
            Object result = Class.forName("javax.xml.transform.stream.StreamResult")
                    .getConstructor(Writer.class).newInstance(sw);

            transformerClass.getMethod("transform", sourceClass, Class.forName("javax.xml.transform.Result"))
                    .invoke(transformer, source, result);
        } catch (Exception e) {
            LOGGER.warn("nodeToString Transformer Exception", e);
        }

        return sw.toString();
    }

    @Override
    public PathSegType getPathSegType(int index, int pathSegmentIndex) {
        try {
            if (pathElementList != null && index >= 0 && index < pathElementList.size()) {
                SVGOMPathElement svgomPathElement = (SVGOMPathElement) pathElementList.get(index);
                if (svgomPathElement == null) {
                    LOGGER.debug("svgomPathElement is null");
                } else {
                    SVGPathSegList pathSegList = svgomPathElement.getPathSegList();
                    if (pathSegList != null && pathSegmentIndex >= 0 && pathSegmentIndex < pathSegList.getNumberOfItems()) {
                        SVGPathSeg item = pathSegList.getItem(pathSegmentIndex);
                        if (item != null) {
                            short typeInt = item.getPathSegType();
                            return mapType(typeInt);
                        } else {
                            LOGGER.debug("item is null");
                        }
                    } else {
                        LOGGER.debug("pathSegList is null or invalid access");
                    }
                }

            }
        } catch (Exception e) {
            LOGGER.warn("Exception in getPathSegType index:" + index + " pathSegmentIndex:" + pathSegmentIndex, e);
        }

        return PathSegType.UNKNOWN;
    }

    /**
     * Takes the SVGPathSeg type codes and folds each absolute/relative pair into one kind. For
     * example, 4 and 5 both give LINETO, 1 gives CLOSEPATH, and 0 or any code above 19 gives
     * UNKNOWN.
     */
    private PathSegType mapType(short typeInt) {

        switch (typeInt) {

            case 2:
            case 3:
                return PathSegType.MOVETO;

            case 4:
            case 5:
                return PathSegType.LINETO;

            case 6:
            case 7:
                return PathSegType.CURVETO_CUBIC;

            case 8:
            case 9:
                return PathSegType.CURVETO_QUADRATIC;

            case 10:
            case 11:
                return PathSegType.ARC;

            case 12:
            case 13:
                return PathSegType.LINETO_HORIZONTAL;

            case 14:
            case 15:
                return PathSegType.LINETO_VERTICAL;

            case 16:
            case 17:
                return PathSegType.CURVETO_CUBIC_SMOOTH;

            case 18:
            case 19:
                return PathSegType.CURVETO_QUADRATIC_SMOOTH;

            case 1:
                return PathSegType.CLOSEPATH;

            default:
                return PathSegType.UNKNOWN;
        }
    }


    @Override
    public float getTotalLenght(int index) {
        // A null list gives 0. Otherwise the index must be valid and the entry must be a path
        // element.
        return pathElementList != null ? ((SVGOMPathElement) pathElementList.get(index)).getTotalLength() : 0;
    }

    @Override
    public Point2D getPointAt(int index, float progress) {
        if (pathElementList != null) {
            // The float is passed to Batik's getPointAtLength as a distance along the path, and
            // the returned SVGPoint is copied into a Point2D.
            SVGPoint point2d = ((SVGOMPathElement) pathElementList.get(index)).getPointAtLength(progress);
            return new Point2D(point2d.getX(), point2d.getY());
        } else {
            return null;
        }

    }

    @Override
    public int getPathSegAtLength(int index, float fraction) {
        if (pathElementList != null && index >= 0 && index < pathElementList.size()) {
            // Returns Batik's index of the segment at the given distance along the path. A null
            // list or a bad index gives -1.
            return ((SVGOMPathElement) pathElementList.get(index)).getPathSegAtLength(fraction);
        } else {
            return -1;
        }

    }

    @Override
    public int getNumPathSegments(int index) {
        if (pathElementList != null && index >= 0 && index < pathElementList.size()) {
            SVGOMPathElement svgomPathElement = (SVGOMPathElement) pathElementList.get(index);
            if (svgomPathElement != null) {
                // A null element counts as zero segments, but a non-null element's segment list is
                // read without a null check.
                return svgomPathElement.getPathSegList().getNumberOfItems();
            }
        }

        return 0;
    }

}
