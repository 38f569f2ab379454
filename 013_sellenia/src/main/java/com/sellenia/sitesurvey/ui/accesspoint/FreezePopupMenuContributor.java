/*
 * Builds the freeze entry from the whole handle selection, all or nothing. Only if every handle is
 * an access point handle whose radios are all measured and unfrozen does it collect the measured
 * radios of those access points. It then adds one FreezeSelectedRadiosOnMapAction for that list. A
 * single other handle in the selection suppresses the entry entirely.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimeSource;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSelection;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.accesspoint.AccessPointService;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Adds a freeze action in the right-click menu
 * when user right-clicks a handle or several handles that are
 * access point markers.
 */
public class FreezePopupMenuContributor implements HandlePopupMenuContributor {

    private final AccessPointService accessPointService;
    private final TimeSource clock;

    public FreezePopupMenuContributor(AccessPointService accessPointService, TimeSource clock) {
        this.accessPointService = accessPointService;
        this.clock = clock;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
        List<MeasuredRadio<?, ?>> radios = findFreezableRadios(handleSystem.getHandleSelection());
        // An empty handle selection also ends here. allMatch over no handles is true, but
        // flat-mapping no access points yields an empty list.
        if ( radios.isEmpty() ) {
            return;
        }
        builder.beginGroup();
        builder.add(new FreezeSelectedRadiosOnMapAction(accessPointService, radios, clock));
        builder.endGroup();
    }

    private static List<MeasuredRadio<?, ?>> findFreezableRadios(HandleSelection handleSelection) {
        // Example: two access point handles, where one access point has a single simulated or
        // already frozen radio. The predicate fails, and the result is the empty list rather than
        // the other access point's radios.
        if ( handleSelection.handles().allMatch(isHandleOfFreezableAccessPoint()) ) {
            return handleSelection
                        .handles()
                        .map(AccessPointHandle.class::cast)
                        .map(AccessPointHandle::getAccessPoint)
                        .flatMap(AccessPoint::measuredRadios )
                        .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private static Predicate<Radio> isFreezable() {
        // A radio qualifies only if it is neither simulated nor already frozen.
        return r -> !r.isSimulated() && !r.isFrozen();
    }

    private static Predicate<Handle> isHandleOfFreezableAccessPoint() {
        return h -> (h instanceof AccessPointHandle)
                 && (((AccessPointHandle) h).getAccessPoint().radios().allMatch(isFreezable()));
    }

}
