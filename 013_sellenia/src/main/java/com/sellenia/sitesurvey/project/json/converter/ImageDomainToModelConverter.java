/*
 * Converts a domain image into an image model and can register the image's bytes as a separate
 * data component. Two static tables translate between lowercase file suffixes and the model's
 * format enum, and the model-to-domain converter also uses them. Deleted images carry only base
 * fields. For other images the format, resolution and an optional lazily opened data resource are
 * filled in. The model is always stored in the model reference.
 */
package com.sellenia.sitesurvey.project.json.converter;

import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.project.json.DataResource;
import com.sellenia.sitesurvey.project.json.InvalidProjectFormatException;
import com.sellenia.sitesurvey.project.json.ModelReference;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ImageDomainToModelConverter implements DomainToModelConverter<Image> {
    /**
     * Keys are lowercase suffixes, and both "jpg" and "jpeg" map to JPEG.
     */
    public static final Map<String, com.sellenia.ess.model.Image.ImageFormatEnum> IMAGE_FORMAT_DOMAIN_TO_MODEL;
    public static final Map<com.sellenia.ess.model.Image.ImageFormatEnum, String> IMAGE_FORMAT_MODEL_TO_DOMAIN;

    static {
        Map<String, com.sellenia.ess.model.Image.ImageFormatEnum> imageFormatDomainToModel = new HashMap<>();
        imageFormatDomainToModel.put("png", com.sellenia.ess.model.Image.ImageFormatEnum.PNG);
        imageFormatDomainToModel.put("bmp", com.sellenia.ess.model.Image.ImageFormatEnum.BMP);
        imageFormatDomainToModel.put("gif", com.sellenia.ess.model.Image.ImageFormatEnum.GIF);
        imageFormatDomainToModel.put("jpg", com.sellenia.ess.model.Image.ImageFormatEnum.JPEG);
        imageFormatDomainToModel.put("jpeg", com.sellenia.ess.model.Image.ImageFormatEnum.JPEG);
        imageFormatDomainToModel.put("svg", com.sellenia.ess.model.Image.ImageFormatEnum.SVG);
        IMAGE_FORMAT_DOMAIN_TO_MODEL = Collections.unmodifiableMap(imageFormatDomainToModel);

        Map<com.sellenia.ess.model.Image.ImageFormatEnum, String> imageFormatModelToDomain = new HashMap<>();
        // Inverting the table folds the two JPEG suffixes into one entry. HashMap iteration order
        // decides whether JPEG maps back to "jpg" or "jpeg".
        imageFormatDomainToModel.forEach((d, m) -> imageFormatModelToDomain.put(m, d));
        IMAGE_FORMAT_MODEL_TO_DOMAIN = Collections.unmodifiableMap(imageFormatModelToDomain);
    }

    /**
     * The interface entry point always requests the data resource, and it takes the status from
     * the domain object rather than from the parameter.
     */
    @Override
    public void domainToModel(ID id, EntityStatus status, Image domain, ModelReference modelReference)
            throws InvalidProjectFormatException {
        domainToModel(id, domain, modelReference, true);
    }

    public void domainToModel(ID id, Image domain, ModelReference modelReference, boolean addDataResource) throws InvalidProjectFormatException {
        com.sellenia.ess.model.Image model = new com.sellenia.ess.model.Image();
        ConverterUtils.copyBaseFieldsDomainToModel(domain, model);

        // Deleted images skip the resource checks, so a deleted image with no resource still
        // converts.
        if (domain.getStatus() != EntityStatus.DELETED) {
            ImageResource imageResource = domain.getImageResource();
            // The shared null resource instance stands for "no image" and is rejected.
            if (NullImageResource.getInstance().equals(imageResource)) {
                throw new InvalidProjectFormatException("Cannot convert image with no image resource");
            }

            com.sellenia.ess.model.Image.ImageFormatEnum imageFormat =
                    IMAGE_FORMAT_DOMAIN_TO_MODEL.get(imageResource.getImageFormatSuffix().toLowerCase());
            if (imageFormat == null) {
                throw new InvalidProjectFormatException(
                        "Model does not support image format: " + imageResource.getImageFormatSuffix());
            }
            model.setImageFormat(imageFormat);
            model.setResolutionWidth((double) imageResource.getWidth());
            model.setResolutionHeight((double) imageResource.getHeight());

            // The component name comes from the domain id. The data resource holds on to
            // imageResource, and each call to getResouceAsStream opens a new stream only when it
            // is read. An IOException is wrapped with the image id.
            if (addDataResource) {
                String componentName = ProjectComponent.getImageDataComponent(domain.getId());
                modelReference.putDataResourceComponent(model.getId(), model.getStatus(), componentName, new DataResource() {

                    @Override
                    public InputStream getResouceAsStream() throws InvalidProjectFormatException {
                        try {
                            return imageResource.openInputStream();
                        } catch (IOException e) {
                            throw new InvalidProjectFormatException(
                                    "Failed to read image resource data for image " + model.getId().toString(), e);
                        }
                    }

                    @Override
                    public Optional<String> getName() {
                        return Optional.of(componentName);
                    }

                    @Override
                    public long getSize() {
                        return imageResource.getSize();
                    }
                });
            }
        }
        // Stored for every status, including deleted.
        modelReference.putModelObject(model, com.sellenia.ess.model.Image.class);
    }
}
