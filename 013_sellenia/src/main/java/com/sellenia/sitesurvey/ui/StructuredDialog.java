/*
 * Builds a dialog body by placing a content view inside a shared context dialog layout loaded from
 * ContextDialog.fxml. One constructor loads the content from an FXML resource with a controller
 * factory. The other wraps a node that already exists. Both load the shared layout, set an
 * optional header, and append the content to the layout's vertical box. A load failure is logged
 * and rethrown as a RuntimeException.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;

import java.io.IOException;
import java.net.URL;

import javafx.scene.Node;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class StructuredDialog<T> {

    private static final Logger LOGGER = Logger.getLogger(StructuredDialog.class);

    private static final String CONTEXT_DIALOG_FXML = "ContextDialog.fxml";

    /**
     * The shared context dialog layout and its controller, which hold the header label and the
     * vertical box that receives the content.
     */
    private final FXViewAndController<ContextDialogController> parent;

    private final FXViewAndController<T> content;

    /**
     * The content is loaded first, then the shared layout. If the content fails to load, the
     * layout is never loaded.
     */
    public StructuredDialog(URL resource, Callback<Class<?>, Object> controllerFactory, String headerText) {

        /* load the content */
        try {
            content = UIUtil.loadView(resource, controllerFactory);
        } catch (IOException ex) {
            LOGGER.error("Cannot load " + resource, ex);
            throw new RuntimeException(ex);
        }

        try {
            // getClass() returns the runtime class, so a subclass in another package looks for
            // ContextDialog.fxml relative to its own package.
            this.parent = UIUtil.loadView(getClass().getResource(
                    CONTEXT_DIALOG_FXML));
        } catch (IOException ex) {
            LOGGER.error("Cannot load " + CONTEXT_DIALOG_FXML, ex);
            throw new RuntimeException(ex);
        }

        init(content.getNode(), headerText);
    }

    public StructuredDialog(Node contentAsNode, String headerText) {
        /* load the parent */
        try {
            this.parent = UIUtil.loadView(getClass().getResource(CONTEXT_DIALOG_FXML));
        } catch (IOException ex) {
            LOGGER.error("Cannot load " + CONTEXT_DIALOG_FXML, ex);
            throw new RuntimeException(ex);
        }

        /* use the content */
        this.content = new FXViewAndController<T>(contentAsNode);

        init(contentAsNode, headerText);
    }

    /**
     * Expects the parent layout to be loaded already. Both constructors assign parent before they
     * call init.
     */
    private void init(Node contentAsNode, String headerText) {
        // isEmpty is true for both null and an empty string. In either case the header label is
        // left as the FXML defines it.
        if (!StringUtils.isEmpty(headerText)) {
            this.parent.getController().setHeaderLabelText(headerText);
        }

        /* insert child */
        this.parent.getController().getVerticalBox().getChildren().add(contentAsNode);
    }

    public FXViewAndController<ContextDialogController> getParent() {
        return this.parent;
    }

    public FXViewAndController<T> getContent() {
        return this.content;
    }

}
