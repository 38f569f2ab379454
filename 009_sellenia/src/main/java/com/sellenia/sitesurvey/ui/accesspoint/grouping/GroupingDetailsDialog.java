/*
 * Shows a given block of text in a read-only-looking text area inside a context dialog and also
 * logs it at info level. The constructor builds the text area, wraps it in a fixed-preference-size
 * border pane and builds the dialog. After that, each showDialog call replaces the text and then
 * shows the dialog. Two static flags read system properties once at class load, so changing those
 * properties later has no effect.
 */
package com.sellenia.sitesurvey.ui.accesspoint.grouping;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.ui.dialog.WindowContext;

import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupingDetailsDialog {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupingDetailsDialog.class);
    // Enabled with either -Dekahau.grouping.debug.kotlin=true or -Dekahau.grouping.debug=true.
    public static final boolean GROUPING_DETAILS_KOTLIN = Boolean.getBoolean("sellenia.grouping.debug.kotlin");
    /**
     * True when either of the two boolean system properties is set to "true"; the Kotlin flag
     * alone is enough to turn this on.
     */
    public static final boolean GROUPING_DETAILS_DEBUG = GROUPING_DETAILS_KOTLIN || Boolean.getBoolean("sellenia.grouping.debug");
    private static final String DETAILS_TITLE_TEXT = Messages.getString("GroupingDetailsDialog.title");
    private static final double CONTENT_WIDTH = 700;
    private static final double CONTENT_HEIGHT = 400;
    private final ContextDialog<GroupingOptionsController> contextDialog;
    private final BorderPane contentPane;
    public static GroupingDetailsDialog INSTANCE;
    private final TextArea contentTextField;

    public GroupingDetailsDialog(WindowContext windowContext) {
        // The static handle always points to the most recently constructed dialog; each new
        // construction overwrites it.
        INSTANCE = this;
        this.contentTextField = new TextArea();
        this.contentPane = createContentPane(contentTextField);
        this.contextDialog = new ContextDialog.ContextDialogBuilder<GroupingOptionsController>(windowContext)
                                    .setContentNode(this.contentPane)
                                    .setDialogTitle(DETAILS_TITLE_TEXT)
                                    .build();
    }

    /**
     * The text is set before the dialog is shown, so the dialog never opens with the previous
     * call's contents.
     */
    public void showDialog(String text) {
        updateContent(text);
        LOGGER.info(text);
        contextDialog.show();
    }

    /**
     * Uses the preferred size of 700 by 400, and the text area is bound to follow the pane's size,
     * so it fills the whole dialog.
     */
    private BorderPane createContentPane(TextArea content) {
        BorderPane contentPane = new BorderPane(content);
        LayoutUtil.usePrefSize(contentPane);
        contentPane.setPrefSize(CONTENT_WIDTH, CONTENT_HEIGHT);
        LayoutUtil.followPaneSize(contentPane, content);
        return contentPane;
    }

    private void updateContent(String text) {
        contentTextField.setText(text);
    }
}
