/*
 * Shared machinery for working out a drawing's scale from an OdDbDatabase. A subclass adds a scale
 * line of known CAD length as a layer, then extractLengthFromSVGScaleLayer exports the whole
 * database to SVG and measures that line there. getScalefromDbInsUnits turns the measured length
 * and the known length into a Scale. The SVG walk recognises the line only by a fixed stroke
 * colour. A failure at any stage ends in a length of 0, which getScalefromDbInsUnits turns into a
 * null Scale.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServicesException;
import com.sellenia.sitesurvey.ui.cad.svg.SVGEdge;
import com.sellenia.survey.model.map.scale.Scale;
import com.opendesign.core.MeasurementValue;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.UnitsValue;
import com.opendesign.td.OdDbDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * simple heuristics to find the correct way to determine scale from CAD data
 */
public abstract class CADScaleDetectionStrategy {

    private static final Logger LOGGER = Logger.getLogger(CADScaleDetectionStrategy.class);
    /**
     * Prefix for layer names; subclasses append "-" and their strategy name.
     */
    protected static final String ESS_SCALE_LAYER_NAME = "ess-scale-layer";

    /**
     * Held, not copied: subclasses add and hide layers in this same database, which the SVG export
     * and the unit lookup both read.
     */
    protected OdDbDatabase db;
    private String workingDirPath;
    private String svgFileExt;

    public CADScaleDetectionStrategy(OdDbDatabase database, String _workingDirPath, String _svgFileExt) {
        db = database;
        workingDirPath = _workingDirPath;
        svgFileExt = _svgFileExt;
        // Extents are only logged here; the helpers below read getEXTMIN and getEXTMAX again on
        // every call.
        LOGGER.debug("cad ext max x/y     : " + db.getEXTMAX().getX() + "/" + db.getEXTMAX().getY());
        LOGGER.debug("cad ext min x/y     : " + db.getEXTMIN().getX() + "/" + db.getEXTMIN().getY());
    }

    /**
     * @param scaleLineLengthCADUnits length of scale line in CAD units, i.e. if CAD contains meter information it should
     *                                be expressed in meter.
     * @return calculated scale based on added scale line or {@code null} if scale could not be detected
     */
    abstract Scale detectScale(double scaleLineLengthCADUnits);

    /**
     * @return name of current strategy
     */
    abstract String getStrategyName();

    /**
     * Midpoint of the extents box at z = 0; for example EXTMIN (0,0) and EXTMAX (100,50) give
     * (50,25).
     */
    protected OdGePoint3d getStartPointFromExtentsCenter() {
        return new OdGePoint3d((db.getEXTMIN().getX() + db.getEXTMAX().getX()) / 2,
                (db.getEXTMIN().getY() + db.getEXTMAX().getY()) / 2, 0);
    }

    /**
     * The comparisons are strict, so a point lying exactly on an extents edge counts as outside.
     */
    protected boolean isWithinExtents(OdGePoint3d point) {
        return point.getX() > db.getEXTMIN().getX() && point.getX() < db.getEXTMAX().getX() &&
                point.getY() > db.getEXTMIN().getY() && point.getY() < db.getEXTMAX().getY();
    }

    /**
     * Returns the scale line's horizontal length in SVG units. It returns 0 when export or parsing
     * fails, or when the walk finds anything other than exactly one edge. The argument is used as
     * the file name, so callers pass the layer name.
     */
    protected double extractLengthFromSVGScaleLayer(String strategy) {
        double lengthExtracted = 0;
        // For example, layer "ess-scale-layer-limits" gives workingDirPath, a separator, that name
        // and then svgFileExt, so each strategy writes its own file.
        String scaleLinePathDwg = workingDirPath + File.separator + strategy + svgFileExt;
        try {
            CADImportController.exportAsSVG(scaleLinePathDwg, db);
            List<SVGEdge> lines = new ArrayList<>();
            // Any parse or number error is caught here and logged, including the substring
            // exception from a point without a comma; lines keeps whatever was collected before
            // the error.
            try {
                // note: scale line is added by the strategies itself so the picked color (according to scale line color) is convenient
                extractLengthFromSVGScaleLayerRecursive(
                        new SAXBuilder(false).build(new File(scaleLinePathDwg)).getRootElement(),
                        lines,
                        new AtomicBoolean(false),
                        new AtomicBoolean(false),
                        strategy
                );
            } catch (Exception e) {
                LOGGER.error("can't extract SVG edges: ", e);
            }

            // Exactly one edge means a two-point polyline; a polyline with more points gives more
            // edges and is rejected.
            if (lines.size() == 1) {
                // Only the x difference counts, so the line is treated as horizontal. A
                // right-to-left edge gives a negative length, which getScalefromDbInsUnits turns
                // into null.
                lengthExtracted = lines.get(0).getEnd().getX() - lines.get(0).getStart().getX();
            } else {
                LOGGER.warn(
                        "strategy: " + getStrategyName() + ", found no or multiple scale edges: " + lines.size());
            }
            LOGGER.info(
                    "strategy: " + getStrategyName() + ", extracted scale edge: " + lines + ", length: " + lengthExtracted);
        } catch (ODAServicesException e) {
            LOGGER.error(e.getMessage());
        }
        return lengthExtracted;
    }

    /**
     * Depth-first walk in document order. Both AtomicBooleans are shared by every recursive call,
     * so a flag set in one subtree is seen by later siblings. The flags are read once on entry, so
     * a matching g affects its descendants and later elements.
     */
    private void extractLengthFromSVGScaleLayerRecursive(Element elem, List<SVGEdge> lines,
            AtomicBoolean insideScaleLineColorGroup, AtomicBoolean polylineFound, String strategy) {
        boolean inPart = insideScaleLineColorGroup.get();
        boolean polylineFoundPart = polylineFound.get();

        if ("g".equals(elem.getName())) {
            if (!polylineFoundPart) {
                String stroke = elem.getAttributeValue("stroke");
                // The stroke colour is the only marker of the scale line, and it must match the
                // attribute text exactly.
                if (stroke != null && stroke.equals("rgb(158,202,72)")) {
                    insideScaleLineColorGroup.set(true);
                }
            }
        } else if ("polyline".equals(elem.getName()) && inPart) {
            // Only the first matching polyline is converted; polylineFound then blocks any further
            // group or polyline match for the rest of the walk.
            if (!polylineFoundPart) {
                convertSVGPolylinePointsToEdges(lines, elem, strategy);
                polylineFound.set(true);
                insideScaleLineColorGroup.set(false);
            }
        }

        for (Element curElement : (List<Element>) elem.getChildren()) {
            extractLengthFromSVGScaleLayerRecursive(curElement, lines, insideScaleLineColorGroup, polylineFound,
                    strategy);
        }
    }

    /**
     * Turns "x1,y1 x2,y2 x3,y3" into edges (p1,p2) and (p2,p3): each point after the first closes
     * an edge that starts at the previous point. For example "0,0 120,0" gives one edge of length
     * 120, and a single point gives none. Points must be separated by single spaces, because a
     * double space yields an empty token whose substring call throws.
     */
    private void convertSVGPolylinePointsToEdges(List<SVGEdge> lines, Element elem, String strategy) {
        if (lines != null) {
            String points = elem.getAttributeValue("points");
            if (points != null) {
                String[] pointStrings = points.trim().split(" ");
                Point2D startPoint = null;
                for (int i = 0; i < pointStrings.length; i++) {
                    int splitterCharIndex = pointStrings[i].indexOf(",");

                    String currentX = pointStrings[i].substring(0, splitterCharIndex);
                    String currentY = pointStrings[i].substring(splitterCharIndex + 1, pointStrings[i].length());

                    double currentXValue = Double.parseDouble(currentX);
                    double currentYValue = Double.parseDouble(currentY);

                    if (startPoint == null) {
                        startPoint = new Point2D(currentXValue, currentYValue);
                    } else {
                        Point2D endPoint = new Point2D(currentXValue, currentYValue);
                        lines.add(new SVGEdge(startPoint, endPoint, strategy));
                        startPoint = endPoint;
                    }
                }
            }
        } else {
            LOGGER.warn("lines are null for given layer: " + strategy);
        }
    }

    /**
     * converts current scale line length in db units using the conversion factor derived from
     * {@link OdDbDatabase#getINSUNITS()}
     *
     * @param lengthInDBUnits scale line length in CAD/db units
     * @param predictedLength predicted scale line length
     * @return scale, or {@code null} if length or conversion factor is not positive
     */
    protected Scale getScalefromDbInsUnits(double lengthInDBUnits, double predictedLength) {
        Scale scale = null;
        double conversionValue = 0;
        UnitsValue unit = db.getINSUNITS();
        // Factors are millimetres per drawing unit; a unit not listed here leaves 0, which makes
        // the method return null.
        switch (unit) {
            // With no insertion unit, the drawing's English or metric setting picks 25.4 or 1; any
            // other setting leaves 0.
            case kUnitsUndefined:
                MeasurementValue measurement = db.getMEASUREMENT();
                LOGGER.debug("units undefined --> using conversion based on: " + measurement);
                switch (measurement) {
                    case kEnglish:
                        conversionValue = 25.4;
                        break;
                    case kMetric:
                        conversionValue = 1;
                        break;
                    default:
                        break;
                }
                break;
            case kUnitsMillimeters:
                conversionValue = 1;
                break;
            case kUnitsCentimeters:
                conversionValue = 10;
                break;
            case kUnitsDecimeters:
                conversionValue = 100;
                break;
            case kUnitsMeters:
                conversionValue = 1000;
                break;
            case kUnitsDekameters:
                conversionValue = 10000;
                break;
            case kUnitsInches:
                conversionValue = 25.4;
                break;
            case kUnitsFeet:
                conversionValue = 304.8;
                break;
            case kUnitsYards:
                conversionValue = 914.4;
                break;
            default:
                LOGGER.error("unknown value for unit: " + unit);
        }

        // A zero or negative length, or a missing factor, returns null. For example, length 500
        // with INSUNITS in meters gives 500 / 1000 = 0.5 and then 0.5 × 1000 = 500. With
        // predictedLength 10 the Scale is 500 / 10 = 50.
        if (lengthInDBUnits > 0 && conversionValue > 0) {
            double estimatedLengthInMM = lengthInDBUnits / conversionValue;
            double estimatedLengthAssumingMeters = estimatedLengthInMM * 1000;
            scale = new Scale(estimatedLengthAssumingMeters / predictedLength);
            LOGGER.debug("units value: " + unit + ", conversion factor: " + conversionValue
                    + ", converted to scale: " + scale);
        }

        return scale;
    }
}
