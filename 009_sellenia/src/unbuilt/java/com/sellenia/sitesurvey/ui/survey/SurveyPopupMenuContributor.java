/*
 * Adds survey route point actions to a map context menu. Each time the menu is built, the point
 * under the mouse is first selected in the shared editing logic. Only if that point can be deleted
 * or moved is a titled group added, holding a delete action, a move action or both. The chosen
 * action calls back into the same logic.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

/**
 *
 * Delete or move survey route point in the context menu
 *
 */
public class SurveyPopupMenuContributor implements PointBasedPopupMenuContributor {
	
	final SurveyRoutePointEditingLogic logic;
	
	public SurveyPopupMenuContributor(SurveyRoutePointEditingLogic logic) {
		this.logic = logic;
	}
	
    private BaseAction createDeleteSurveyPointAction() {
        return new BaseAction(
                Messages.getString("SurveyPopupMenuContributor.deleteSurveyPointTitle")) {

			@Override
			public Consumer<ActionEvent> eventHandler() {
				// Deleting deactivates the selected route point through the logic; this class
				// keeps no state of its own.
				return event -> logic.deactivateRoutePoint();
			}
        };
    }
    
    private BaseAction createMoveSurveyPointAction() {
        return new BaseAction(Messages.getString("SurveyPopupMenuContributor.moveSurveyPointTitle")) {

			@Override
			public Consumer<ActionEvent> eventHandler() {
				return event -> logic.activeSurveyRoutePointHandle();
			}
        	
        };
    }
	
	@Override
	public void contribute(JfxPopupMenuBuilder builder, Point<Double> mouseOnSurfacePointInMap) {
		
		// Selection must come first, since every check below reads the point it selects.
		logic.selectRoutePoint(mouseOnSurfacePointInMap);
		
        if (logic.isEditableRoutePointSelected()
                || logic.isDeletableRoutePointSelected()) {

            // When neither action applies, nothing is added, not even the header.
            builder.beginGroup();
           
            PointBasedPopupMenuContributor.addHeaderMenuItem(builder.getMenuItemList(),
            		Messages.getString("SurveyNameColumn.Title"));
            
            if (logic.isDeletableRoutePointSelected()) {
                builder.add(createDeleteSurveyPointAction());
            }
            
            if (logic.isEditableRoutePointSelected()) {
                builder.add(createMoveSurveyPointAction());
            }

            builder.endGroup();
        }
		
	}

}
