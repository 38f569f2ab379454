/*
 * Holds one row of tool buttons and a panel with the options of the current tool, wrapped in a
 * BorderPane that callers place on screen. The constructor defers building the row to the JavaFX
 * thread. After that, update rebuilds the row and refills the panel from the tool held by the
 * shared ToolContext. For the GPS route and reference point tools it also shows a GPS button whose
 * icon and tooltip follow the receiver's map status.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.gps.GpsReceiverStatus;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.map.PlanningSurveyToolBarUI;
import com.sellenia.sitesurvey.ui.survey.ReferencePointTool;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteToolGPS;
import com.sellenia.survey.application.ui.gps.GpsStatusView;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.NullTool;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.tool.ToolSelect;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.List;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public class ToolBarController {

    private static final Insets SEPARATOR_PADDING = new Insets(0, 5, 0, 5);
    private static final Insets TOOLBAR_PADDING = new Insets(5);
    public static final double OPTIONS_HBOX_SPACING = 10.0;
    public static final double OPTIONS_COMBOBOX_MAX_WIDTH = 234.0;
    public static final double OPTIONS_WIDE_COMBOBOX_MAX_WIDTH = 325.0;
    public static final double OPTIONS_WALLTYPE_COLOR_WIDTH = 30.0;
    public static final double OPTIONS_WALLTYPE_COLOR_HEIGHT = 10.0;
    public static final double OPTIONS_CONFIGURATION_PANE_HEIGHT = 64.0;
    public static final double OPTIONS_CONFIGURATION_PANE_WIDTH = 850.0;
    public static final double OPTIONS_DECIMAL_TEXTFIELD_HEIGHT = 20.0;
    public static final double OPTIONS_DECIMAL_TEXTFIELD_WIDTH = 45.0;

    public static final String OPTIONS_COMBOBOX_WHITEBG_STYLE =
            "-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;";

    /**
     * Accepts up to three digits, optionally followed by a dot and at most one digit, such as
     * "123.4" or "7."; the empty string also matches.
     */
    public static final String OPTIONS_DECIMAL_INCLUDE_REGEX = "\\d{0,3}([\\.]\\d{0,1})?";
    /**
     * Matches any single character that is not a digit or a dot, so that such characters can be
     * stripped when the include pattern fails.
     */
    public static final String OPTIONS_DECIMAL_EXCLUDE_REGEX = "[^0-9\\.]";

    private final String name;
    private final ToolContext toolContext;
    private final List<ToolSelect> toolSelects;
    private final BorderPane pane = new BorderPane();
    private HBox toolBar;
    private final HBox toolOptionsPanel = new HBox();
    private final GpsStatusView gpsStatusView;
    private PlanningSurveyToolBarUI planningSurveyToolBar;

    public ToolBarController(final String name, final ToolContext toolContext, final List<ToolSelect> toolSelects, final GpsStatusView gpsStatusView) {
        this.name = name;
        this.toolContext = toolContext;
        this.toolSelects = toolSelects;
        this.gpsStatusView = gpsStatusView;
        // Both steps run together on the JavaFX thread, so planningSurveyToolBar is set before
        // update's work reads it; until then the pane is empty.
        JavaFXUtil.runLaterInJfxThread( () -> {
            createToolRow();
            update();
        });
    }

    private void createToolRow() {
        planningSurveyToolBar = new PlanningSurveyToolBarUI(toolSelects);
        toolBar = planningSurveyToolBar.getToolBar();
        toolBar.setPadding(TOOLBAR_PADDING);
        toolOptionsPanel.setAlignment(Pos.CENTER_LEFT);
        toolBar.getChildren().add(toolOptionsPanel);
        pane.setCenter(toolBar);
    }

    public void update() {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // Each update takes the row from createToolBar. Adding the options panel to that row
            // detaches the panel from its previous row, because a JavaFX node has only one parent.
            toolBar = planningSurveyToolBar.createToolBar();
            toolBar.getChildren().add(toolOptionsPanel);
            // Clearing first means a tool without options leaves the panel empty, and switching
            // tools never leaves the previous tool's nodes behind.
            toolOptionsPanel.getChildren().clear();

            final Tool tool = toolContext.getTool();

            if (tool.getOptionsNode().isPresent()) {

                final Separator verticalSeparator = new Separator(Orientation.VERTICAL);
                verticalSeparator.setPadding(SEPARATOR_PADDING);
                toolOptionsPanel.getChildren().add(verticalSeparator);

                // The scene is null until the panel is attached to a window, so styling is skipped
                // then.
                if (toolOptionsPanel.getScene() != null) {
                    SearchableComboBox.addSearchableComboBoxStyleToScene(toolOptionsPanel.getScene());
                }

                // For these two tools the GPS reference point button goes before their own
                // options. Its status is refreshed now and again whenever the receiver's map
                // status changes.
                if (tool instanceof SurveyRouteToolGPS || tool instanceof ReferencePointTool) {
                    toolOptionsPanel.getChildren().add(planningSurveyToolBar.getGpsReferencePointToolSelect().getNode());
                    updateGpsReferencePointToolButtonStatus();
                    gpsStatusView.getGpsReceiverStatusController().addMapStatusListener(() -> {
                        updateGpsReferencePointToolButtonStatus();
                    });
                }
                final Node optionsNode = tool.getOptionsNode().get();
                // JavaFX throws on a duplicate child, so the node is added only if it is not
                // already in the panel.
                if (!toolOptionsPanel.getChildren().contains(optionsNode)) {
                    toolOptionsPanel.getChildren().add(optionsNode);
                }
            }
        });
    }

    private void updateGpsReferencePointToolButtonStatus() {
        final String htmlDescription = planningSurveyToolBar.getGpsReferencePointToolSelect().getTool().getHTMLDescription();
        final GpsReceiverStatus mapStatus = gpsStatusView.getGpsReceiverStatusController().getMapStatus();
        // Any status other than OK swaps in the warning icon and puts the status name in bold
        // before the tool description. For a status named X, the tooltip starts with
        // "<b>X</b><br/><p></p>".
        if (!gpsStatusView.getGpsReceiverStatusController().getMapStatus().equals(GpsReceiverStatus.OK)) {
            JavaFXUtil.runLaterInJfxThread(() -> {
                ((ToggleButton)planningSurveyToolBar.getGpsReferencePointToolSelect().getNode()).setGraphic(IconManager.getIconImageViewForToolBar("icon-gps-pins-warning.png"));
                String okDescription = "<b>" + mapStatus.getDisplayName() + "</b><br/><p></p>";
                ((ToggleButton)planningSurveyToolBar.getGpsReferencePointToolSelect().getNode()).setTooltip(ToolTipUtil.createHtmlTooltipJfx(okDescription + htmlDescription, Optional.empty()));
            });
        } else {
            JavaFXUtil.runLaterInJfxThread(() -> {
                ((ToggleButton)planningSurveyToolBar.getGpsReferencePointToolSelect().getNode()).setGraphic(IconManager.getIconImageViewForToolBar("icon-gps-pins.png"));
                ((ToggleButton)planningSurveyToolBar.getGpsReferencePointToolSelect().getNode()).setTooltip(ToolTipUtil.createHtmlTooltipJfx(htmlDescription, Optional.empty()));
            });
        }
    }

    public String getName() {
        return name;
    }

    public Node getNode() {
        return pane;
    }

    public boolean isMyTool(final Tool tool) {
        for (ToolSelect toolSelect : toolSelects) {
            if (toolSelect.hasTool(tool)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the tool to activate when this toolbar's tab is selected. The NullTool and tools this
     * toolbar owns are kept, and anything else is replaced by the first ToolSelect's tool, so an
     * empty toolSelects list throws IndexOutOfBoundsException.
     */
    public Tool getNextActiveTool(final Tool tool) {
        if (NullTool.getInstance().equals(tool)) {
            return tool;
        }
        if (isMyTool(tool)) {
            return tool;
        }
        return toolSelects.get(0).getTool();
    }

    /**
     * Right-aligned field sized by the decimal constants. The filter keeps its text numeric, and
     * focusedListener lets the caller react when focus is gained or lost.
     */
    public static TextField createDecimalTextField(final ChangeListener<? super Boolean> focusedListener) {
        TextField textField = new TextField();
        textField.setAlignment(Pos.CENTER_RIGHT);
        textField.setPrefSize(OPTIONS_DECIMAL_TEXTFIELD_WIDTH, OPTIONS_DECIMAL_TEXTFIELD_HEIGHT);
        textField.textProperty().addListener(createDecimalFilterChangeListener(textField));
        textField.focusedProperty().addListener(focusedListener);
        return textField;
    }

    public static ChangeListener<? super String> createDecimalFilterChangeListener(TextField textField) {
        return (observable, oldValue, newValue) -> {
            String conditionedValue = newValue;
            if (newValue.contains(",")) {
                // Accept a comma as the decimal separator as well as a dot.
                conditionedValue = newValue.replaceAll(",", ".");
            }
            if (!conditionedValue.matches(OPTIONS_DECIMAL_INCLUDE_REGEX)) {
                conditionedValue = conditionedValue.replaceAll(OPTIONS_DECIMAL_EXCLUDE_REGEX, "");
            }
            // Writing back only when the text changed stops the recursion, because setText fires
            // this listener again. For example, "1,5" becomes "1.5", and the second call sees
            // "1.5" unchanged and returns without setting.
            if (!conditionedValue.equals(newValue)) {
                textField.setText(conditionedValue);
            }
        };
    }

}
