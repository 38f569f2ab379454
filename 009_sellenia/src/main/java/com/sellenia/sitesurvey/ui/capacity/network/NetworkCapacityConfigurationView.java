package com.sellenia.sitesurvey.ui.capacity.network;

/**
 * The action depends only on this. NetworkCapacityConfigurationViewUIImpl is the JavaFX-backed
 * implementation.
 */
public interface NetworkCapacityConfigurationView {

    /**
     * Shows/hides the view to network capacity configuration dialog.
     *
     * @param visible shows/sets the view visible when {@code true},
     *                           concealed otherwise.
     */
    void setVisible(boolean visible);

}
