/*
 * Converts a project's domain information into its JSON model objects: a Project, optionally its
 * ProjectConfiguration, and optionally a PNG thumbnail made from a chosen map. domainToModel
 * copies notes, ancestors, version and location, then registers the results with the
 * ModelReference, putting the configuration in before the project. The two constructor settings
 * decide whether a thumbnail and a configuration object are produced. createThumbnail reads the
 * map's rasterized image or its own image and scales it so its longer side is 192 pixels. On a
 * read failure it returns null, so the project is still converted without a thumbnail.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.ess.model.DisplayOption;
import com.sellenia.ess.model.Project;
import com.sellenia.ess.model.ProjectConfiguration;
import com.sellenia.ess.model.Thumbnail;
import com.sellenia.sitesurvey.model.ProjectInformation;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.sitesurvey.project.properties.VisualizationProperties;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ProjectDomainToModelConverter implements DomainToModelConverter<ProjectInformation> {

    /**
     * Size in pixels of the thumbnail's longer side; the other side is scaled to keep the map's
     * aspect ratio.
     */
    private static final double THUMBNAIL_SIZE = 192.0;

    /**
     * When empty, no thumbnail is created at all.
     */
    private final Optional<Map> thumbnailMap;
    /**
     * When false, the project still carries the configuration ID but the configuration object
     * itself is not put into the ModelReference.
     */
    private final boolean includeProjectConfiguration;

    public ProjectDomainToModelConverter(Optional<Map> thumbnailMap, boolean includeProjectConfiguration) {
        this.thumbnailMap = thumbnailMap;
        this.includeProjectConfiguration = includeProjectConfiguration;
    }

    @Override
    public void domainToModel(ID id, EntityStatus status, ProjectInformation domain, ModelReference modelReference) throws InvalidProjectFormatException {
        com.sellenia.ess.model.Project model = new com.sellenia.ess.model.Project();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);
        model.setHistory(ConverterUtils.copyObjectHistoryDomainToModel(domain.getHistory()));
        // The schema version written is fixed and does not depend on the domain data.
        model.setSchemaVersion("1.4.0");
        model.setName(domain.getFileName());
        model.setTitle(domain.getProjectNotes().getName());
        model.setCustomer(domain.getProjectNotes().getCustomer());
        model.setLocation(domain.getProjectNotes().getLocation());
        model.setResponsiblePerson(domain.getProjectNotes().getResponsiblePerson());
        List<UUID> noteIds = new ArrayList<>();
        // A null notes list, or one for which containsNotes is false, skips the loop, so the model
        // gets an empty list rather than null.
        if (domain.getProjectNotes().getNotes() != null && domain.getProjectNotes().containsNotes()) {
        	for (com.sellenia.sitesurvey.model.note.Note domainNote : domain.getProjectNotes().getNotes()) {
	        noteIds.add(domainNote.getId().toUuid());
	    }
        }
        model.setNoteIds(noteIds);
        model.setProjectAncestors(domain.getProjectAncestors().stream()
                .map(i -> i.toUuid())
                .collect(Collectors.toList()));
        // Only true is written; for other projects the flag keeps the model's default value.
        if (domain.isSampleProject()) {
            model.setSampleProject(true);
        }
        model.setProjectVersion(domain.getProjectVersion());

        // Geolocation is optional; without it the model's geolocation stays unset.
        if (domain.getGeolocation() != null) {
            com.sellenia.ess.model.Geolocation geolocation = new com.sellenia.ess.model.Geolocation();
            geolocation.setLatitude(domain.getGeolocation().getLatitude());
            geolocation.setLongitude(domain.getGeolocation().getLongitude());

            model.setGeolocation(geolocation);
        }

        if (thumbnailMap.isPresent()) {
            // createThumbnail returns null when the image can't be read, so a present map does not
            // guarantee a thumbnail.
            model.setThumbnail(createThumbnail());
        }

        // The domain must have a project configuration here; its ID is written even when the
        // configuration object is left out.
        model.setProjectConfigurationId(domain.getProjectConfiguration().getId().toUuid());
        if (includeProjectConfiguration) {
            modelReference.putModelObject(convertProjectConfiguration(domain), ProjectConfiguration.class);
        }
        
        modelReference.putModelObject(model, Project.class);
    }

    private ProjectConfiguration convertProjectConfiguration(ProjectInformation domain) throws InvalidProjectFormatException {
        com.sellenia.ess.model.ProjectConfiguration projectConfiguration = new ProjectConfiguration();
        ConverterUtils.copyBaseFieldsDomainToModel(domain.getProjectConfiguration(), projectConfiguration);
        projectConfiguration.setId(domain.getProjectConfiguration().getId().toUuid());
        // The grouping logics are copied into a new list so the model does not share the domain's
        // collection.
        projectConfiguration.setEnabledGroupingLogics(new ArrayList<>(domain.getProjectConfiguration().getEnabledGroupingLogics()));

        VisualizationProperties visualizationProperties = domain.getProjectConfiguration().getVisualizationProperties();
        List<DisplayOption> displayOptions = new ArrayList<>();
        if (visualizationProperties != null) {
            // Each visualization property becomes one key/value DisplayOption, in keySet iteration
            // order; a null properties object gives an empty list.
            for (Object key : visualizationProperties.keySet()) {
                DisplayOption displayOption = new DisplayOption();
                displayOption.setKey(key.toString());
                displayOption.setValue(visualizationProperties.getProperty(key.toString()));
                displayOptions.add(displayOption);
            }
        }
        projectConfiguration.setDisplayOptions(displayOptions);
        return projectConfiguration;
    }

    private Thumbnail createThumbnail() {
        Thumbnail thumbnail = new Thumbnail();
        thumbnail.setDataFloorPlanId(thumbnailMap.get().getId().toUuid());
        thumbnail.setMimeType("image/png");
        
        ImageResource thumbnailMapImage;
        // The rasterized image is used when the map has one; otherwise the map's own image
        // resource is read.
        if (thumbnailMap.get().getRasterizedImage().isPresent()) {
            thumbnailMapImage = thumbnailMap.get().getRasterizedImage().get().getImageResource();
        } else {
            thumbnailMapImage = thumbnailMap.get().getImageResource();
        }
        
        try (InputStream is = thumbnailMapImage.openInputStream()) {
            BufferedImage bi = ImageIO.read(is);
            // ImageIO.read returns null when no installed reader recognises the data; turning that
            // into an IOException sends it to the same warning path as read errors.
            if (bi == null) {
                throw new IOException("No image reader supports the map image format");
            }
            
            // The longer side becomes 192 and the shorter is floored: an 800x400 image has aspect
            // 2.0 and gives 192x96, and a 300x600 image has aspect 0.5 and gives 96x192.
            double aspect = ((double)bi.getWidth()) / ((double)bi.getHeight());
            int thumbnailWidth, thumbnailHeight;
            if (aspect >= 1.0) {
                thumbnailWidth = (int)THUMBNAIL_SIZE;
                thumbnailHeight = (int)Math.floor(THUMBNAIL_SIZE / aspect);
            } else {
                thumbnailWidth = (int)Math.floor(THUMBNAIL_SIZE * aspect);
                thumbnailHeight = (int)THUMBNAIL_SIZE;
            }
            
            // This image type has no alpha, and drawImage is given a white background, so
            // transparent parts of the map come out white.
            BufferedImage thumbnailImage = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2 = thumbnailImage.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // The graphics context is disposed in finally so it is released even when drawing
            // throws.
            try {
                g2.drawImage(bi, 0, 0, thumbnailWidth, thumbnailHeight, Color.WHITE, null);
            } finally {
                g2.dispose();
            }
            
            // 10 KB is only the starting capacity; the stream grows as the PNG is written.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024*10);
            ImageIO.write(thumbnailImage, "png", baos);
            thumbnail.setData(baos.toByteArray());
            return thumbnail;
        } catch (IOException e) {
           // Failures are logged as a warning and not rethrown, so converting the project goes on
           // without a thumbnail.
           Logger.getLogger(ProjectDomainToModelConverter.class).warn("Error when creating thumbnail. No thumbnail will be addded: " + e.toString());
        }
        return null;
    }
}
