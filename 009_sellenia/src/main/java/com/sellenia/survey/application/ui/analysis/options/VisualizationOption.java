package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.channel.Channel;

import java.text.MessageFormat;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * JavaFX control for an option within the Analysis options side bar.
 */
@SuppressWarnings({
        "squid:S1192",
        "squid:MaximumInheritanceDepth"
})
public class VisualizationOption extends StackPane {

    private final static double OPTION_LABEL_TOP_PADDING = 25;
    private final static double GRAPHIC_BUTTON_ICON_SIZE = 38.0;
    private final static double GRAPHIC_BUTTON_PADDING = 3.0;

    public final static double OPTION_HGAP = 20.0;
    public final static double GRID_HGAP = 5.0;
    public final static double GRID_VGAP = 5.0;
    public final static double POPUP_LABEL_WIDTH = 170;
    public final static double POPUP_CONTROL_WIDTH = 350;
    // 350 - 25 = 325 px.
    public final static double COMBOBOX_CONTROL_WIDTH = POPUP_CONTROL_WIDTH - 25;
    // Full row width with no label column: 170 + 20 + 350 = 540 px.
    public final static double POPUP_TOTAL_WIDTH = POPUP_LABEL_WIDTH + POPUP_CONTROL_WIDTH + OPTION_HGAP;

    protected final static Font BUTTON_TEXT_FONT = ESSFont.REGULAR.getJFXFont(11);
    protected final static Pos OPTION_MAIN_LABEL_ALIGNMENT = Pos.CENTER_LEFT;
    protected final static double TOGGLE_BUTTON_WIDTH = 60;
    protected final static double SLIDER_CONTROL_WIDTH = 338;
    protected final static double JAVAFX_CONTROL_ROW_HEIGHT = 23;
    protected final static double CHANNEL_VALUE_OPTIONS_COMBOBOX_WIDTH = 230;
    protected final static double CHANNEL_VALUE_AT_CHANNEL_COMBOBOX_WIDTH = 80;

    protected Pane option = new StackPane();

    /**
     * @param text label text
     * @return modified Label
     */
    public static Label createOptionLabel(String text) {
        Label label = new Label(text);
        label.getStyleClass().addAll("dialog-label", "text");
        label.setWrapText(true);
        label.setPrefWidth(POPUP_LABEL_WIDTH);
        label.setAlignment(OPTION_MAIN_LABEL_ALIGNMENT);
        return label;
    }

    /**
     * @param optionControls JavaFX Node
     * @param label label text as String
     * @param alignLabelTop whether or not to use padding
     * @return new Pane with the option and its label
     */
    public static Pane getOptionWithLabel(Node optionControls, String label, boolean alignLabelTop) {
        // A throwaway option is built only to lay out the row. The returned pane is that option's
        // child, and adding it to another parent moves it out of the option.
        VisualizationOption option = new VisualizationOption();
        return option.optionWithLabel(optionControls, label, alignLabelTop);
    }

    /**
     * @param optionControls JavaFX Node or Pane
     * @return modified Pane with set option
     */
    public static Pane getOptionWithoutLabel(Node optionControls) {
        VisualizationOption option = new VisualizationOption();
        return option.optionWithoutLabel(optionControls);
    }

    // Replaces whatever the option showed before. A Pane is used as the option directly; any other
    // node is wrapped in a new StackPane, so getOption always returns a Pane.
    protected void setOption(Node optionNode) {
        this.getChildren().clear();
        
        if (optionNode instanceof Pane) {
            option = (Pane) optionNode;
        }
        else {
            option = new StackPane();
            option.getChildren().add(optionNode);
        }

        this.getChildren().add(option);
    }

    public Pane getOption() {
        return option;
    }

    // Disabling this StackPane also disables every control inside the option.
    public void disable(boolean disableOption) {
        setDisable(disableOption);
    }

    public void disable() {
        setDisable(true);
    }

    public void enable() {
        setDisable(false);
    }

    /**
     * Layout default for labels with no special alignment.
     *
     * @param optionControls JavaFX Node or Pane
     * @param label option label Text
     * @return Pane containing the Node optionControls with a label(Text) next to it
     */
    public Pane optionWithLabel(Node optionControls, String label) {
        return optionWithLabel(optionControls, label, false);
    }

    /**
     * Layout for an option with a label next to it.
     *
     * This option will be labeled correctly with the given label text.
     * A top margin is added to the label only when useTopPadding is set.
     *
     * @param optionControls JavaFX Node or Pane
     * @param label option label Text
     * @param useTopPadding whether to add a top margin to the label
     * @return Pane containing the Node optionControls with a label(Text) next to it
     */
    public Pane optionWithLabel(Node optionControls, String label, boolean useTopPadding) {
        Pane optionPane = new BorderPane();
        ((BorderPane) optionPane).setLeft(optionControls);
        optionPane.setPrefWidth(POPUP_CONTROL_WIDTH);

        Label labelNode = createOptionLabel(label);
        // The 25 px top margin only applies inside the HBox. Without it, the label is centered
        // vertically by the HBox alignment.
        if (useTopPadding) {
            HBox.setMargin(labelNode, new Insets(OPTION_LABEL_TOP_PADDING, 0, 0, 0));
        }
        HBox optionNode = new HBox(OPTION_HGAP);
        optionNode.setAlignment(Pos.CENTER_LEFT);
        // The label comes first, with a 20 px gap (OPTION_HGAP) before the controls.
        optionNode.getChildren().addAll(labelNode, optionControls);
        setOption(optionNode);
        return optionNode;
    }

    /**
     * Modifies options layout to look right without a label on it.
     *
     * @param optionControls JavaFX Node or Pane
     * @return option Pane with given node added to it
     */
    public Pane optionWithoutLabel(Node optionControls) {
        Pane optionPane = new BorderPane();
        ((BorderPane) optionPane).setLeft(optionControls);
        // With no label column, the controls span the full 540 px row.
        optionPane.setPrefWidth(POPUP_TOTAL_WIDTH);
        setOption(optionPane);
        return optionPane;
    }

    protected RadioButton createGraphicRadioButton(String tooltipText, ThemeIcon backgroundImage, ThemeIcon selectedBackgroundImage) {
        ImageView image = backgroundImage.getImageView(GRAPHIC_BUTTON_ICON_SIZE);
        ImageView selectedImage = selectedBackgroundImage.getImageView(GRAPHIC_BUTTON_ICON_SIZE);

        RadioButton radioButton = new RadioButton();
        radioButton.setGraphic(image);
        // Both images are built once; the listener swaps between them so a selected button shows
        // its alternate icon.
        radioButton.selectedProperty().addListener((observable, wasSelected, isSelected) -> {
            if (isSelected) {
                radioButton.setGraphic(selectedImage);
            }
            else {
                radioButton.setGraphic(image);
            }
        });

        // tooltipText must be non-null; an empty string means no tooltip is set.
        if (!tooltipText.isEmpty()) {
            radioButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipText, ToolTipUtil.TOOLTIP_WIDTH_500));
        }

        final boolean isToggleButton = false;
        // Dropping the "radio-button" style class removes the default radio look, so styleButton
        // can draw it as a plain, non-toggle button.
        radioButton.getStyleClass().remove("radio-button");
        JavaFXStyle.styleButton(radioButton, isToggleButton, new String[0]);

        radioButton.setPadding(new Insets(GRAPHIC_BUTTON_PADDING));

        return radioButton;
    }

    protected Label createModeButtonText(String text) {
        Label buttonText = new Label(text);
        buttonText.getStyleClass().addAll("dialog-label", "text");
        buttonText.setFont(BUTTON_TEXT_FONT);
        buttonText.setWrapText(true);
        buttonText.setPrefWidth(POPUP_LABEL_WIDTH);
        buttonText.setAlignment(Pos.CENTER);
        return buttonText;
    }

    // Returns half the rendered width of the slider's minimum-value label, as measured with a Text
    // in its default font. The slider must have a label formatter set, or this call fails on null.
    protected double getOffsetForMinValueLabel(Slider slider) {
        String minValueString = slider.getLabelFormatter().toString(slider.getMin());
        Text minValueText = new Text(minValueString);
        return minValueText.getLayoutBounds().getWidth() / 2;
    }

    //
    // Standard HTML formatting utilities for all options
    //
    protected String htmlFormatWhileCentering(String optionTitle) {
        final String centerHtmlTooltipTitle = MessageFormat.format("<center>{0}</center>", optionTitle);
        return htmlFormat(centerHtmlTooltipTitle);
    }

    protected String htmlFormat(String htmlContent) {
        return MessageFormat.format("<html>{0}</html>", htmlContent);
    }

    public static class ChannelListCell extends ListCell<Channel> {

        /**
         * Protected, so only subclasses and this package can create the cell.
         */
        protected ChannelListCell() {
            super();
        }

        @Override
        public void updateItem(Channel item, boolean empty) {
            super.updateItem(item, empty);
            if (empty || item == null) {
                setText(null);
            }
            else {
                setText(item.describe());
            }
        }

    }

}
