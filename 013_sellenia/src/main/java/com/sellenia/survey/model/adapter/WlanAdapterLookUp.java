package com.sellenia.survey.model.adapter;

/**
 * Finds an adapter by its name.
 */
public interface WlanAdapterLookUp {

    /**
     * The adapter of that name, or a default adapter when there is none.
     */
    WlanAdapter findWithName(String adapterName);
}
