package com.sellenia.sitesurvey.model.image;

import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.model.entity.BaseEntity;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.context.ContextAwareBaseEntity;
import com.sellenia.survey.model.entity.undo.support.UndoableProperty;

/**
 * Entity holding one ImageResource in an undoable property.
 */
public class Image extends ContextAwareBaseEntity<Image> {
    
    public static final String IMAGE_RESOURCE_PROPERTY = "image_resource";
    
    /**
     * Starts at the NullImageResource singleton, so a new Image returns a resource object rather
     * than null before any setter runs.
     */
    private final UndoableProperty<Image, ImageResource> imageResource = new UndoableProperty<Image, ImageResource>(this, NullImageResource.getInstance());
    
    public Image() {
        this(new ID());
    }
    
    public Image(ID imageId) {
        super(imageId);
    }

    /**
     * Create an Image object and wrap the provided ImageResource into it.
     * @param imageID ID for this Image.
     * @param imageResource ImageResource to be used.
     */
    public Image(ID imageID, ImageResource imageResource) {
        super(imageID);
        // Field initializers run after super(), so the property already exists when this setter is
        // called.
        setImageResource(imageResource);
    }

    public Image(ImageResource imageResource) {
        // Delegates to the no-argument constructor, so the Image gets a freshly generated ID.
        this();
        setImageResource(imageResource);
    }
    
    public void setImageResource(ImageResource imageResource){
        this.imageResource.setValue(imageResource);
    }
    
    public ImageResource getImageResource(){
        return this.imageResource.getValue();
    }

    public BaseEntity copy() {
        // The copy gets a new ID, not this image's ID, and holds the same ImageResource instance.
        Image copy = new Image();
        
        //Copies share the same ImageResource instead of creating a new one
        copy.setImageResource(this.getImageResource());
        return copy;
    }

    @Override
    public String toString() {
        return "Image [getId()=" + getId() + ", getStatus()=" + getStatus() + "]";
    }

}
