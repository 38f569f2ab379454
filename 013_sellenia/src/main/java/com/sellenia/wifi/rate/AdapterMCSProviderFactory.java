package com.sellenia.wifi.rate;

/**
 * Hands out the adapter MCS provider the program uses: the default tables.
 */
public final class AdapterMCSProviderFactory {

    private static final AdapterMCSProviderFactory INSTANCE = new AdapterMCSProviderFactory();

    private final AdapterMCSProvider provider = new DefaultAdapterMCSProvider();

    public static AdapterMCSProviderFactory getInstance() {
        return INSTANCE;
    }

    private AdapterMCSProviderFactory() {
    }

    public AdapterMCSProvider getMCSProvider() {
        return provider;
    }
}
