/*
 * Loads a survey model from a file, logs its floors, floor-to-map links, maps and WLAN access
 * point positions, and renders each map image rotated by 360 minus a north angle derived from the
 * map's placement in floor coordinates. main first builds id-keyed lookup maps from the model's
 * iterators. Then, for each map, it converts corners through the CoordinateSystemManager, grows
 * per-building boxes, and creates a MapImageCoordinateSystem that owns the rotated canvas. Markers
 * are drawn through that canvas's shared transform after construction and before drawToOutput
 * writes the PNG.
 */
package com.sellenia.sitesurvey.project.export.wcs.prototype;

import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.MapProjection;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourcePosition;
import com.sellenia.modelservice.SignalSourceAssociation;
import com.sellenia.modelservice.WlanAccessPointProperties;
import com.sellenia.positioning.model.filter.FilteredModelService;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.survey.modelservice.ModelServiceService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class WcsMapAlignmentNormalizerSample {

    /**
     * Expects the model file path and optionally an output folder; without a folder the canvases
     * are still built and logged but no PNG is written. Id-keyed maps connect the phases:
     * floorMapAssocMap and floorMap resolve a map to its building, while
     * mapImageCoordinateSystemMap and pixelMapMap supply each map's canvas and name.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        // Without a model path only the usage line is printed and nothing is opened.
        if (args.length < 1) {
            System.err.println("usage WcsExportTest <modelName> [outputFolder]");
            return;
        }

        File outputFolder = null;
        if (args.length > 1) {
            outputFolder = new File(args[1]);
        }

        String modelName = args[0];
        ModelServiceService mss = ModelServiceService.forSurveying();
        // The model must be opened through openActiveModel before createModelService is called.
        FileInputStream fis = new FileInputStream(modelName);
        mss.openActiveModel(fis);
        ModelService ms = mss.createModelService();

        FilteredModelService modelService = new FilteredModelService (ms);
        FloorBasedModelService floorBasedModelService = new FloorBasedModelService(modelService, false);
        // Converts map pixel positions into floor coordinates; every meter value below comes from
        // it.
        CoordinateSystemManager csm = floorBasedModelService.getCoordinateSystemManager();
        Map<Long, Floor> floorMap = new HashMap<Long, Floor>();
        {
            Iterator<Floor> floorIter = modelService.allFloors();
            while (floorIter.hasNext()) {
                Floor floor = floorIter.next();
                // Keyed by floor id so a map's floor can later yield its building id; a repeated
                // id keeps the last floor.
                floorMap.put(floor.getFloorId(), floor);
                System.err.println("Floor id:" + floor.getFloorId() + " buildingId:" + floor.getBuildingId() + " altitude:" + floor.getAltitude());
            }
        }

        Map<Long, Long> floorMapAssocMap = new HashMap<Long, Long>();
        {
            Iterator<FloorMapAssociation> floorMapAssocIter = modelService.allFloorMapAssociations();
            while (floorMapAssocIter.hasNext()) {
                FloorMapAssociation floorMapAssoc = floorMapAssocIter.next();
                // Keyed by map id, so a map linked to several floors keeps only the last floor
                // seen.
                floorMapAssocMap.put(floorMapAssoc.getMapId(), floorMapAssoc.getFloorId());
                System.err.println("Floor id:" + floorMapAssoc.getFloorId() + " is associated to mapId:" + floorMapAssoc.getMapId());
            }
        }

        System.err.println("Maps in original pixel coordinates");
        Map<Long, Rectangle2D> buildingRectagleMap = new HashMap<Long, Rectangle2D>();
        Map<Long, com.sellenia.modelservice.Map> pixelMapMap = new HashMap<Long, com.sellenia.modelservice.Map>();
        Map<Long, MapImageCoordinateSystem> mapImageCoordinateSystemMap = new HashMap<Long, MapImageCoordinateSystem>();
        {
            Iterator<com.sellenia.modelservice.Map> mapIter = modelService.allMaps();
            while (mapIter.hasNext()) {
                com.sellenia.modelservice.Map map = mapIter.next();
                pixelMapMap.put(map.getId(), map);
                System.err.println("Map name:" + map.getName() + " id:" + map.getId() + " ppm:" + map.getPixelsPerMeter() + " w:" + map.getWidth() + " h:" + map.getHeight());

                // Now transform corner coordinates to meters.
                FloorPoint topLeftCoordinates = csm.getFloorPoint(map.getId(), 0.0, 0.0, 0.0);
                FloorPoint bottomRightCoordinates = csm.getFloorPoint(map.getId(), map.getWidth(), map.getHeight(), 0.0);
                FloorPoint bottomLeftCoordinates = csm.getFloorPoint(map.getId(), 0.0, map.getHeight(), 0.0);

                // The left edge, from top-left to bottom-left corner, gives the floor direction of
                // the image's downward axis, and its angle is measured below.
                double deltaX = bottomLeftCoordinates.getX() - topLeftCoordinates.getX();
                double deltaY = bottomLeftCoordinates.getY() - topLeftCoordinates.getY();
                System.err.println("deltaX:" + deltaX);
                System.err.println("deltaY:" + deltaY);
                // deltaY above zero uses atan directly, otherwise 180 is added to reach the other
                // half-plane, and negative results wrap by 360. Examples: dx 0, dy 5 gives 0; dx
                // 3, dy 3 gives 45; dx -3, dy 3 gives -45, then 315; dx 5, dy 0 gives 180 + 90 =
                // 270; dx -5, dy 0 gives 180 - 90 = 90.
                double northAngle = Double.NaN;
                if (deltaY > 0) {
                    northAngle = Math.toDegrees(Math.atan(deltaX / deltaY));
                } else {
                    northAngle = 180 + Math.toDegrees(Math.atan(deltaX / deltaY));
                }
                if (northAngle < 0) {
                    northAngle += 360;
                }
                System.err.println("angle:" + northAngle);

                System.err.println("topLeftMeters:" + topLeftCoordinates + " bottomRightMeters:" + bottomRightCoordinates);
                // A map with no floor association adds nothing to any building box but still gets
                // a canvas below.
                Long floorId = floorMapAssocMap.get(map.getId());
                if (floorId != null) {
                    Floor floor = floorMap.get(floorId);
                    long buildingId = floor.getBuildingId();
                    System.err.println("Map belongs to building id:" + buildingId);
                    // Only each map's top-left and bottom-right floor corners grow the box; the
                    // first map of a building seeds a zero-size box at its top-left corner.
                    Rectangle2D boundingBox = buildingRectagleMap.get(buildingId);
                    if (boundingBox == null) {
                        boundingBox = new Rectangle2D.Double(topLeftCoordinates.getX(), topLeftCoordinates.getY(), 0, 0);
                        boundingBox.add(bottomRightCoordinates.getX(), bottomRightCoordinates.getY());
                    } else {
                        boundingBox.add(topLeftCoordinates.getX(), topLeftCoordinates.getY());
                        boundingBox.add(bottomRightCoordinates.getX(), bottomRightCoordinates.getY());
                    }
                    buildingRectagleMap.put(buildingId, boundingBox);
                }

                // The map image is decoded from the model's stream through a memory cache, then
                // rotated onto a canvas using the angle just computed.
                ImageInputStream imageInput = new MemoryCacheImageInputStream(modelService.openImageAsStream(map.getId()));

                BufferedImage image = ImageIO.read(imageInput);
                MapImageCoordinateSystem mapImageCoordinateSystem = new MapImageCoordinateSystem(northAngle, map, image);

                mapImageCoordinateSystemMap .put(map.getId(), mapImageCoordinateSystem);
            }
        }

        // Logs each building's accumulated floor-coordinate box.
        for (Long buildingId : buildingRectagleMap.keySet()) {
            Rectangle2D buildingBoundingBoxMeters = buildingRectagleMap.get(buildingId);
            System.err.println("Building id:" + buildingId + " box:" + buildingBoundingBoxMeters);
        }

        Iterator<SignalSourceAssociation> ssAssocIter = modelService.allSignalSourceAssociations();
        // Maps logical signal source id to physical id; a logical id listed twice keeps its last
        // physical id.
        Map<Long, Long> lssid2Pssid = new HashMap<Long, Long>();
        while (ssAssocIter.hasNext()) {
            SignalSourceAssociation signalSourceAssoc = ssAssocIter.next();
            long lssid = signalSourceAssoc.getLogicalSignalSourceId();
            long pssid = signalSourceAssoc.getPhysicalSignalSourceId();
            lssid2Pssid.put(lssid, pssid);
        }
        // Positions are keyed by physical signal source id, the value that lssid2Pssid yields.
        Map<Long, PhysicalSignalSourcePosition> pssPosMap = new HashMap<Long, PhysicalSignalSourcePosition>();
        {
            Iterator<PhysicalSignalSourcePosition> pssPosIter = modelService.allPhysicalSignalSourcePositions();
            while (pssPosIter.hasNext()) {
                PhysicalSignalSourcePosition pssPos = pssPosIter.next();
                pssPosMap.put(pssPos.getPhysicalSignalSourceId(), pssPos);
            }
        }

        // access pointtien paikat

        {
            Iterator<WlanAccessPointProperties> apPropIter = modelService.allWlanAccessPointProperties();
            while (apPropIter.hasNext()) {
                WlanAccessPointProperties apProps = apPropIter.next();
                // An access point whose logical id has no association gets a null key here, which
                // finds no position, so it is skipped just like one without a stored position.
                Long pssid = lssid2Pssid.get(apProps.getLogicalSignalSourceId());
                PhysicalSignalSourcePosition apPosition = pssPosMap.get(pssid);
                if (apPosition == null) {
                    continue;
                }
                MapPoint mapPoint = apPosition.getPosition();

                // The floor point is only logged; drawing uses the raw pixel coordinates, which
                // the canvas transform rotates itself.
                FloorPoint floorPoint = csm.getFloorPoint(mapPoint, 0.0);

                System.err.println("AP(" + apProps.getMacAddress() + ") in pixels:" + mapPoint + " in coordinates:" + floorPoint);

                MapImageCoordinateSystem mapImageCoordinateSystem = mapImageCoordinateSystemMap.get(mapPoint.getMapId());
                // Red dots of radius 6 mark access points on the canvas of the map their position
                // refers to.
                mapImageCoordinateSystem.drawPoint(mapPoint.getX(), mapPoint.getY(), 6, Color.RED);
            }
        }

        System.err.println("Maps in common meter coordinates");
        // The floor-based service lists the maps again, now as seen in the common meter
        // coordinates, for logging.
        Map<Long, com.sellenia.modelservice.Map> mapMap = new HashMap<Long, com.sellenia.modelservice.Map>();
        {
            Iterator<com.sellenia.modelservice.Map> mapIter = floorBasedModelService.allMaps();
            while (mapIter.hasNext()) {
                com.sellenia.modelservice.Map map = mapIter.next();
                mapMap.put(map.getId(), map);
                System.err.println("Map name:" + map.getName() + " id:" + map.getId() + " ppm:" + map.getPixelsPerMeter() + " w:" + map.getWidth() + " h:" + map.getHeight());
            }

        }
        // Check floor point coordinate transformation
        {
            // Projection markers and file output happen only when an output folder was given.
            if (outputFolder != null) {
                Iterator<MapProjection> floorAlignmentIter = modelService.allMapProjections();
                while (floorAlignmentIter.hasNext()) {
                    MapProjection floorAlignment = floorAlignmentIter.next();
                    csm.getFloorPoint(floorAlignment.getMapPoint(), 0.0);
                    MapImageCoordinateSystem mapImageCoordinateSystem = mapImageCoordinateSystemMap.get(floorAlignment.getMapPoint().getMapId());
                    // Each map projection's map point is marked in blue on its own map's canvas,
                    // alongside the red access point dots already drawn.
                    mapImageCoordinateSystem.drawPoint(floorAlignment.getMapPoint().getX(), floorAlignment.getMapPoint().getY(), 6, Color.blue);
                }

                for (Long mapId : mapImageCoordinateSystemMap.keySet()) {
                    MapImageCoordinateSystem mapImageCoordinateSystem = mapImageCoordinateSystemMap.get(mapId);
                    com.sellenia.modelservice.Map map = pixelMapMap.get(mapId);
                    // Files are named from the map name, so two maps with the same name write the
                    // same file, and whichever is written last remains.
                    File outputFile = new File(outputFolder, "map-" + map.getName() + ".png");
                    mapImageCoordinateSystem.drawToOutput(outputFile);
                }

            }
        }


    }

    /**
     * Owns one rotated canvas per map. The constructor draws the map image turned by 360 minus the
     * north angle onto an image sized to the rotated corners. drawPoint sends original pixel
     * coordinates through the same stored transform so that markers line up with the drawn map.
     */
    private static class MapImageCoordinateSystem {
        private BufferedImage outputImage;
        private Graphics2D g;
        private AffineTransform rotateAndShiftTransform;
        /**
         * A 10-pixel round stroke, used for the green frame drawn around the canvas.
         */
        Stroke stroke = new BasicStroke(10f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND );

        public MapImageCoordinateSystem (double northAngleDegrees, com.sellenia.modelservice.Map map, BufferedImage mapImage) {
            AffineTransform justRotateTransform = new AffineTransform();
            double rotateAngleDegrees = 360.0 - northAngleDegrees;
            System.err.println("rotateAngleDegrees:" + rotateAngleDegrees);
            justRotateTransform.rotate(Math.toRadians(rotateAngleDegrees));
            // The corners are rotated about the origin only to measure the rotated extent.
            // Example: a 200 by 100 map rotated 90 degrees gives corners (0,0), (0,200),
            // (-100,200) and (-100,0), so the box is 100 wide and 200 high.
            Point2D rotatedTopLeft = justRotateTransform.transform(new Point2D.Double(0, 0), null);
            Point2D rotatedTopRight = justRotateTransform.transform(new Point2D.Double(map.getWidth(), 0), null);
            Point2D rotatedBottomRight = justRotateTransform.transform(new Point2D.Double(map.getWidth(), map.getHeight()), null);
            Point2D rotatedBottomLeft = justRotateTransform.transform(new Point2D.Double(0, map.getHeight()), null);
            Rectangle2D newImageBox = new Rectangle2D.Double(rotatedTopLeft.getX(), rotatedTopLeft.getY(), 0, 0);
            newImageBox.add(rotatedBottomRight);
            newImageBox.add(rotatedTopRight);
            newImageBox.add(rotatedBottomLeft);
            System.err.println("newImageBox:" + newImageBox);
            rotateAndShiftTransform = new AffineTransform();
            // Width and height are truncated to int. The size comes from the model's map
            // dimensions, while the rotation centre below comes from the decoded image.
            outputImage = new BufferedImage((int)newImageBox.getWidth(), (int)newImageBox.getHeight(), BufferedImage.TYPE_INT_ARGB);
            g = (Graphics2D) outputImage.getGraphics();
            // Integer division: an image 801 pixels wide gives a centre of 400.
            double rotationCenterX = mapImage.getWidth() / 2;
            double rotationCenterY = mapImage.getHeight() / 2;
            // The rotate added after this translate acts first on a point: a pixel is rotated
            // about the image centre, then shifted so that centre lands at the canvas centre. In
            // the 200 by 100 example the centre (100, 50) stays put, then moves by (-50, 50) to
            // (50, 100), the middle of the 100 by 200 canvas.
            rotateAndShiftTransform.translate(newImageBox.getWidth() / 2 - rotationCenterX, newImageBox.getHeight() / 2 - rotationCenterY);
            rotateAndShiftTransform.rotate(Math.toRadians(rotateAngleDegrees), rotationCenterX, rotationCenterY);
            g.drawImage(mapImage, rotateAndShiftTransform, null);
            g.setColor(Color.GREEN);
            g.setStroke(stroke);
            // The frame follows the canvas border, so half of the 10-pixel stroke falls outside
            // the image.
            g.draw(new Rectangle2D.Double(0,0, newImageBox.getWidth(), newImageBox.getHeight()));

        }

        /**
         * Uses the transform that placed the map image, so (x, y) in original map pixels lands on
         * the matching spot of the rotated map. The filled circle is centred there with radius r;
         * for example, r of 6 gives a 12 by 12 ellipse.
         */
        public void drawPoint (double x, double y, int r, Color color) {
            Point2D newPoint = rotateAndShiftTransform.transform(new Point2D. Double(x, y), null);
            g.setColor(color);
            g.fill(new Ellipse2D.Double(newPoint.getX() - r, newPoint.getY() - r, 2*r, 2 *r));

        }

        /**
         * Writes the canvas as PNG with everything drawn so far, creating or overwriting the file;
         * points drawn afterwards are not included.
         */
        public void drawToOutput (File outputFile) throws IOException {
                  BufferedOutputStream pngOutput = new BufferedOutputStream(new FileOutputStream(outputFile));
                  ImageIO.write(outputImage, "png", pngOutput);
                  pngOutput.close();
        }
    }
}
