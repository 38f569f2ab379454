package com.sellenia.sitesurvey;

import javafx.scene.Node;

/**
 * A view loaded from FXML together with its controller. A view made in code has no controller.
 */
public class FXViewAndController<T> {

    private final Node node;
    private final T controller;

    public FXViewAndController(Node node, T controller) {
        this.node = node;
        this.controller = controller;
    }

    public FXViewAndController(Node node) {
        this(node, null);
    }

    public Node getNode() {
        return node;
    }

    public T getController() {
        return controller;
    }
}
