/*
 * Builds a time view and a frequency view for each band in InspectorModel.FREQUENCY_BANDS, and
 * shows only the pair for the model's visible band, side by side in a grid. The pane widths are
 * bound to the grid width in a 2.5 : 7.5 ratio, that is 25% and 75%. The pair in the grid is
 * rebuilt whenever the visible band or the grid's visibility changes. The grid is wrapped by an
 * InspectorDisablingController, whose component is the pane given to callers.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class InspectorAllComponentsView {

    /**
     * Width weights; dividing by DIVIDER (10) gives the time view 0.25 and the frequency view 0.75
     * of the grid width.
     */
    private static final double SCALE_SMALL = 2.5;
    private static final double SCALE_LARGE = 7.5;
    private static final double DIVIDER = SCALE_SMALL + SCALE_LARGE;

    private final Pane rootPane;

    private final GridPane grid = new GridPane();

    /**
     * Filled once in the constructor with an entry for each band in FREQUENCY_BANDS.
     */
    private final Map<FrequencyBand, InspectorAllTimeComponentsView> timeComponentViews;
    private final Map<FrequencyBand, InspectorAllFrequencyComponentsView> frequencyComponentViews;

    public InspectorAllComponentsView( InspectorModel inspectorModel, ViewOffsetManager offsetManager ) {
        final ImmutableMap.Builder<FrequencyBand, InspectorAllTimeComponentsView> timeComponentViewsBuilder =
                ImmutableMap.builder();

        final ImmutableMap.Builder<FrequencyBand, InspectorAllFrequencyComponentsView> frequencyComponentViewsBuilder =
                ImmutableMap.builder();

        for ( FrequencyBand band : InspectorModel.FREQUENCY_BANDS ) {
            InspectorAllTimeComponentsView timeView = new InspectorAllTimeComponentsView( inspectorModel,
                    band,
                    offsetManager );

            timeView.getPane().prefWidthProperty().bind( grid.widthProperty().multiply( SCALE_SMALL / DIVIDER ) );

            InspectorAllFrequencyComponentsView frequencyView = new InspectorAllFrequencyComponentsView(
                    inspectorModel,
                    band );
            frequencyView.getPane().prefWidthProperty().bind( grid.widthProperty().multiply( SCALE_LARGE / DIVIDER ) );

            timeComponentViewsBuilder.put( band, timeView );
            frequencyComponentViewsBuilder.put( band, frequencyView );

        }

        // ImmutableMap.Builder.build throws if the same band was put twice.
        timeComponentViews = timeComponentViewsBuilder.build();
        frequencyComponentViews = frequencyComponentViewsBuilder.build();

        // When grid become visible we will add components into the grid.
        grid.visibleProperty().addListener( ( observable, oldValue, newValue ) -> {
            // Runs directly on the visibility change, unlike the band listener below, which defers
            // its rebuild.
            updateVisibleBand( inspectorModel.visibleBand().get() );
        } );

        InspectorDisablingController disablingController = new InspectorDisablingController(
                inspectorModel,
                grid );
        // Callers of getPane get this wrapper, while getGridPane returns the bare grid.
        rootPane = disablingController.getComponent();


        rootPane.getStyleClass().add( "color-component" );

        inspectorModel.visibleBand().addListener( ( observable, oldValue, newValue ) -> {

            // The band is read when notified and captured for the deferred call, so each change
            // schedules a rebuild for the band current at that moment.
            FrequencyBand band = inspectorModel.visibleBand().get();
            JavaFXUtil.runLaterInJfxThread( () -> {
                updateVisibleBand( band );
            } );
        } );
    }

    private void updateVisibleBand( FrequencyBand visibleBand ) {
        // Every view's height is unbound first, so views taken out of the grid stop tracking its
        // height.
        grid.getChildren().clear();

        timeComponentViews.values().forEach( it -> it.getPane().prefHeightProperty().unbind() );
        frequencyComponentViews.values().forEach( it -> it.getPane().prefHeightProperty().unbind() );

        // Expects visibleBand to be one of FREQUENCY_BANDS, since the looked-up views are used
        // without a null check.
        InspectorAllTimeComponentsView timeComponentView = timeComponentViews.get( visibleBand );
        InspectorAllFrequencyComponentsView frequencyComponentView = frequencyComponentViews.get( visibleBand );

        // When the grid is hidden it stays empty and only this band's pair is marked invisible;
        // panes of other bands keep their earlier visibility.
        if ( grid.isVisible() ) {

            timeComponentView.getPane().visibleProperty().set( true );
            // Column 0 holds the time view and column 1 the frequency view, both bound to the
            // grid's height.
            timeComponentView.getPane().prefHeightProperty().bind( grid.heightProperty() );

            grid.add( timeComponentView.getPane(), 0, 0 );

            frequencyComponentView.getPane().visibleProperty().set( true );
            frequencyComponentView.getPane().prefHeightProperty().bind( grid.heightProperty() );
            grid.add( frequencyComponentView.getPane(), 1, 0 );

        } else {
            // Not visible
            timeComponentView.getPane().visibleProperty().set( false );
            frequencyComponentView.getPane().visibleProperty().set( false );
        }
    }

    public Pane getPane() {
        return rootPane;
    }

    public Pane getGridPane() {
        return grid;
    }
    
    public InspectorAllTimeComponentsView getTimeComponentForBand( FrequencyBand band ) {
        // Returns null for a band outside FREQUENCY_BANDS, as ImmutableMap.get does for absent
        // keys.
        return timeComponentViews.get( band );
    }
    
    public InspectorAllFrequencyComponentsView getFrequencyComponentForBand( FrequencyBand band ) {
        return frequencyComponentViews.get( band );
    }
}
