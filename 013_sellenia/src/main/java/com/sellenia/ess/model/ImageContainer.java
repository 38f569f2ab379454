package com.sellenia.ess.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Project file model (JSON component of an .esx project): ImageContainer.
 */
public class ImageContainer {
    private List<Image> images = new ArrayList<>();

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
