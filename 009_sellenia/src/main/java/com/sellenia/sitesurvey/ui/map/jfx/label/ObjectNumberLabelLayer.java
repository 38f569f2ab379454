/*
 * Layer that also places "#n" number labels next to objects that have an entry in a supplied
 * object-to-number map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.label;

import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.survey.model.entity.ID;

import java.util.Map;
import java.util.Optional;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.transform.Scale;

public class ObjectNumberLabelLayer<E> extends AbstractLabelLayer 
{
	private final Map<E, Integer> idToNumberMapping;
	
	protected final Scale numberIndicatorScale = new Scale();

    public ObjectNumberLabelLayer(MapModel mapModel, Optional<Runnable> mouseObjectEventSuppressor,
    		Optional<Double> reportScaleFactor, Map<E, Integer> idToNumberMapping) {
        super(mapModel, mouseObjectEventSuppressor, reportScaleFactor);
        
        this.idToNumberMapping = idToNumberMapping;
    }

	public void addNodeForObject(E object, Point2D position, Scale tagScale, double offsetY) {
		
		// Objects with no number in the mapping get no label.
		Integer objectNumber = idToNumberMapping.get(object);
		if(objectNumber != null) {
		
			SimpleDoubleProperty yOffset = new SimpleDoubleProperty();
			yOffset.set(offsetY);
			
			// Uses fresh ids; offsetY becomes the horizontal gap because CENTER_LEFT applies the
			// offset along x.
			LabelData wnlLabelData = new LabelData(new ID(), new ID(), 
					Optional.of("#" + objectNumber.toString()), 
					position.getX(), position.getY(), yOffset, Pos.CENTER_LEFT);
			
			// Zoom is fixed at 1 so the offset is not zoom-scaled, and the bounds are a snapshot
			// that later changes do not update.
			LabelNode wnlLabel = new LabelNode(wnlLabelData, tagScale, 
					new SimpleDoubleProperty(1.0), getMapModel().getMapRotate(), 
					new SimpleObjectProperty<Rectangle2D>(getMapModel().getWorldBounds()));
			wnlLabel.updateFrom(wnlLabelData);
			
			// Added straight to the pane without storing its LabelData per map, so
			// revalidateLabelScale never reaches this node.
			getPane().getChildren().add(wnlLabel.getNode());
		}
	}
}
