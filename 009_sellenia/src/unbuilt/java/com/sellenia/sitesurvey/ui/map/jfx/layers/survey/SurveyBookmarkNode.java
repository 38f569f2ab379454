/*
 * Group holding one bookmark icon whose size follows the layer's shared icon Scale and whose
 * position comes from the bookmark point. The Scale's x and y serve as the pixel width and height
 * of the image. Half of each is used both as the offset that centres the image and as the pivot of
 * the shared Rotate. When a number layer is given, a label for the bookmark is registered there as
 * the node is created.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectNode;
import com.sellenia.survey.model.entity.ID;

import java.util.Optional;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

public class SurveyBookmarkNode extends Group implements LayerObjectNode {
    
    private static final Image STARRED_ICON = ThemeIcon.SURVEY_BOOKMARK.getImage();

    private final ID id;
    private final Translate translate;

    public SurveyBookmarkNode(SurveyBookmarkData data, Scale iconScale, Scale numberIndicatorScale, Optional<ObjectNumberLabelLayer<ID>> numberLayer, Rotate rotate) {
        this.id = data.getId();
        
        ImageView image = new ImageView(STARRED_ICON);
        image.fitWidthProperty().bind(iconScale.xProperty());
        image.fitHeightProperty().bind(iconScale.yProperty());
        
        // Shifting by minus half the size centres the image on its local origin, so a 34-pixel
        // icon moves by -17 in each direction.
        image.translateXProperty().bind(iconScale.xProperty().divide(2.0).negate());
        image.translateYProperty().bind(iconScale.yProperty().divide(2.0).negate());
        
        rotate.pivotXProperty().bind(iconScale.xProperty().divide(2.0));
        rotate.pivotYProperty().bind(iconScale.yProperty().divide(2.0));

        this.translate = new Translate();
        
        // Transforms apply in list order. The translate stays at 0,0 until updateFrom moves it to
        // the bookmark point.
        image.getTransforms().addAll(translate, rotate);
        
        getChildren().addAll(image);
        
        // The last argument is read once, not bound: with an icon size of 34 and an indicator
        // factor of 1.0 it is 27.2, and later scale changes do not alter it.
        numberLayer.ifPresent(layer -> layer.addNodeForObject(data.getId(), data.getPoint(), numberIndicatorScale, (0.8 * iconScale.getX()) / numberIndicatorScale.getX()));
    }
    
    public void updateFrom(SurveyBookmarkData data) {
        translate.setX(data.getPoint().getX());
        translate.setY(data.getPoint().getY());
    }

    @Override
    public Node getNode() {
        return this;
    }

    /**
     * Only the bookmark ID is used, as in equals.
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
        SurveyBookmarkNode other = (SurveyBookmarkNode) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        }
        else if (!id.equals(other.id))
            return false;
        return true;
    }
}
