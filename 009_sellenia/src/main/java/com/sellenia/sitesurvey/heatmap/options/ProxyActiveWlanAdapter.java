/*
 * Forwards get to a replaceable ActiveWlanAdapter, so holders of this proxy see the new delegate
 * on their next call after setDelegate.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.survey.model.adapter.WlanAdapter;

public class ProxyActiveWlanAdapter implements ActiveWlanAdapter {

    private ActiveWlanAdapter delegate;

    public ProxyActiveWlanAdapter(ActiveWlanAdapter delegate) {
        this.delegate = delegate;
    }

    public void setDelegate(ActiveWlanAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public WlanAdapter get() {
        return delegate.get();
    }
}
