/*
 * Container of titled Node views, selectable by title, exposed as one Node for a scene.
 */
package com.sellenia.ui;

import javafx.scene.Node;
import javafx.scene.image.Image;

public interface MultiView
{
    public void selectByTitle(String title);

    public void add(String title, Node node);

    public void add(String title, Node node, Image image);

    public Node getComponent();
}
