/*
 * Renders one bookmark as a star icon centred on its point and, if a label layer is given,
 * registers a number label there. Size and rotation come from Scale and Rotate objects owned by
 * the layer and bound here, so they follow zoom and map rotation without per-node work. Only the
 * position, held in the private Translate, is set per node through updateFrom.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.brand.IconManager;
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
    
    private static final Image STARRED_ICON = IconManager.getIconAsJfxImage("survey-bookmark-96x96.png");
    
    private final ID id;
    private final Translate translate;


    public SurveyBookmarkNode(SurveyBookmarkData data, Scale iconScale, Scale numberIndicatorScale,
            Optional<ObjectNumberLabelLayer<ID>> numberLayer, Rotate iconRotate ) {
        id = data.getId();

        ImageView iconView = new ImageView( STARRED_ICON );
        // The scale's X and Y serve as pixel width and height, and half of each is subtracted so
        // the icon's centre, not its top-left corner, sits on the point.
        iconView.fitWidthProperty().bind( iconScale.xProperty() );
        iconView.fitHeightProperty().bind( iconScale.yProperty() );
        iconView.translateXProperty().bind( iconScale.xProperty().divide(2.0).negate() );
        iconView.translateYProperty().bind( iconScale.yProperty().divide(2.0).negate() );

        // Pivots the shared rotation at the icon centre; each new node rebinds it to the same
        // expression.
        iconRotate.pivotXProperty().bind( iconScale.xProperty().divide(2.0) );
        iconRotate.pivotYProperty().bind( iconScale.yProperty().divide(2.0) );

        translate = new Translate();
        iconView.getTransforms().addAll(translate, iconRotate);
        
        getChildren().addAll( iconView );
        numberLayer.ifPresent(l -> {
            // The last argument is computed once from the current scales and does not follow later
            // changes; for an icon size of 34 and an indicator factor of 1.0 it is 27.2.
            l.addNodeForObject(data.getId(), 
                    data.getPoint(), numberIndicatorScale,
                    iconScale.getX() * 0.8 / numberIndicatorScale.getX());
        });
    }



    public void updateFrom(SurveyBookmarkData data) {
        // Only moves the icon; the number label registered in the constructor is not repositioned
        // here.
        translate.setX( data.getPoint().getX() );
        translate.setY( data.getPoint().getY() );        
    }

    @Override
    public Node getNode() {
        return this;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Identity is the bookmark ID alone, so two nodes for the same bookmark are equal whatever
        // their position.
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
        SurveyBookmarkNode other = (SurveyBookmarkNode) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        }
        else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
    
    
}
