/*
 * Adds survey route point actions to a JavaFX popup menu. For the clicked point it asks the
 * editing logic to select a route point, then offers a delete entry and a move entry, each only
 * when the logic allows it. Each action hands its logic call to runInAwtThread instead of running
 * it in the JavaFX event handler.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class SurveyPopupMenuContributor implements PointBasedPopupMenuContributor {
    SurveyRoutePointEditingLogic logic;

    public SurveyPopupMenuContributor(SurveyRoutePointEditingLogic logic) {
        super();
        this.logic = logic;
    }

    private BaseAction createDeleteSurveyPointAction() {
        // The title is looked up from Messages each time the action is created, which happens on
        // each contribute call.
        return new BaseAction(Messages.getString("SurveyPopupMenuContributor.deleteSurveyPointTitle")) {

            @Override
            public Consumer<ActionEvent> eventHandler() {
                return (ActionEvent) -> {
                    SwingUtilitiesSellenia.runInAwtThread(() -> {
                        logic.deactivateRoutePoint();
                    });
                };
            }

        };
    }

    private BaseAction createMoveSurveyPointAction() {
        return new BaseAction(Messages.getString("SurveyPopupMenuContributor.moveSurveyPointTitle")) {

            @Override
            public Consumer<ActionEvent> eventHandler() {
                return (ActionEvent) -> {
                    SwingUtilitiesSellenia.runInAwtThread(() -> {
                        logic.activeSurveyRoutePointHandle();
                    });
                };
            }

        };
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, Point<Double> point) {
        // Selection must happen first, because both checks below read the state this call sets.
        logic.selectRoutePoint(point);
        // The group is opened only when at least one action applies, so no empty group is added to
        // the menu.
        if (logic.isEditableRoutePointSelected() || logic.isDeletableRoutePointSelected()) {
            builder.beginGroup();
            // Delete is added before move, which fixes their order within the group.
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
