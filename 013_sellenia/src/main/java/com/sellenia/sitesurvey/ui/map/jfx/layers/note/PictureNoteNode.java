/*
 * A JavaFX group holding one picture note icon. Its size follows the shared icon scale, and its
 * position follows the note point after map rotation. The constructor binds the image to the
 * scales and may register a number label; updateFrom, called through
 * PictureNoteLayer.updateObjectNode, then moves the icon.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

/**
 * Picture note icon to be shown on map.
 */
public class PictureNoteNode extends Group implements LayerObjectNode {
  private static final Image ICON = IconManager.getIconAsJfxImage("comment-icon-map.png");
  private static final double REPORT_NUMBERING_X_OFFSET_FACTOR = 0.8;

  private final ID id;
  private final Translate translate;
  private final Rotate rotation;

  public PictureNoteNode(PictureNoteData data, Scale iconScale, Scale numberIndicatorScale,
                         Optional<ObjectNumberLabelLayer<ID>> numberLayer, Rotate rotation) {
    id = data.getId();
    this.rotation = rotation;

    ImageView imageView = new ImageView(ICON);
    imageView.fitWidthProperty().bind(iconScale.xProperty());
    imageView.fitHeightProperty().bind(iconScale.yProperty());

    // Shifting left by half the width and up by the full height puts the icon's bottom-centre on
    // the point. For example, a 40 px icon spans -20 to 20 across and -40 to 0 down.
    imageView.translateXProperty().bind(iconScale.xProperty().divide(2).negate());
    imageView.translateYProperty().bind(iconScale.yProperty().negate());

    translate = new Translate();
    imageView.getTransforms().addAll(translate);

    getChildren().addAll(imageView);

    // The number label's x offset is computed once, from the scale values at construction, in
    // indicator units. An icon of 40 with an indicator of 1.4 gives 40 * 0.8 / 1.4 ≈ 22.9.
    numberLayer.ifPresent(
        ll ->
            ll.addNodeForObject(
                data.getId(),
                data.getPoint(),
                numberIndicatorScale,
                ((iconScale.getX() * REPORT_NUMBERING_X_OFFSET_FACTOR) / numberIndicatorScale.getX())));
  }

  public void updateFrom(PictureNoteData data) {
    // The point passes through the shared map rotation, so the icon stays on its note as the map
    // turns.
    Point2D point = rotation.transform(data.getPoint());

    translate.setX(point.getX());
    translate.setY(point.getY());
  }

  @Override
  public Node getNode() {
    return this;
  }

  /**
   * Hash and equality use only the note id, so two nodes for the same note are equal whatever
   * their position.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    PictureNoteNode other = (PictureNoteNode) obj;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    return true;
  }
}
