/*
 * Builds a FloorPlan model from a domain map and registers it, together with any data it needs, in
 * the ModelReference. Base fields, size, crop, rotation, scale, type, GPS reference points and
 * tags are copied across. For a map that is not deleted and has an SVG image, a bitmap version is
 * either taken from the map's existing rasterized image or drawn fresh from the SVG as a JPEG. The
 * ImageDomainToModelConverter handles that bitmap, and the map keeps the new image so later
 * conversions can reuse it. WCS mapping data goes in as an in-memory data resource.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.data.ByteData;
import com.sellenia.ess.model.Base;
import com.sellenia.ess.model.Coord;
import com.sellenia.ess.model.FloorPlan;
import com.sellenia.ess.model.GpsReferencePoint;
import com.sellenia.ess.model.Latitude;
import com.sellenia.ess.model.Longitude;
import com.sellenia.ess.model.Tag;
import com.sellenia.gps.GpsCoordinate;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.project.json.InMemoryDataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.image.DefaultBitmapImageResource;
import com.sellenia.survey.image.ImageMetadata;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class FloorPlanDomainToModelConverter implements DomainToModelConverter<com.sellenia.survey.model.map.Map> {

    private final int MAX_RASTERIZED_RESOLUTION = 5000;
    
    private final ImageDomainToModelConverter imageDomainToModelConverter;
    
    public FloorPlanDomainToModelConverter(ImageDomainToModelConverter imageDomainToModelConverter) {
        this.imageDomainToModelConverter = imageDomainToModelConverter;
    }
    
    @Override
    public void domainToModel(ID id, EntityStatus status, Map domain, ModelReference modelReference) throws InvalidProjectFormatException {
        FloorPlan model = new FloorPlan();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);

        model.setWidth((double) domain.getWidth());
        model.setHeight((double) domain.getHeight());
        model.setName(domain.getName());
        setCropRotateToModel(domain, model);
        
        Image image = domain.getImage();
        ImageResource imageResource = image.getImageResource();
        // A deleted map may lack a real image, but any other map with the NullImageResource is
        // rejected.
        if (domain.getStatus() != EntityStatus.DELETED && NullImageResource.getInstance().equals(imageResource)) {
            throw new InvalidProjectFormatException("Floor Plan " + domain.getId().toString() + " does not have a valid image");
        }
        model.setImageId(image.getId().toUuid());
        
        // The format is found through the image resource's file suffix, and only SVG images get
        // the bitmap handling below.
        if (domain.getStatus() != EntityStatus.DELETED &&
            ImageDomainToModelConverter.IMAGE_FORMAT_DOMAIN_TO_MODEL.get(image.getImageResource().getImageFormatSuffix()) == com.sellenia.ess.model.Image.ImageFormatEnum.SVG) {
            // The existing raster is reused only when the map has one and modelReference already
            // holds its image data component under its id and model status. Otherwise a new raster
            // is drawn from the SVG.
            if (domain.getRasterizedImage().isPresent() &&
                modelReference.hasDataResouceComponent(
                        domain.getRasterizedImage().get().getId().toUuid(), 
                        ConverterUtils.statusDomainToModel(domain.getRasterizedImage().get().getStatus()),
                        ProjectComponent.getImageDataComponent(domain.getRasterizedImage().get().getId()))) {
                imageDomainToModelConverter.domainToModel(
                    domain.getRasterizedImage().get().getId(),
                    domain.getRasterizedImage().get(),
                    modelReference,
                    false
                );
                model.setBitmapImageId(domain.getRasterizedImage().get().getId().toUuid());
            } else {
                // The cast assumes that an image whose suffix maps to SVG carries an
                // SvgImageResource.
                addRasterizedImageForSvg((SvgImageResource)image.getImageResource(), domain, model, modelReference);
            }
        }
        
        if (domain.getScale().isDefined()) {
            // The model stores meters per unit, the reciprocal of the scale: 20 pixels per meter
            // gives 0.05. When the scale is undefined, no value is set.
            model.setMetersPerUnit(1.0 / domain.getScale().toPixelsPerMeter());
        }
        // Uses the reverse table built in FloorPlanModelToDomainConverter, so both directions
        // share one type mapping.
        model.setFloorPlanType(FloorPlanModelToDomainConverter.floorPlanTypeDomainToModel.get(domain.getType()));
        // The path loss exponent is written only for CUSTOM maps whose attenuation factor is not
        // null.
        if (domain.getType() == MapType.CUSTOM && !domain.getAttenuationFactor().isNull()) {
            model.setPathLossExponent(domain.getPathLossExponent());
        }

        // The component name is used both as the data resource name and as the resource's own
        // name, and the resource is always marked CREATED.
        if (domain.getStatus() != EntityStatus.DELETED && !domain.getWcsMappingData().isEmpty()) {
            String componentName = ProjectComponent.getWcsRadioMappingDataComponent(domain.getWcsMappingData().getId());
            modelReference.putDataResourceComponent(
                domain.getWcsMappingData().getId().toUuid(),
                Base.StatusEnum.CREATED,
                componentName,
                new InMemoryDataResource(domain.getWcsMappingData().getData(), Optional.of(componentName))
            );
            model.setCiscoWcsRadioMappingDataId(domain.getWcsMappingData().getId().toUuid());
        }

        // The list is always set, and it stays empty when there is no projection.
        List<GpsReferencePoint> gpsReferencePoints = new ArrayList<>();
        Projection projection = domain.getProjection();
        if(projection != null) {
            // NullReferencePoint entries are dropped, so only real points reach the model.
            List<ReferencePoint> refPoints = projection.getReferencePoints()
                                                       .stream()
                                                       .filter(refPoint -> !(refPoint instanceof NullReferencePoint))
                                                       .collect(Collectors.toList());

            for(ReferencePoint rp : refPoints) {
                GpsReferencePoint gpsRp = new GpsReferencePoint();

                Coord coord = new Coord();
                coord.setX(rp.getMapPoint().getX());
                coord.setY(rp.getMapPoint().getY());
                gpsRp.setLocation(coord);

                // Degree and minute parts are widened to double, and seconds pass through
                // unchanged. Any quadrant other than NORTH becomes SOUTH.
                SexagesimalAngle latitudeAngle = rp.getGpsPoint().getLatitude().getSexagesimalAngle();
                Latitude latitude = new Latitude();
                latitude.setDegrees((double) latitudeAngle.getDegreesComponent());
                latitude.setMinutes((double) latitudeAngle.getMinutesComponent());
                latitude.setSeconds(latitudeAngle.getSecondsComponent());
                latitude.setHemisphere(rp.getGpsPoint().getLatitude().getQuadrant() == GpsCoordinate.Quadrant.NORTH ?
                                       Latitude.HemisphereEnum.NORTH : Latitude.HemisphereEnum.SOUTH);
               gpsRp.setLatitude(latitude);

               SexagesimalAngle longitudeAngle = rp.getGpsPoint().getLongitude().getSexagesimalAngle();
               Longitude longitude = new Longitude();
               longitude.setDegrees((double) longitudeAngle.getDegreesComponent());
               longitude.setMinutes((double) longitudeAngle.getMinutesComponent());
               longitude.setSeconds(longitudeAngle.getSecondsComponent());
               // Any longitude quadrant other than WEST becomes EAST.
               longitude.setHemisphere(rp.getGpsPoint().getLongitude().getQuadrant() == GpsCoordinate.Quadrant.WEST ?
                                       Longitude.HemisphereEnum.WEST : Longitude.HemisphereEnum.EAST);
               gpsRp.setLongitude(longitude);

               gpsReferencePoints.add(gpsRp);
            }
        }

        model.setGpsReferencePoints(gpsReferencePoints);

        List<EntityTag<Map>> domainTags = domain.getTags();
        // Tags are keyed by tag key UUID, so two tags with the same key leave only the later
        // value.
        java.util.Map<UUID, String> tagKeyUUIDsToTagValues = new HashMap<>();
        for (EntityTag<Map> domainTag : domainTags) {
            tagKeyUUIDsToTagValues.put(domainTag.getKey().getId().toUuid(), domainTag.getValue());
        }
        List<Tag> modelTags = ConverterUtils.listTagsForModel(tagKeyUUIDsToTagValues);
        model.setTags(modelTags);

        // The model is registered only after every field is filled.
        modelReference.putModelObject(model, FloorPlan.class);
    }

    /**
     * Copies the crop bounds and turns the map angle into one of four up directions. The angle is
     * cast to int, which truncates toward zero: -90.7 becomes -90 and maps to LEFT. Only -90, -180
     * and -270 are matched, and any other value, such as 90 or -45, gives UP.
     */
    private void setCropRotateToModel(Map domain, FloorPlan model) {
        model.setCropMinX(domain.getCropMinX());
        model.setCropMinY(domain.getCropMinY());
        model.setCropMaxX(domain.getCropMaxX());
        model.setCropMaxY(domain.getCropMaxY());
        
        FloorPlan.RotateUpDirectionEnum rotate = FloorPlan.RotateUpDirectionEnum.UP;
        switch((int)domain.getAngle()) {
        case -270:
            rotate = FloorPlan.RotateUpDirectionEnum.RIGHT;
            break;
        case -180:
            rotate = FloorPlan.RotateUpDirectionEnum.DOWN;
            break;
        case -90:
            rotate = FloorPlan.RotateUpDirectionEnum.LEFT;
            break;
        default:
            rotate = FloorPlan.RotateUpDirectionEnum.UP;
        }
        model.setRotateUpDirection(rotate);
    }
    
    /**
     * Draws the SVG into an opaque bitmap whose longer side is MAX_RASTERIZED_RESOLUTION pixels
     * and encodes it as JPEG. The result is registered as an image model and set as both the
     * model's bitmap image and the map's rasterized image.
     */
    private void addRasterizedImageForSvg(
            SvgImageResource imageResource, 
            Map domain, 
            FloorPlan model,
            ModelReference modelReference) throws InvalidProjectFormatException {
        int svgWidth = imageResource.getWidth(); 
        int svgHeight = imageResource.getHeight();
        
        int rasterWidth;
        int rasterHeight;
        // The longer side is set to 5000 and the other is scaled by integer division. A 2000x1000
        // SVG gives 5000x2500, and a square one takes the else branch and gives 5000x5000. A zero
        // height in the else branch throws ArithmeticException.
        if (svgWidth > svgHeight) {
            rasterWidth = MAX_RASTERIZED_RESOLUTION;
            rasterHeight = MAX_RASTERIZED_RESOLUTION * svgHeight / svgWidth;
        } else {
            rasterHeight = MAX_RASTERIZED_RESOLUTION;
            rasterWidth = MAX_RASTERIZED_RESOLUTION * svgWidth / svgHeight;
        }
        
        // The raster type has no alpha channel, which suits JPEG, so the background must be
        // painted before drawing.
        BufferedImage rasterImage = new BufferedImage(rasterWidth, rasterHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g2d = rasterImage.createGraphics();
        
        //draw map
        g2d.scale((double)rasterWidth / svgWidth, (double)rasterHeight / svgHeight);
        // White is set before the fill so that areas the SVG leaves transparent come out white
        // rather than black.
        g2d.setColor(Color.WHITE);
        // The fill is drawn in the scaled SVG space, so the SVG size covers the whole raster.
        g2d.fillRect(0, 0, svgWidth, svgHeight);
        // Antialiasing is switched on before rendering so that it applies to the SVG strokes.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        imageResource.renderTo(g2d);
               
        // The value is only the initial capacity, and the stream grows if the JPEG is larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1232896);
        try {
            ImageIO.write(rasterImage, "jpg", baos);
            // The JPEG bytes become a new domain Image with matching metadata. Its id and status
            // drive the image conversion and become the bitmap image id.
            Image image = new Image();
            image.setImageResource(new DefaultBitmapImageResource(
                    new ImageMetadata(rasterImage.getWidth(), rasterImage.getHeight(), "jpg"),
                    ByteData.create(baos.toByteArray())));
            imageDomainToModelConverter.domainToModel(image.getId(), image.getStatus(), image, modelReference);
            model.setBitmapImageId(image.getId().toUuid());
            // Storing the raster on the map lets the next conversion take the reuse branch instead
            // of drawing again.
            domain.setRasterizedImage(image);
        } catch (IOException e) {
            Logger.getLogger(FloorPlanDomainToModelConverter.class).warn("Failed to create rasterized image for map " 
                + model.getId().toString() + " SVG image", e);
        }
    }
}
