/*
 * Wraps a WCS site as a NodeObject, using the site's name field as the display name and returning
 * the site itself from getIt.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsSite;

public class SiteNodeObject implements NodeObject {

    private final WcsSite site;

    public SiteNodeObject(WcsSite site) {
        super();
        this.site = site;
    }

    @Override
    public String getName() {
        return site.name;
    }

    @Override
    public Object getIt() {
        return site;
    }

}
