/*
 * Describes an image by its format and its resolution width and height, both Doubles with no range
 * check. The nested enum lists five formats and maps between their codes and constants.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Image.
 */
public class Image extends Base {
    /**
     * Null until set, so code reading the format must handle null as well as the five listed
     * constants.
     */
    private ImageFormatEnum imageFormat;
    /**
     * The two resolution values are independent fields; no aspect ratio is kept or derived.
     */
    private Double resolutionWidth;
    private Double resolutionHeight;

    public ImageFormatEnum getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(ImageFormatEnum imageFormat) {
        this.imageFormat = imageFormat;
    }

    public Double getResolutionWidth() {
        return resolutionWidth;
    }

    public void setResolutionWidth(Double resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public Double getResolutionHeight() {
        return resolutionHeight;
    }

    public void setResolutionHeight(Double resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public static enum ImageFormatEnum {
        BMP("BMP"),
        GIF("GIF"),
        JPEG("JPEG"),
        PNG("PNG"),
        SVG("SVG");

        private final String value;

        ImageFormatEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static ImageFormatEnum fromValue(String value) {
            // Exact, case-sensitive match: "PNG" returns PNG, while "png" or "JPG" returns null.
            for (ImageFormatEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
