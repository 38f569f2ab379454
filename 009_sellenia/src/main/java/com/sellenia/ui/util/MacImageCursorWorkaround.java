/*
 * Sets cursors on JavaFX nodes. On macOS only, it repeatedly replaces image cursors with fresh
 * copies built from the same image and hotspot. setCursor adds each node that gets an ImageCursor
 * to a shared static set, and a timer started in the static initializer rebuilds the cursor of
 * every node in that set each second. On other systems setCursor just sets the cursor and no timer
 * is created.
 */
package com.sellenia.ui.util;

import com.sellenia.commons.os.OS;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.ImageCursor;
import javafx.scene.Node;

public class MacImageCursorWorkaround {

    // On macOS, image cursors of the registered nodes are recreated periodically.

    static Set<Node> nodes = new HashSet<>();

    private static final boolean IS_MAC = OS.isMacOS();

    private static final int DELAY = 1000;
    private static final int PERIOD = 1000;

    static {
        if (IS_MAC) {
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    Platform.runLater(()-> {
                        for (Node n: nodes) {
                            Cursor cursor = n.getCursor();
                            // Nodes whose cursor has since been changed to a non-image cursor by
                            // other code are skipped but stay in the set.
                            if (cursor instanceof ImageCursor) {
                                ImageCursor imageCursor = (ImageCursor) cursor;
                                n.setCursor(new ImageCursor(imageCursor.getImage(), imageCursor.getHotspotX(), imageCursor.getHotspotY()));
                            }
                        }
                    });
                }
            };
            timer.scheduleAtFixedRate(timerTask, DELAY, PERIOD);
        }
    }

    /**
     * A node stays in the set until this method is called for it with a cursor that is not an
     * ImageCursor. On macOS a copy of the given image cursor is set, not the instance itself.
     */
    public static void setCursor(Node node, Cursor cursor) {
        if (IS_MAC) {
            if (cursor instanceof ImageCursor) {
                nodes.add(node);
                ImageCursor imageCursor = (ImageCursor) cursor;
                node.setCursor(new ImageCursor(imageCursor.getImage(), imageCursor.getHotspotX(), imageCursor.getHotspotY()));
            } else {
                nodes.remove(node);
                node.setCursor(cursor);
            }
        } else {
            node.setCursor(cursor);
        }
    }
}
