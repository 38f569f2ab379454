/*
 * Asks the user whether to save or open a project in the cloud or locally, using a footerless
 * context dialog with two large icon buttons. The static show method builds the layout first and
 * then creates the view, whose private constructor wraps that layout in the dialog. It then adds
 * the cloud button above the local button and wires each one to hide the dialog before calling its
 * handler. The isSave flag picks the dialog title and both button texts from the localized
 * messages.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class LocalOrCloudPromptView {
    // Prompts
    private static final String SAVE_TITLE = Messages.getString("LocalOrCloudPrompt.SaveTitle");
    private static final String CLOUD_SAVE_TEXT = Messages.getString("LocalOrCloudPrompt.SaveCloud");
    private static final String LOCAL_SAVE_TEXT = Messages.getString("LocalOrCloudPrompt.SaveLocal");
    private static final String OPEN_TITLE = Messages.getString("LocalOrCloudPrompt.OpenTitle");
    private static final String CLOUD_OPEN_TEXT = Messages.getString("LocalOrCloudPrompt.OpenCloud");
    private static final String LOCAL_OPEN_TEXT = Messages.getString("LocalOrCloudPrompt.OpenLocal");

    /**
     * Insets are top, right, bottom, left, so the button column gets 23 above it and 33 on the
     * other three sides.
     */
    private static final Insets PROMPT_MARGINS = new Insets(23, 33, 33, 33);
    /**
     * The 20 of right padding on the icon's box keeps the icon apart from the button text.
     */
    private static final Insets BUTTON_IMAGE_TEXT_SPACING = new Insets(0, 20, 0, 0);
    /**
     * The button content is indented 40 from the left edge, with 5 above and below it.
     */
    private static final Insets BUTTON_IMAGE_TEXT_MARGINS = new Insets(5, 0, 5, 40);
    private static final double BUTTON_WIDTH = 450;

    /**
     * Each view gets its own ImageView instances, because a JavaFX node can sit in only one parent
     * at a time.
     */
    private final ImageView cloudIcon = ThemeIcon.SAVE_POPUP_CLOUD.getImageView(76);
    private final ImageView saveIcon = ThemeIcon.SAVE_POPUP_LOCAL.getImageView(76);
    private final ContextDialog<ContextDialogController> contextDialog;

    private LocalOrCloudPromptView(WindowContext parent, Node mainContent, String title) {
        ContextDialogBuilder builder = new ContextDialogBuilder(parent);
        builder.setNoFooter();
        builder.setContentNode(mainContent);
        builder.setDialogTitle(title);
        builder.setCssStyles();

        // The dialog is built here but only appears when show() is called, which happens after
        // both buttons are in place.
        contextDialog = builder.build();
    }

    private void show() {
        contextDialog.show();
    }

    private void hide() {
        contextDialog.hide();
    }

    public static void show(WindowContext parent, Runnable localProjectLoadHandler, CloudStorageAction cloudProjectLoadHandler, boolean isSave) {
        BorderPane mainBorderPane = new BorderPane();
        VBox vbox = new VBox();
        vbox.setSpacing(11);
        BorderPane.setMargin(vbox, PROMPT_MARGINS);
        mainBorderPane.setCenter(vbox);

        // The view must exist before the buttons so that their handlers can capture it and hide
        // its dialog.
        LocalOrCloudPromptView view = new LocalOrCloudPromptView(parent, mainBorderPane, isSave ? SAVE_TITLE : OPEN_TITLE);
        Button cloudButton = createButton(view.cloudIcon, isSave ? CLOUD_SAVE_TEXT : CLOUD_OPEN_TEXT);
        vbox.getChildren().add(cloudButton);

        Button localButton = createButton(view.saveIcon, isSave ? LOCAL_SAVE_TEXT : LOCAL_OPEN_TEXT);
        vbox.getChildren().add(localButton);

        // The dialog is hidden before the cloud handler runs, and the original action event is
        // passed on to that handler unchanged.
        cloudButton.setOnAction(e -> {
            view.hide();
            cloudProjectLoadHandler.eventHandler().accept(e);
        });

        // The local handler is a plain Runnable, so it receives no event.
        localButton.setOnAction(e -> {
            view.hide();
            localProjectLoadHandler.run();
        });

        view.show();
    }

    /**
     * The icon is wrapped in a padded VBox to give it spacing, and all buttons share one fixed
     * width of 450. BASELINE_LEFT keeps the icon and text at the left, so the icons line up when
     * buttons are stacked.
     */
    public static Button createButton(ImageView ico, String text) {
        Button btn = new Button(text);
        JavaFXStyle.styleButton(btn, "button-big-rounded");

        VBox vbox = new VBox(ico);
        vbox.setPadding(BUTTON_IMAGE_TEXT_SPACING);

        btn.setGraphic(vbox);
        btn.setPrefWidth(BUTTON_WIDTH);
        btn.setPadding(BUTTON_IMAGE_TEXT_MARGINS);

        btn.alignmentProperty().set(Pos.BASELINE_LEFT);
        return btn;
    }
}
