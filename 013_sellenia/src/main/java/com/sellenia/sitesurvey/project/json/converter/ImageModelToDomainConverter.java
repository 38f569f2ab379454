/*
 * Rebuilds a domain image from an image model and its binary data component, skipping ids that
 * already belong to a floor type. When the model lacks its width, height or format, the image
 * manager re-reads the stream to find them. Otherwise the stored metadata builds an SVG or bitmap
 * resource directly from the bytes. Lookup and I/O failures, and load failures, become
 * InvalidProjectFormatException before the image is registered.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.commons.data.ByteData;
import com.sellenia.ess.model.Image;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.project.json.DomainReference;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.DefaultBitmapImageResource;
import com.sellenia.survey.image.DefaultSvgImageResource;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageMetadata;
import com.sellenia.survey.model.entity.ID;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;

public class ImageModelToDomainConverter implements ModelToDomainConverter<Image> {
    private final ImageManager imageManager;

    public ImageModelToDomainConverter(ImageManager imageManager) {
        this.imageManager = imageManager;
    }

    @Override
    public void modelToDomain(Image model, DomainReference domainReference) throws InvalidProjectFormatException {
        // An id already registered as a FloorType is not converted into an image at all.
        if (domainReference.getDomainObject(new ID(model.getId()), FloorType.class) != null) {
            return;
        }

        com.sellenia.sitesurvey.model.image.Image domain =
                new com.sellenia.sitesurvey.model.image.Image(new ID(model.getId()));

        String imageComponentName = ProjectComponent.getImageDataComponent(domain.getId());

        // Try-with-resources closes the component stream on every path, including the exception
        // paths.
        try (InputStream is = domainReference.getBinaryComponentAsStream(imageComponentName)) {
            // If any one of the three properties is null, the slow path runs, even when the other
            // two are present.
            if (model.getResolutionWidth() == null || model.getResolutionHeight() == null || model.getImageFormat() == null) {
                // Use slow path of re-reading image to determine all its properties
                domain.setImageResource(imageManager.newImageFromStream(is));
            } else {
                String domainFormat = ImageDomainToModelConverter.IMAGE_FORMAT_MODEL_TO_DOMAIN.get(model.getImageFormat());
                if (domainFormat == null) {
                    throw new InvalidProjectFormatException("Unsupported format for image " + model.getId().toString()
                            + ": " + model.getImageFormat());
                }

                // The resolutions are doubles and are truncated to int, so 640.9 becomes 640.
                ImageMetadata imageMetadata = new ImageMetadata(model.getResolutionWidth().intValue(),
                        model.getResolutionHeight().intValue(), domainFormat);

                // Only "svg" gets the vector resource, sized from the metadata. Every other
                // supported format is treated as a bitmap.
                if ("svg".equals(domainFormat)) {
                    domain.setImageResource(new DefaultSvgImageResource(
                            new Dimension(imageMetadata.getWidth(), imageMetadata.getHeight()),
                            ByteData.read(is)));
                } else {
                    // Metadata is known, so the image is not re-read
                    domain.setImageResource(new DefaultBitmapImageResource(imageMetadata, ByteData.read(is)));
                }
            }
        } catch (IOException | RecordNotFoundException e) {
            // A missing component and a read error are both reported as "failed to find".
            throw new InvalidProjectFormatException("Failed to find image resource: " + imageComponentName, e);
        } catch (ImageManagerException | ImageLoaderException e) {
            throw new InvalidProjectFormatException("Error when loading image resource: " + imageComponentName, e);
        }

        // Base fields and registration happen only after the resource loads successfully.
        ConverterUtils.copyBaseFieldsModelToDomain(model, domain);
        domainReference.putDomainObject(domain.getId(), domain.getStatus(), domain, com.sellenia.sitesurvey.model.image.Image.class);
    }
}
