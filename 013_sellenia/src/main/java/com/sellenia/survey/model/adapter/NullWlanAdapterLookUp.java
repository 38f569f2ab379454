package com.sellenia.survey.model.adapter;

/**
 * Knows no adapters: every name gives the raw (unconverted) adapter.
 */
public final class NullWlanAdapterLookUp implements WlanAdapterLookUp {

    public static final NullWlanAdapterLookUp INSTANCE = new NullWlanAdapterLookUp();

    private NullWlanAdapterLookUp() {
    }

    @Override
    public WlanAdapter findWithName(String adapterName) {
        return WlanAdapter.RAW_ADAPTER;
    }
}
