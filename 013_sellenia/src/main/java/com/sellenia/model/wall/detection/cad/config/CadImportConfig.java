package com.sellenia.model.wall.detection.cad.config;

import com.sellenia.geometry2d.Rectangle2D;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The choices of one CAD import: the CAD file, the scale (pixels per meter, or detected
 * automatically), the wall type identifier of each imported layer and the part of the drawing
 * imported. Read from a scripted import's XML (CadImportConfigReader) or recorded by an import.
 */
public class CadImportConfig {

    private String cadFileName;
    private double scalePixelsPerMeter;
    private boolean autoScale;
    private final Map<String, String> layerMap = new LinkedHashMap<>();
    private Rectangle2D importViewPort;

    public CadImportConfig() {
    }

    public CadImportConfig(String cadFileName, double scalePixelsPerMeter, boolean autoScale) {
        this.cadFileName = cadFileName;
        setScale(scalePixelsPerMeter, autoScale);
    }

    public void setCadFileName(String cadFileName) {
        this.cadFileName = cadFileName;
    }

    public String getDwgFileName() {
        return cadFileName;
    }

    public void setScale(double scalePixelsPerMeter, boolean autoScale) {
        this.scalePixelsPerMeter = scalePixelsPerMeter;
        this.autoScale = autoScale;
    }

    public double getScalePixelsPerMeter() {
        return scalePixelsPerMeter;
    }

    public boolean isAutoScale() {
        return autoScale;
    }

    /**
     * Adding a layer again replaces its wall type.
     */
    public void addLayer(String layerName, String wallType) {
        layerMap.put(layerName, wallType);
    }

    /**
     * Layer name to wall type identifier, in the order the layers were added.
     */
    public Map<String, String> getLayerMap() {
        return layerMap;
    }

    public void setImportViewPort(Rectangle2D importViewPort) {
        this.importViewPort = importViewPort;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CadImportConfig file:").append(cadFileName)
                .append(" scale:").append(scalePixelsPerMeter).append(" ppm auto:").append(autoScale);
        if (importViewPort != null) {
            sb.append(" viewPort:").append(importViewPort);
        }
        layerMap.forEach((layer, wallType) -> sb.append(System.lineSeparator())
                .append("  layer:").append(layer).append(" wallType:").append(wallType));
        return sb.toString();
    }
}
