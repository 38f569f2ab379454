/*
 * Base pane for each row of the analysis options popup. It holds the shared width and gap
 * constants and builds rows that place a control with or without a left-hand label. A subclass
 * creates its controls and then calls optionWithLabel or optionWithoutLabel. Both go through
 * setOption, which replaces this node's children with the built pane and records it in option.
 * Helpers create toggle-styled graphic radio buttons, caption texts, HTML tooltip strings, slider
 * label offsets and a channel list cell.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.channel.Channel;

import java.text.MessageFormat;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.scene.Node;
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
import javafx.scene.text.TextAlignment;

public class VisualizationOption extends StackPane {

  private static final double OPTION_LABEL_TOP_PADDING = 25;
  private static final double GRAPHIC_BUTTON_ICON_SIZE = 38;
  private static final double GRAPHIC_BUTTON_PADDING = 3;

  public static final double OPTION_HGAP = 20;

  public static final double GRID_HGAP = 5;
  public static final double GRID_VGAP = 5;

  public static final double POPUP_LABEL_WIDTH = 70;
  public static final double POPUP_CONTROL_WIDTH = 340;
  /**
   * 70 + 20 + 340 = 430. This is the width of a row that has no separate label column.
   */
  public static final double POPUP_TOTAL_WIDTH = POPUP_LABEL_WIDTH + OPTION_HGAP + POPUP_CONTROL_WIDTH;

  protected static final Font BUTTON_TEXT_FONT = ESSFont.REGULAR.getJFXFont(11);

  protected static final TextAlignment OPTION_MAIN_LABEL_ALIGNMENT = TextAlignment.LEFT;
  protected static final double TOGGLE_BUTTON_WIDTH = 60;
  /**
   * 340 - 25 = 315.
   */
  protected static final double COMBOBOX_CONTROL_WIDTH = POPUP_CONTROL_WIDTH - 25;
  protected static final double SLIDER_CONTROL_WIDTH =  POPUP_CONTROL_WIDTH - 12;
  protected static final double JAVAFX_CONTROL_ROW_HEIGHT = 23;

  protected static final double CHANNEL_VALUE_OPTIONS_COMBOBOX_WIDTH = 230;
  protected static final double CHANNEL_VALUE_AT_CHANNEL_COMBOBOX_WIDTH = 70;

  /**
   * Holds the pane currently shown. It stays an empty StackPane until setOption first runs.
   */
  protected Pane option = new StackPane();

  public Pane getOption() {
    return option;
  }

  /**
   * Disabling this node also disables every child inside it, because JavaFX propagates the
   * disabled state down the scene graph.
   */
  public void disable(boolean b) {
    setDisable(b);
  }
  public void disable() {
    setDisable(true);
  }
  public void enable() {
    setDisable(false);
  }

  /**
   * Builds the row on a throwaway instance, so the returned pane starts out as that instance's
   * child. Adding it to another parent moves it there.
   */
  public static Pane getOptionWithLabel(Node contents, String label, boolean additionalTopPadding) {
    VisualizationOption visualizationOption = new VisualizationOption();
    return visualizationOption.optionWithLabel(contents, label, additionalTopPadding);
  }

  public static Pane getOptionWithoutLabel(Node contents) {
    VisualizationOption visualizationOption = new VisualizationOption();
    return visualizationOption.optionWithoutLabel(contents);
  }

  /**
   * Clearing the children first means repeated calls replace the row rather than stack rows. A
   * Pane is used as-is, and any other node is wrapped in a new StackPane.
   */
  protected void setOption(Node contents) {
    this.getChildren().clear();
    if (contents instanceof Pane) {
      option = (Pane) contents;
    } else {
      option = new StackPane();
      option.getChildren().add(contents);
    }
    this.getChildren().add(option);
  }

  public Pane optionWithLabel(Node contents, String label) {
    return optionWithLabel(contents, label, false);
  }

  public Pane optionWithLabel(Node contents, String label, boolean additionalTopPadding) {
    BorderPane optionPane = new BorderPane();
    optionPane.setLeft(contents);
    optionPane.setPrefWidth(POPUP_CONTROL_WIDTH);

    Text mainLabelText = createOptionLabelText(label);
    if (additionalTopPadding) {
      // The margin takes effect because the label is placed inside the HBox below.
      HBox.setMargin(mainLabelText, new Insets(OPTION_LABEL_TOP_PADDING,0,0,0));
    }

    HBox labelWithOption = new HBox(OPTION_HGAP);
    labelWithOption.getChildren().addAll(mainLabelText, contents);
    this.setOption(labelWithOption);
    return labelWithOption;
  }

  public Pane optionWithoutLabel(Node contents) {
    BorderPane bp = new BorderPane();
    bp.setLeft(contents);
    bp.setPrefWidth(POPUP_TOTAL_WIDTH);
    setOption(bp);
    return bp;
  }
  
  protected RadioButton createGraphicRadioButton(String graphicName) {
    return createGraphicRadioButton("", graphicName, null);
  }
  
  protected RadioButton createGraphicRadioButton(String tooltip, String graphicName) {
    return createGraphicRadioButton(tooltip, graphicName, "");
  }
  
  /**
   * The tooltip must be non-null, because isEmpty is called on it. When a selected graphic is
   * given, both icons are loaded once, and a listener swaps them whenever the selected state
   * flips.
   */
  protected RadioButton createGraphicRadioButton(String tooltip, String graphicName, String selectedGraphicName) {
    RadioButton radioButton = new RadioButton();
    ImageView icon = getIconImageView(graphicName);
    radioButton.setGraphic(icon);
    if (selectedGraphicName != null && !selectedGraphicName.isEmpty()) {
      ImageView selectedIcon = getIconImageView(selectedGraphicName);
      radioButton.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
        if(newValue) {
          radioButton.setGraphic(selectedIcon);
        } else {
          radioButton.setGraphic(icon);
        }
      });
    }

    if (!tooltip.isEmpty()) {
      radioButton.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltip, ToolTipUtil.TOOLTIP_WIDTH_500));
    }

    // Swapping the style class makes the button render like a toggle button while keeping radio
    // behaviour, so clicking a selected button in a group does not deselect it.
    radioButton.getStyleClass().remove("radio-button");
    radioButton.getStyleClass().add("toggle-button");
    radioButton.setPadding(new Insets(3.0));

    return radioButton;
  }

  private ImageView getIconImageView(String iconName) {
    return IconManager.getIconAsSizedImageView(iconName, GRAPHIC_BUTTON_ICON_SIZE);
  }

  /**
   * The text is dimmed to 0.7 and wrapped at 70, the label column width.
   */
  protected Text createOptionLabelText(String main) {
    Text result = new Text(main);
    result.setOpacity(0.7);
    result.setWrappingWidth(POPUP_LABEL_WIDTH);
    result.setTextAlignment(OPTION_MAIN_LABEL_ALIGNMENT);

    return result;
  }

  /**
   * Wrapping at 60 matches the button column width, so captions centre over their buttons.
   */
  protected Text createModeButtonText(String main) {
    Text result = new Text(main);
    result.setOpacity(0.7);
    result.setFont(BUTTON_TEXT_FONT);
    result.setWrappingWidth(TOGGLE_BUTTON_WIDTH);
    result.setTextAlignment(TextAlignment.CENTER);

    return result;
  }

  /**
   * Returns half the rendered width of the slider's minimum value as the label formatter prints
   * it. For example, a label 24 pixels wide gives 12. The slider must have a label formatter set.
   */
  protected double getOffsetForMinValueLabel(Slider slider) {
    String minPossibleLongValueLabel = slider.getLabelFormatter().toString(slider.getMin());
    double minLabelWidth = new Text(minPossibleLongValueLabel).getLayoutBounds().getWidth();
    return minLabelWidth / 2;
  }

  /**
   * For example, "A" becomes "<html><center>A</center></html>".
   */
  protected String htmlFormatWhileCentering(String content) {
    return htmlFormat(MessageFormat.format("<center>{0}</center>", content));
  }

  protected String htmlFormat(String content) {
    return MessageFormat.format("<html>{0}</html>", content);
  }

  /**
   * This is a non-static inner class, so it needs an enclosing instance. It shows a channel's
   * primary number. Empty or null items clear the text so that a reused cell does not keep a stale
   * number.
   */
  public class ChannelListCell extends ListCell<Channel> {

    protected ChannelListCell() {
      super();
    }

    @Override public void updateItem(Channel item, boolean empty) {
      super.updateItem(item, empty);
      if (empty || item == null){
        setText(null);
      } else {
        setText(Integer.toString(item.getPrimaryNumber()));
      }
    }
  }

}
