/*
 * Contract for a view that holds titled content nodes, optionally with an image, selects them by
 * title and exposes itself as one StackPane.
 */
package com.sellenia.ui;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;

public interface MultiView {

    void add(String title, Node content);

    void add(String title, Node content, Image image);

    StackPane getView();

    void selectByTitle(String title);

}
