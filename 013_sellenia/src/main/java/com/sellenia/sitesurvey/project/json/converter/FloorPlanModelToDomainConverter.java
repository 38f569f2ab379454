/*
 * Turns a FloorPlan model into a DefaultMap domain object and registers it in the DomainReference.
 * If a map with the same id is already registered, that map is updated; otherwise a new one is
 * made. The static tables map floor plan types both ways and are shared with
 * FloorPlanDomainToModelConverter. Tags are not applied during modelToDomain but held per floor id
 * in tagsByFloor, and postConversionOperations applies them once every object exists. This
 * instance therefore carries state between calls: modelToDomain runs for each plan first, then
 * postConversionOperations.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.geometry.Point;
import com.sellenia.ess.model.FloorPlan;
import com.sellenia.ess.model.GpsReferencePoint;
import com.sellenia.gps.GpsCoordinate;
import com.sellenia.gps.GpsPoint;
import com.sellenia.gps.Latitude;
import com.sellenia.gps.Longitude;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.angle.SexagesimalAngle;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.MapType;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;
import com.sellenia.survey.model.map.WcsRadioMappingData;
import com.sellenia.survey.model.map.scale.Scale;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FloorPlanModelToDomainConverter implements ModelToDomainConverter<FloorPlan> {

    /**
     * Both tables have the same five pairs, the second filled in the static block by inverting the
     * first. Each domain type appears once, so the inversion loses no entries.
     */
    public final static Map<FloorPlan.FloorPlanTypeEnum, MapType> floorPlanTypeModelToDomain = new HashMap<>();
    public final static Map<MapType, FloorPlan.FloorPlanTypeEnum> floorPlanTypeDomainToModel = new HashMap<>();
    static {
        floorPlanTypeModelToDomain.put(FloorPlan.FloorPlanTypeEnum.FSPL,    MapType.FSPL);
        floorPlanTypeModelToDomain.put(FloorPlan.FloorPlanTypeEnum.INDOOR,  MapType.INDOOR);
        floorPlanTypeModelToDomain.put(FloorPlan.FloorPlanTypeEnum.OUTDOOR, MapType.OUTDOOR);
        floorPlanTypeModelToDomain.put(FloorPlan.FloorPlanTypeEnum.MINE,    MapType.MINE);
        floorPlanTypeModelToDomain.put(FloorPlan.FloorPlanTypeEnum.CUSTOM,  MapType.CUSTOM);
        for (FloorPlan.FloorPlanTypeEnum model : floorPlanTypeModelToDomain.keySet()) {
            floorPlanTypeDomainToModel.put(floorPlanTypeModelToDomain.get(model), model);
        }
    }
    
    // K = Floor id
    // V = map of tag Key id / tag Values
    private final java.util.Map<UUID, java.util.Map<UUID, String>> tagsByFloor = new HashMap<>();
    
    @Override
    public void modelToDomain(FloorPlan model, DomainReference domainReference) throws InvalidProjectFormatException {
        // An already registered map is updated in place and renamed, so fields the model leaves
        // null keep their current values.
        DefaultMap domain = domainReference.getDomainObject(new ID(model.getId()), DefaultMap.class);
        if (domain == null) {
            domain = new DefaultMap(new ID(model.getId()), model.getName());
        } else {
            domain.setName(model.getName());
        }

        if (model.getWidth() != null) {
            // intValue truncates, so a width of 1023.9 becomes 1023.
            domain.setWidth(model.getWidth().intValue());
        }
        if (model.getHeight() != null) {
            domain.setHeight(model.getHeight().intValue());
        }
        
        // The viewport is set only when all four crop bounds are present.
        if (model.getCropMinX() != null && model.getCropMinY() != null && model.getCropMaxX() != null && model.getCropMaxY() != null) {
            domain.setViewport(model.getCropMinX(), model.getCropMinY(), model.getCropMaxX(), model.getCropMaxY());
        }
        // This is the inverse of the rotation in FloorPlanDomainToModelConverter, where LEFT maps
        // to -90, DOWN to -180 and RIGHT to -270. A null direction leaves the angle as it was.
        if (model.getRotateUpDirection() != null) {
            double angle = 0;
            switch (model.getRotateUpDirection()) {
                case LEFT:
                    angle = -90;
                    break;
                case DOWN:
                    angle = -180;
                    break;
                case RIGHT:
                    angle = -270;
                    break;
                case UP:
                    angle = 0;
                    break;
            }
            domain.setAngle(angle);
        }
        
        // The referenced image has to be in domainReference already; if not, the project is
        // rejected.
        Image image = domainReference.getDomainObject(new ID(model.getImageId()), Image.class);
        if (image == null) {
            throw new InvalidProjectFormatException("Floor Plan " + model.getId().toString() + " refers to nonexisting image " + model.getImageId().toString());
        }
        // The current image is replaced only when it is missing, has no resource or the
        // NullImageResource, or has a different id. A matching image object is kept.
        if (domain.getImage() == null || 
            domain.getImage().getImageResource() == null ||
            NullImageResource.getInstance().equals(domain.getImage().getImageResource()) ||
            !domain.getImage().getId().equals(image.getId())) {
            domain.setImage(image);
        }
        
        // The bitmap image is optional, but an id that is given must resolve to an image.
        if (model.getBitmapImageId() != null) {
            Image rasterImage = domainReference.getDomainObject(new ID(model.getBitmapImageId()), Image.class);
            if (rasterImage == null) {
                throw new InvalidProjectFormatException("Floor Plan " + model.getId().toString() + " refers to nonexisting rasterized image " + model.getBitmapImageId().toString());
            }
            domain.setRasterizedImage(rasterImage);
        }
        if (model.getMetersPerUnit() != null) {
            // This inverts the domain-to-model reciprocal: 0.05 meters per unit gives a scale of
            // 20.
            domain.setScale(new Scale(1.0 / model.getMetersPerUnit()));
        }
        
        // Note: null FloorPlan type defaults to FSPL
        FloorPlan.FloorPlanTypeEnum floorPlanType = model.getFloorPlanType();
        domain.setType(floorPlanType == null ? MapType.FSPL : floorPlanTypeModelToDomain.get(floorPlanType));
        Double plExp = model.getPathLossExponent();
        // The path loss exponent is applied only when the resolved type is CUSTOM and a value is
        // present.
        if (domain.getType() == MapType.CUSTOM && plExp != null) {
            domain.setPathLossExponent(plExp);
        }

        // The WCS data is read from the binary component named after its id. The stream is closed
        // by try-with-resources, and an I/O failure or missing record becomes
        // InvalidProjectFormatException.
        if (model.getCiscoWcsRadioMappingDataId() != null) {
            ID ciscoWcsRadioMappingDataId = new ID(model.getCiscoWcsRadioMappingDataId());
            try (InputStream is = domainReference.getBinaryComponentAsStream(ProjectComponent.getWcsRadioMappingDataComponent(ciscoWcsRadioMappingDataId))) {
                domain.setWcsMappingData(WcsRadioMappingData.createFromStream(ciscoWcsRadioMappingDataId, is));
            } catch (IOException | RecordNotFoundException ex) {
                throw new InvalidProjectFormatException("Floor Plan " + model.getId().toString() + " has invalid WCS mapping data.", ex);
            }
        }

        List<GpsReferencePoint> modelReferencePoints = model.getGpsReferencePoints();
        // A null list leaves the projection untouched, while an empty list sets a projection with
        // no points.
        if(modelReferencePoints != null) {
            List<ReferencePoint> domainReferencePoints = new ArrayList<>();
            for(GpsReferencePoint gpsRf : modelReferencePoints) {
                ReferencePoint referencePoint = convertGpsReferencePoint(gpsRf);
                domainReferencePoints.add(referencePoint);
            }

            domain.setProjection(new Projection(domainReferencePoints));
        }

        // Tags cannot be applied directly because the domain TagKeys might not be available.  Save and apply later.
        tagsByFloor.put(model.getId(), ConverterUtils.mapTagKeyUUIDsToValues(model.getTags()));

        // Base fields are copied just before the map is registered under its id and status.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);

        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, DefaultMap.class);
    }

    /**
     * Turns one model GPS reference point into a domain ReferencePoint. Degrees and minutes are
     * truncated to int, so 12.9 becomes 12, while seconds stay as doubles. Any hemisphere other
     * than NORTH becomes SOUTH, and any other than EAST becomes WEST.
     */
    public static ReferencePoint convertGpsReferencePoint(GpsReferencePoint gpsReferencePoint) {
        Latitude latitude = new Latitude(
                new SexagesimalAngle(
                        gpsReferencePoint.getLatitude().getDegrees().intValue(),
                        gpsReferencePoint.getLatitude().getMinutes().intValue(),
                        gpsReferencePoint.getLatitude().getSeconds()),
                gpsReferencePoint.getLatitude().getHemisphere() == com.sellenia.ess.model.Latitude.HemisphereEnum.NORTH ?
                GpsCoordinate.Quadrant.NORTH : GpsCoordinate.Quadrant.SOUTH);

        Longitude longitude = new Longitude(
                new SexagesimalAngle(
                        gpsReferencePoint.getLongitude().getDegrees().intValue(),
                        gpsReferencePoint.getLongitude().getMinutes().intValue(),
                        gpsReferencePoint.getLongitude().getSeconds()),
                gpsReferencePoint.getLongitude().getHemisphere() == com.sellenia.ess.model.Longitude.HemisphereEnum.EAST ?
                GpsCoordinate.Quadrant.EAST : GpsCoordinate.Quadrant.WEST);

        return new ReferencePoint(new Point<>(gpsReferencePoint.getLocation().getX(), gpsReferencePoint.getLocation().getY()), new GpsPoint(latitude, longitude));
    }
    
    /**
     * Applies the saved tags to each recorded floor, looking up every TagKey now that all objects
     * are registered. Floors no longer present are skipped. A found floor's existing tags are
     * cleared first, so its tags match the model exactly.
     */
    @Override
    public void postConversionOperations(DomainReference domainReference) throws InvalidProjectFormatException {
        tagsByFloor.forEach((floorID, floorTags) -> {
            com.sellenia.survey.model.map.Map floor = domainReference.getDomainObject(new ID(floorID), com.sellenia.survey.model.map.Map.class);
            if (floor != null) {
                floor.clearTags();
                floorTags.forEach((tagKeyID, value) -> {
                    TagKey tagKey = domainReference.getDomainObject(new ID(tagKeyID), TagKey.class);
                    floor.setTag(tagKey, value);
                });
            }
        });
        // Clearing the saved tags keeps a later conversion round from applying them again.
        tagsByFloor.clear();
    }
}
