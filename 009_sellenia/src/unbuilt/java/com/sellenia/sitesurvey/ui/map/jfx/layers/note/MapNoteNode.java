/*
 * Renders one map note as an icon whose bottom centre sits on the note's rotated map point, sized
 * through a Scale shared with the owning layer. The constructor picks the speed-test or normal
 * icon, binds its size and offsets, and can register a number label with an optional label layer.
 * updateFrom moves the icon, and equality depends only on the note id.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

public class MapNoteNode extends Group implements LayerObjectNode {

    private static final ThemeIcon ICON = ThemeIcon.COMMENT_MAP;
    private static final ThemeIcon ICON_SPEEDTEST = ThemeIcon.SPEEDTEST_NOTE_MAP;

    private static final double ICON_SIZE = 96;
    private static final double REPORT_NUMBERING_X_OFFSET_FACTOR = 0.8;

    private final ID id;

    private final Translate translate;
    private final Rotate rotation;

    public MapNoteNode(MapNoteData mapNoteData, Scale iconScale, Scale numberIndicatorScale,
                       Optional<ObjectNumberLabelLayer<ID>> numberLayer, Rotate rotation) {
        this.id = mapNoteData.getId();
        this.rotation = rotation;

        ThemeIcon icon = mapNoteData.isSpeedTestNote() ? ICON_SPEEDTEST : ICON;
        ImageView imageView = icon.getImageView(ICON_SIZE);
        imageView.fitWidthProperty().bind(iconScale.xProperty());
        imageView.fitHeightProperty().bind(iconScale.yProperty());
        // Shifting left by half the width and up by the full height anchors the icon's bottom
        // centre at the translated point, like a pin.
        imageView.translateXProperty().bind(iconScale.xProperty().divide(2).negate());
        imageView.translateYProperty().bind(iconScale.yProperty().negate());

        translate = new Translate();
        // The position transform is added after the size bindings, and updateFrom writes to it on
        // every update.
        imageView.getTransforms().addAll(translate);

        getChildren().addAll(imageView);

        numberLayer.ifPresent(ol -> ol.addNodeForObject(mapNoteData.getId(), mapNoteData.getPoint(),
                numberIndicatorScale, REPORT_NUMBERING_X_OFFSET_FACTOR * iconScale.getX() / numberIndicatorScale.getX()));
    }

    /**
     * The point is rotated by the shared map Rotate at call time, so the position is correct only
     * for the angle current at the last update.
     */
    public void updateFrom(MapNoteData mapNoteData) {
        Point2D point = rotation.transform(mapNoteData.getPoint());
        translate.setX(point.getX());
        translate.setY(point.getY());
    }


    @Override
    public Node getNode() {
        return this;
    }

    /**
     * Only the note id is used, matching equals; a null id hashes to 31.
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
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MapNoteNode other = (MapNoteNode) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
