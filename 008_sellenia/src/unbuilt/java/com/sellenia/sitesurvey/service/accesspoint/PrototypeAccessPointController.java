/*
 * Keeps the service's prototype composite access point in step with a chosen source access point.
 * setProtoSource copies the source's radios into the prototype as simulated radios, and after
 * start() a repository listener copies them again whenever the source is updated. The controller
 * also remembers the previous source, so that when the current one is removed from the repository
 * the previous one becomes the source again. The prototype's radios are not copied again at that
 * point.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.DefaultSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.ArrayList;
import java.util.List;

public class PrototypeAccessPointController {

    private CompositeAccessPoint protoSource;
    private final AccessPointService service;
    private CompositeAccessPoint previousProtoSource;

    public PrototypeAccessPointController(AccessPointService service) {
        this.service = service;
    }

    /**
     * Must be called before updates and removals are tracked; each call registers another
     * listener, and it returns this for chaining.
     */
    public PrototypeAccessPointController start() {
        service.getCompositeAccessPointRepository().addListener(new RepositoryListener<CompositeAccessPoint>() {

            public void elementUpdated(CompositeAccessPoint updatedElement, String propertyName) {
                if (updatedElement.equals(protoSource)) {
                    service.getPrototypeCompositeAccessPoint().copyRadiosFrom(createSimulatedRadioListFrom(updatedElement.getRadios()));
                }
            }

            public void elementAdded(CompositeAccessPoint addedElement) {
            }

            public void elementRemoved(CompositeAccessPoint removedElement) {
                // The previous source is cleared first, so when both fields hold the removed
                // element, nothing removed is restored below.
                if (removedElement.equals(previousProtoSource)) {
                    previousProtoSource = null;
                }
                if (removedElement.equals(protoSource)) {
                    protoSource = null;
                    if (previousProtoSource != null) {
                        protoSource = previousProtoSource;
                    }
                }
            }
        });
        return this;
    }

    public void setProtoSource(CompositeAccessPoint protoSource) {
        // The source must not be null, since its radios are read right away.
        this.previousProtoSource = this.protoSource;
        this.protoSource = protoSource;
        service.getPrototypeCompositeAccessPoint().copyRadiosFrom(createSimulatedRadioListFrom(protoSource.getRadios()));
    }

    private List<Radio> createSimulatedRadioListFrom(List<Radio> radios) {
        List<Radio> result = new ArrayList<Radio>();
        for (Radio each : radios) {
            if (each instanceof SimulatedRadio) {
                result.add(each);
            } else {
                // Any radio that is not simulated is cast to DefaultRadio; its band and channel
                // carry over, while the antenna comes from the service's default.
                result.add(createSimulatedRadioFrom((DefaultRadio)each));
            }
        }
        return result;
    }

    private DefaultSimulatedRadio createSimulatedRadioFrom(DefaultRadio measuredRadio) {
        DefaultSimulatedRadio simulatedRadio = new DefaultSimulatedRadio();
        simulatedRadio.setAntenna(service.getDefaultAntennaType());
        simulatedRadio.setWlanBand(measuredRadio.getBandChannel().getBand());
        simulatedRadio.setChannel(measuredRadio.getChannel());
        return simulatedRadio;
    }
}
