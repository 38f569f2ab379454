package com.sellenia.ui.graphics;

/**
 * Maps model objects to graphics elements and asks its listeners to repaint when they change.
 */
public interface GraphicsMapper {

    void requestRepaint();

    void addGraphicsMapperListener(GraphicsMapperListener listener);

    void removeGraphicsMapperListener(GraphicsMapperListener listener);
}
