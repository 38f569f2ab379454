package com.sellenia.survey.image;

import java.awt.Graphics2D;

import org.apache.batik.gvt.GraphicsNode;

/**
 * Image resource for svg images.
 */
public interface SvgImageResource extends ImageResource {

    /**
     *  Renders the current image on the given graphics object.
     */
    public void renderTo(Graphics2D g2D);

    public GraphicsNode getGvtRoot();

}
