/*
 * Keeps a positioning requirements model and its view in step in both directions. Model updates
 * push area accuracy, map accuracy and average positioning error into the view. A change listener
 * on each of the three view properties converts that value and writes it back to the model. The
 * constructor wires both sides and then pushes the model's current values once, so the view starts
 * in sync.
 */
package com.sellenia.sitesurvey.ui.requirements;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.wifi.physics.Length;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PositioningRequirementsPresenter {

    final PositioningRequirementsModel model;
    final PositioningRequirementsView view;

    public PositioningRequirementsPresenter(PositioningRequirementsModel model, PositioningRequirementsView view) {
        super();

        this.model = model;
        model.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                updateViewFromModel();
            }
        });

        this.view = view;
        initViewAreaAccuracyListener();
        initViewMapAccuracyListener();
        initViewAveragePositioningErrorListener();

        // Initial push, so the view shows the model's values before any model update event
        // arrives.
        updateViewFromModel();
    }

    /**
     * Converts model types to the view's plain numbers: Percentage through toPercentageDouble and
     * Length through getValue.
     */
    public void updateViewFromModel() {
        view.setAreaAccuracy(model.getAreaAccuracy().toPercentageDouble());
        view.setMapAccuracy(model.getMapAccuracy().toPercentageDouble());
        view.setAverageError(model.getAveragePositioningError().getValue());
    }

    private void initViewAreaAccuracyListener() {
        view.addAreaAccuracyPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Reads the view's current value rather than the event's new value and interprets
                // it as percents, for example 95.0 becomes Percentage.fromPercents(95.0).
                Percentage areaAccuracy = Percentage.fromPercents(view.getAreaAccuracy());
                model.setAreaAccuracy(areaAccuracy);
            }
        });
    }

    private void initViewMapAccuracyListener() {
        view.addMapAccuracyPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Percentage mapAccuracy = Percentage.fromPercents(view.getMapAccuracy());
                model.setMapAccuracy(mapAccuracy);
            }
        });
    }

    private void initViewAveragePositioningErrorListener() {
        view.addAverageErrorPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The view's number is taken as metres when converted back into a Length.
                Length averageError = Length.metres(view.getAverageError());
                model.setAveragePositioningError(averageError);
            }
        });
    }

    public void showDialog() {
        view.showInDialog();
    }
}
