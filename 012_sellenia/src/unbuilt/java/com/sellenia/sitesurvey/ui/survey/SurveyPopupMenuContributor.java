/*
 * Adds delete and move entries for a survey route point to a popup menu, but only when the clicked
 * point selects a route point that can be edited.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.ui.handle.PointBasedPopupMenuContributor;
import com.sellenia.ui.menu.PopupMenuBuilder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SurveyPopupMenuContributor implements PointBasedPopupMenuContributor {

    private SurveyRoutePointEditingLogic logic;

    public SurveyPopupMenuContributor(SurveyRoutePointEditingLogic logic) {
        this.logic = logic;
    }

    /**
     * The action carries no point of its own; it acts on whatever route point the logic holds as
     * selected when the action is triggered.
     */
    private AbstractAction createDeleteSurveyPointAction() {
        return new AbstractAction(Messages.getString("SurveyPopupMenuContributor.deleteSurveyPointTitle")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                logic.deactivateRoutePoint();
            }

        };
    }

    private AbstractAction createMoveSurveyPointAction() {
        return new AbstractAction(Messages.getString("SurveyPopupMenuContributor.moveSurveyPointTitle")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                logic.activeSurveyRoutePointHandle();
            }

        };
    }

    @Override
    public void contribute(PopupMenuBuilder builder, Point<Double> point) {
        // Selection runs on every call, before the check, even when no entries end up added.
        logic.selectRoutePoint(point);
        if (logic.isEditableRoutePointSelected()) {
            // Both entries go into one group.
            builder.beginGroup();
            builder.add(createDeleteSurveyPointAction());
            builder.add(createMoveSurveyPointAction());
            builder.endGroup();
        }
    }

}
