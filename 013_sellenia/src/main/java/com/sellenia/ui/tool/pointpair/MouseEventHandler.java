/*
 * Receives the mouse events of point pair entry as map view points.
 */
package com.sellenia.ui.tool.pointpair;

public interface MouseEventHandler {

    void mousePressed(Point point);

    void mouseReleased(Point point);

    void mouseClicked(Point point);

    void mouseMoved(Point point);

    void mouseDragged(Point point);
}
