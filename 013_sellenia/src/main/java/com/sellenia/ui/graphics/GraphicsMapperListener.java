/*
 * Notified when a graphics mapper asks for a repaint.
 */
package com.sellenia.ui.graphics;

public interface GraphicsMapperListener {

    void repaintRequested();
}
