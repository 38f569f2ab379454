/*
 * Builds the title bar for inspector panes: a BorderPane of fixed height whose top holds a row.
 * The row contains an uppercased title label, a growing filler and a right-aligned box for
 * controls, which callers fill through addToControlsBox. The label shows its text in upper case
 * however it is set, and setHeaderText hands the change to the JavaFX thread.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.ui.javafx.JavaFXUtil;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class InspectorHeader extends BorderPane{

  public static final double HEADER_LABEL_HEIGHT = 35;
  private static final double HEADER_BOTTOM_PADDING = 8d;
  public static final double HBOX_GAP = 15d;

  /**
   * 35 plus 8 gives a fixed height of 43.
   */
  public static final double HEADER_PLUS_PADDING_HEIGHT = HEADER_LABEL_HEIGHT + HEADER_BOTTOM_PADDING;

  private static final Insets LABEL_DEFAULT_MARGIN = new Insets(0);
  /**
   * The left margin is the row gap plus 5, which makes 20 in all.
   */
  private static final Insets LABEL_LEFT_PADDED_MARGIN = new Insets(0, 0, 0, HBOX_GAP+5);

  private final Label label;
  private final HBox controlsBox;

  public InspectorHeader(String title) {
    this(title, false);
  }

  public InspectorHeader(String title, boolean paddedToLeft) {
    getStyleClass().add("color-component");

    // The min and max heights follow the preferred size, so the header always takes exactly its
    // preferred height and never stretches.
    setMinHeight(Region.USE_PREF_SIZE);
    setMaxHeight(Region.USE_PREF_SIZE);
    setPrefHeight(HEADER_PLUS_PADDING_HEIGHT);
    // With picking off its bounds, empty parts of the header let mouse events reach the nodes
    // beneath it.
    setPickOnBounds(false);

    HBox titleAndButtons = new HBox(HBOX_GAP);
    titleAndButtons.setAlignment(Pos.CENTER);
    titleAndButtons.setPadding(new Insets(0, HBOX_GAP, 0, HBOX_GAP));
    titleAndButtons.getStyleClass().add("inspector-header");
    // The row's preferred width follows the header's width.
    titleAndButtons.prefWidthProperty().bind(widthProperty());
    titleAndButtons.setPrefHeight(HEADER_PLUS_PADDING_HEIGHT);
    setTop(titleAndButtons);

    this.label = createHeaderLabel(title);
    setLabelLeftPadded(paddedToLeft);
    titleAndButtons.getChildren().add(this.label);
    // The filler takes all spare width, which pushes the controls box to the right edge.
    titleAndButtons.getChildren().add(createFillerRegion());
    this.controlsBox = createControlsBox();
    titleAndButtons.getChildren().add(this.controlsBox);
  }

  private Label createHeaderLabel(String title) {
    Label label = new Label(title.toUpperCase());
    label.setFont(InspectorStyle.MEDIUM_FONT);
    // Uppercases any new text. The second setText fires the listener again with the uppercased
    // value; that call sets the same text and so raises no further change, which ends the cycle.
    label.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
      if (newValue != null && !newValue.equals(oldValue)) {
        label.setText(newValue.toUpperCase());
      }
    });
    return label;
  }

  private void setLabelLeftPadded(boolean paddedToLeft) {
    HBox.setMargin(this.label, paddedToLeft ? LABEL_LEFT_PADDED_MARGIN : LABEL_DEFAULT_MARGIN);
  }

  private Region createFillerRegion() {
    Region fillerRegion = new Region();
    HBox.setHgrow(fillerRegion, Priority.ALWAYS);
    return fillerRegion;
  }

  private HBox createControlsBox() {
    HBox controlsBox = new HBox(HBOX_GAP);
    controlsBox.setAlignment(Pos.CENTER_RIGHT);
    return controlsBox;
  }

  public HBox getControlsBox() {
    return this.controlsBox;
  }

  public void addToControlsBox(Node controls) {
    this.controlsBox.getChildren().add(controls);
  }

  public InspectorHeader getHeader() {
    return this;
  }

  public Label getHeaderLabel() {
    return this.label;
  }

  /**
   * Passes the update to JavaFXUtil.runLaterInJfxThread; the label's listener then uppercases the
   * text.
   */
  public void setHeaderText(String title) {
    JavaFXUtil.runLaterInJfxThread(() -> this.label.setText(title));
  }

}
