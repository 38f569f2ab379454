/*
 * Places a content node inside a dialog frame loaded from FXML, adding it to the frame
 * controller's vertical box and optionally setting the header text. The content comes either from
 * its own FXML, loaded with a controller factory, or from a ready node. The frame file is resolved
 * relative to this class.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;

import java.net.URL;

import javafx.scene.Node;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StructuredDialog<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(StructuredDialog.class);

    private static final String CONTEXT_DIALOG_FXML = "ContextDialog.fxml";
    public static final String CONTEXT_DIALOG_CENTERED_BUTTONS_FXML = "ContextDialogCenteredFooterButtons.fxml";

    private final FXViewAndController<ContextDialogController> parent;
    private final FXViewAndController<T> content;

    /**
     * Loads the content view first and then the default frame; both must be loaded before init
     * attaches the content.
     */
    public StructuredDialog(URL dialogUrl, Callback<Class<?>, Object> controllerFactory, String headerText) {
        content = UIUtil.loadView(dialogUrl, controllerFactory);
        parent = UIUtil.loadView(getClass().getResource(CONTEXT_DIALOG_FXML));
        init(content.getNode(), headerText);
    }

    public StructuredDialog(Node node, String headerText) {
        this(CONTEXT_DIALOG_FXML, node, headerText);
    }

    public StructuredDialog(String parentFxml, Node contentNode, String headerText) {
        parent = UIUtil.loadView(getClass().getResource(parentFxml));
        content = new FXViewAndController<>(contentNode);
        init(contentNode, headerText);
    }

    private void init(Node node, String headerText) {
        // A null or empty header leaves the frame's header label as loaded.
        if (!StringUtils.isEmpty(headerText)) {
            parent.getController().setHeaderLabelText(headerText);
        }
        parent.getController().getVerticalBox().getChildren().add(node);
    }

    public FXViewAndController<ContextDialogController> getParent() {
        return parent;
    }

    public FXViewAndController<T> getContent() {
        return content;
    }
}
