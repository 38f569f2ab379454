package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.survey.application.ui.analysis.VisualizationOptionsView;

/**
 * Should be implemented by visualization types that
 * support adapter selection
 *
 */
public interface AdapterSelectionHeatmapOptionSupport {

    /**
     * Get current decision if we should display this option or not.
     * Can be different from the result of #getHiddenAdapterSelectionOptionVisibleState().
     *
     * @return whether option should be visible in this set visualization
     */
    boolean isShowAdapterSelection();

    /**
     * Return the view of this option.
     *
     * @return Visualization view to add the options to.
     */
    VisualizationOptionsView getView();

    /**
     * Get the visible state of this option if it was forced hidden by user.
     *
     * @return the last visible state if user has decided to set the option hidden.
     */
    HiddenAdapterSelectionOptionVisibleState getHiddenAdapterSelectionOptionVisibleState();

    /**
     * Is the default adapter currently selected in the adapter selection component of the visualization
     */
    boolean isDefaultAdapterSelected();
}
