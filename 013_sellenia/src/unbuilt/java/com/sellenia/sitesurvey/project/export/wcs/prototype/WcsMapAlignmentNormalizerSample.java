/*
 * Command-line prototype that loads a survey model from a file and renders each map image rotated
 * into a common orientation, printing diagnostics to standard error along the way. main first
 * builds floor and map-to-floor lookups. Then, for each map, it converts corner pixels to floor
 * coordinates, derives a rotation angle, grows a per-building bounding box and creates a
 * MapImageCoordinateSystem canvas. Later steps rely on those canvases: WLAN access point positions
 * are drawn in red and, when an output folder is given, map projection points in blue, before each
 * canvas is written as a PNG.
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
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.model.location.FloorPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.survey.modelservice.ModelServiceService;
import com.sellenia.visualization.RadioTechnology;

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
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class WcsMapAlignmentNormalizerSample {

    /**
     * The first argument is the model file path and the optional second is the output folder. With
     * no arguments only the usage line is printed; without a folder everything is still computed
     * and drawn in memory, but no file is written.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException, InitializationException {
       
        if (args.length < 1) {
            System.err.println("usage WcsExportTest <modelName> [outputFolder]");
        }
        else {
            File outputRoot = null;
            if (args.length > 1) {
                outputRoot = new File(args[1]);
            }
            String modelName = args[0];
            
            ModelServiceService modelServiceService = ModelServiceService.forSurveying();
            // The active model must be opened before createModelService, because the model service
            // is created from the service that holds it.
            modelServiceService.openActiveModel(new FileInputStream(modelName));
            ModelService modelService = modelServiceService.createModelService();
            
            FloorBasedModelService floorBasedModelService = new FloorBasedModelService(modelService, false);
            // This manager converts map pixel positions into floor coordinates in meters, both for
            // the map corners and for the access point log lines.
            CoordinateSystemManager coordinateSystemManager = floorBasedModelService.getCoordinateSystemManager();
            
            Map<Long, Floor> floors = new HashMap<>();
            for (Iterator<Floor> it = modelService.allFloors(); it.hasNext();) {
                Floor floor = it.next();
                floors.put(floor.getFloorId(), floor);
                System.err.println("Floor id:" + floor.getFloorId() + " buildingId:" + floor.getBuildingId() + " altitude:" + floor.getAltitude());
            }
            
            // When a map has several floor associations, the last one iterated overwrites the
            // earlier ones in this map.
            Map<Long, Long> mapIdToFloorId = new HashMap<>();
            for (Iterator<FloorMapAssociation> it = modelService.allFloorMapAssociations(); it.hasNext();) {
                FloorMapAssociation fma = it.next();
                mapIdToFloorId.put(fma.getMapId(), fma.getFloorId());
                System.err.println("Floor id:" + fma.getFloorId() + " is associated to mapId:" + fma.getMapId());
            }
            
            System.err.println("Maps in original pixel coordinates");
           
            Map<Long, Rectangle2D> buildingBoxes = new HashMap<>();
            Map<Long, com.sellenia.modelservice.Map> allMaps = new HashMap<>();           
            Map<Long, MapImageCoordinateSystem> mapCs = new HashMap<>();
            for (Iterator<com.sellenia.modelservice.Map> it = modelService.allMaps(); it.hasNext(); ) {
                com.sellenia.modelservice.Map map = it.next();
                allMaps.put(map.getId(), map);
                System.err.println("Map name:" + map.getName() + " id:" + map.getId() + " ppm:" + map.getPixelsPerMeter() + " w:" + map.getWidth() + " h:" + map.getHeight());
                // topRight is taken at pixel (width, height), the corner diagonal to topLeft, so
                // the two points span the whole map in floor coordinates.
                FloorPoint topLeft = coordinateSystemManager.getFloorPoint(map.getId(), 0, 0, 0);
                FloorPoint topRight = coordinateSystemManager.getFloorPoint(map.getId(), map.getWidth(), map.getHeight(), 0);
                FloorPoint bottomLeft = coordinateSystemManager.getFloorPoint(map.getId(), 0, map.getHeight(), 0);
                // deltaX and deltaY give the direction, in floor coordinates, of the image's left
                // edge as it runs from top to bottom.
                double deltaX = bottomLeft.getX() - topLeft.getX();
                double deltaY = bottomLeft.getY() - topLeft.getY();
                System.err.println("deltaX:" + deltaX);
                System.err.println("deltaY:" + deltaY);

                // atan(deltaX/deltaY) lies in (-90, 90). A non-positive deltaY adds 180, and
                // negatives wrap into [0, 360). Examples: deltaX 0 with deltaY 5 gives 0; deltaX 1
                // with deltaY -1 gives -45+180 = 135; deltaX -1 with deltaY 1 gives -45, which
                // wraps to 315.
                double angleDegrees = Double.NaN;
                
                if (deltaY > 0) {
                    angleDegrees = Math.toDegrees(Math.atan(deltaX/deltaY));
                }
                else {
                    angleDegrees = 180 + Math.toDegrees(Math.atan(deltaX/deltaY));
                }
                if (angleDegrees < 0) {
                   angleDegrees = 360 + angleDegrees; 
                }
                
                System.err.println("angle:" + angleDegrees);
                System.err.println("topLeftMeters:" + topLeft + " bottomRightMeters:" + topRight);
                
                // Maps without a floor association add nothing to the building boxes, but they
                // still get a rendered canvas below.
                Long floorId = mapIdToFloorId.get(map.getId());
                if (floorId != null) {
                    Floor floor = floors.get(floorId);
                    long buildingId = floor.getBuildingId();
                    System.err.println("Map belongs to building id:" + buildingId);
                    Rectangle2D buildingBox = buildingBoxes.get(buildingId);
                    // The first map of a building starts a zero-size box at its topLeft and grows
                    // it to the diagonal corner, while later maps of that building widen the same
                    // box. The boxes are only printed.
                    if (buildingBox == null) {
                        buildingBox = new Rectangle2D.Double(topLeft.getX(), topLeft.getY(), 0, 0);
                        buildingBox.add(topRight.getX(), topRight.getY());
                    }
                    else {
                        buildingBox.add(topLeft.getX(), topLeft.getY());
                        buildingBox.add(topRight.getX(), topRight.getY());
                    }
                    buildingBoxes.put(buildingId, buildingBox);
                }
                
                MemoryCacheImageInputStream mciis = new MemoryCacheImageInputStream(modelService.openImageAsStream(map.getId()));
                BufferedImage image = ImageIO.read(mciis);
                
                // There is one canvas per map id, and the access point and projection drawing
                // below looks it up by a point's map id.
                MapImageCoordinateSystem mics = new MapImageCoordinateSystem(angleDegrees, map, image);
                mapCs.put(map.getId(), mics);
            }
            
            for (Long id : buildingBoxes.keySet()) {
                Rectangle2D b = buildingBoxes.get(id);
                System.err.println("Building id:" + id + " box:" + b);
            }
            
            // Find positions of WLAN APs
            Map<UUID, UUID> sourceMap = new HashMap<>();
            for (Iterator<SignalSourceAssociation> it = 
                    modelService.allSignalSourceAssociations(RadioTechnology.IEEE802_11); it.hasNext();) {
                SignalSourceAssociation sourceAssoc = it.next();
                sourceMap.put(sourceAssoc.getLogicalSignalSourceId(), 
                              sourceAssoc.getPhysicalSignalSourceId());
            }
            
            // Physical source id to position, filled in one pass so each AP lookup below is a map
            // access.
            Map<UUID, PhysicalSignalSourcePosition> idToSourcePos = new HashMap<>();
            for (Iterator<PhysicalSignalSourcePosition> it = modelService.allPhysicalSignalSourcePositions();
                    it.hasNext(); ) {
                PhysicalSignalSourcePosition sourcePos = it.next();
                idToSourcePos.put(sourcePos.getPhysicalSignalSourceId(), sourcePos);
            }
            
            for (Iterator<WlanAccessPointProperties> it = modelService.allWlanAccessPointProperties(); it.hasNext();) {
                WlanAccessPointProperties apProperties = it.next();
                // An AP without an 802.11 association or a recorded position is skipped.
                UUID physicalId = sourceMap.get(apProperties.getLogicalSignalSourceId());
                PhysicalSignalSourcePosition sourcePos = idToSourcePos.get(physicalId);
                if (sourcePos == null) {
                    continue;
                }
                MapPoint mapPoint = sourcePos.getPosition();
                // The floor coordinate is computed only for the log line, while the marker itself
                // is drawn in the map's pixel coordinates.
                FloorPoint character = coordinateSystemManager.getFloorPoint(mapPoint, 0D);
                System.err.println("AP(" + apProperties.getMacAddress() + ") in pixels:" + mapPoint + " in coordinates:" + character);
                // drawPoint pushes the pixel position through the same transform used to place the
                // image, so the red six-pixel dot lands on the rotated map.
                mapCs.get(mapPoint.getMapId()).drawPoint(mapPoint.getX(), mapPoint.getY(), 6, Color.RED);
            }
            
            System.err.println("Maps in common meter coordinates");
            Map<Long, com.sellenia.modelservice.Map> allMapsNormalized = new HashMap<>();
            // This second listing comes from the floor-based service and shows the maps as it
            // normalizes them to common meter coordinates.
            for (Iterator<com.sellenia.modelservice.Map> it = floorBasedModelService.allMaps(); it.hasNext(); ) {
                com.sellenia.modelservice.Map map = it.next();
                allMapsNormalized.put(map.getId(), map);
                System.err.println("Map name:" + map.getName() + " id:" + map.getId() + " ppm:" + map.getPixelsPerMeter() + " w:" + map.getWidth() + " h:" + map.getHeight());
            }
            
            
            if (outputRoot != null) {
                // Projection points are drawn in blue, and only when an output folder is given,
                // since otherwise nothing is written.
                for ( Iterator<MapProjection> it = modelService.allMapProjections(); it.hasNext(); ) {
                    MapProjection projection = it.next();
                    mapCs.get(projection.getMapPoint().getMapId()).drawPoint(projection.getMapPoint
                            ().getX(), projection.getMapPoint().getY(), 6, Color.blue);
                }
                for (Long mapId : mapCs.keySet()) {
                    MapImageCoordinateSystem mics = mapCs.get(mapId);
                    com.sellenia.modelservice.Map map = allMaps.get(mapId);
                  
                    // Each canvas is written to outputRoot as map-<map name>.png.
                    mics.drawToOutput(new File(outputRoot, "map-"+map.getName()+".png"));
                }
            }
        }
    }

    /**
     * Holds a canvas large enough for one rotated map image, its graphics context, and the
     * transform from original image pixels to canvas pixels. Markers must be drawn with drawPoint
     * before drawToOutput to appear in the written file.
     */
    static class MapImageCoordinateSystem {
        private BufferedImage outputImage;
        private Graphics2D g2d;
        private AffineTransform rotateAndShiftTransform;
        /**
         * Ten-pixel round stroke, used only for the green canvas border.
         */
        Stroke st = new BasicStroke(10.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);


        /**
         * Rotating by 360 minus the map's angle undoes that angle. The four rotated corners size
         * the canvas. Example: a 200x100 map at 90 degrees is rotated 270 degrees, so the corners
         * land at (0,0), (0,-200), (100,-200) and (100,0), giving a 100x200 canvas.
         */
        public MapImageCoordinateSystem(double angleDegrees, com.sellenia.modelservice.Map map, BufferedImage image) {

            // Rotate edges of original image
            AffineTransform at = new AffineTransform();
            double rotateAngleDegrees = 360 - angleDegrees;
            System.err.println("rotateAngleDegrees:" + rotateAngleDegrees);

            at.rotate(Math.toRadians(rotateAngleDegrees));

            Point2D.Double topLeftOut = new Point2D.Double(0.0, 0.0);
            at.transform(topLeftOut, topLeftOut);

            Point2D.Double topRightOut = new Point2D.Double(map.getWidth(), 0.0);
            at.transform(topRightOut, topRightOut);

            Point2D.Double bottomRightOut = new Point2D.Double(map.getWidth(), map.getHeight());
            at.transform(bottomRightOut, bottomRightOut);

            Point2D.Double bottomLeftOut = new Point2D.Double(0, map.getHeight());
            at.transform(bottomLeftOut, bottomLeftOut);

            // Based on the rotated edges, calculate the size of the new image
            Rectangle2D newImageBox = new Rectangle2D.Double(topLeftOut.getX(), topLeftOut.getY(), 0, 0);
            newImageBox.add(bottomRightOut);
            newImageBox.add(topRightOut);
            newImageBox.add(bottomLeftOut);

            System.err.println("newImageBox:" + newImageBox);   

            rotateAndShiftTransform = new AffineTransform();
            // Width and height are truncated to int. The box's own offset is ignored here because
            // placement is handled by the shift computed below.
            outputImage = new BufferedImage((int)newImageBox.getWidth(), (int)newImageBox.getHeight(), BufferedImage.TYPE_INT_ARGB);

            g2d = (Graphics2D)outputImage.getGraphics();

            // First, move origin to of rotation to center of original image
            double oImageCenterX = image.getWidth() / 2;
            double oImageCenterY = image.getHeight() / 2;
            // These shifts move the image center onto the canvas center. For the 200x100 example
            // on a 100x200 canvas they are (50-100, 100-50) = (-50, 50).
            double shiftXbyCenter = (newImageBox.getWidth() / 2) - oImageCenterX;
            double shiftYbyCenter = (newImageBox.getHeight() / 2) - oImageCenterY;


            // AffineTransform concatenation applies the later rotate first: a point is rotated
            // about the image center, then translated. The center (100,50) therefore ends at
            // (50,100), the middle of the canvas.
            rotateAndShiftTransform.translate(shiftXbyCenter, shiftYbyCenter);
            rotateAndShiftTransform.rotate(Math.toRadians(rotateAngleDegrees), oImageCenterX, oImageCenterY);
            g2d.drawImage(image, rotateAndShiftTransform, null);


            g2d.setColor(Color.GREEN);
            g2d.setStroke(st);
            // The border follows the canvas edges, so half of the ten-pixel stroke falls outside
            // the image.
            g2d.draw(new Rectangle2D.Double(0, 0, newImageBox.getWidth(), newImageBox.getHeight()));
        }



        public void drawPoint(double x, double y, int radiusPixels, Color color) {
            Point2D oPoint = new Point2D.Double(x, y);

            // Reusing rotateAndShiftTransform keeps markers aligned with the image pixels drawn in
            // the constructor.
            Point2D dPoint2D = rotateAndShiftTransform.transform(oPoint, null);
            g2d.setColor(color);
            g2d.fill(new Ellipse2D.Double(dPoint2D.getX()-radiusPixels, dPoint2D.getY()-radiusPixels, radiusPixels*2, radiusPixels*2));
        }

        public void drawToOutput (File file) throws IOException {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            ImageIO.write(outputImage, "png", out);
            out.close();
        }

    }
}
