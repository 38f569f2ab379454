/*
 * Static queries that select composite access points from the domain's repository by combining
 * specifications. Each of the four listing methods pairs the "my" or "other" access points on a
 * map with a measured-radio or simulated-radio filter, ANDs the two, and copies the repository
 * result into a list. listAccessPoints instead filters at radio level: it keeps an access point
 * that has at least one radio on band WlanBand.N which also matches the caller's radio
 * specification.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointSpecificationFactory;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.project.reader.v1dot2.CompositeAccessPointWithMeasuredRadiosSpecification;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.WlanBand;

import java.util.List;

public class AccessPointListingUtil {
    
    public static List<CompositeAccessPoint> listMeasuredOtherAccessPointsOn( Map map, SiteSurveyDomain domain ) {
        // Both specifications must match for an access point to be listed.
        Specification<CompositeAccessPoint> otherAndMapAndMeasured = new AndSpecification<CompositeAccessPoint>( AccessPointSpecificationFactory.otherAccessPointsOnMap( map, domain ), (Specification) new CompositeAccessPointWithMeasuredRadiosSpecification() );
        return CollectionUtils.listFrom( domain.getCompositeAccessPointRepository().findAll( otherAndMapAndMeasured ) );
    }

    public static List<CompositeAccessPoint> listSimulatedOtherAccessPointsOn( Map map, SiteSurveyDomain domain ) {
        Specification<CompositeAccessPoint> otherAndMapAndSimulated = new AndSpecification<CompositeAccessPoint>( AccessPointSpecificationFactory.otherAccessPointsOnMap( map, domain ), new CompositeAccessPointWithSimulatedRadiosSpecification() );
        return CollectionUtils.listFrom( domain.getCompositeAccessPointRepository().findAll( otherAndMapAndSimulated ) );
    }

    public static List<CompositeAccessPoint> listMeasuredMyAccessPointsOn( Map map, SiteSurveyDomain domain ) {
        Specification<CompositeAccessPoint> myAndMapAndMeasured = new AndSpecification<CompositeAccessPoint>( AccessPointSpecificationFactory.myAccessPointsOnMap( map, domain ), (Specification) new CompositeAccessPointWithMeasuredRadiosSpecification() );
        return CollectionUtils.listFrom( domain.getCompositeAccessPointRepository().findAll( myAndMapAndMeasured ) );
    }

    public static List<CompositeAccessPoint> listSimulatedMyAccessPointsOn( Map map, SiteSurveyDomain domain ) {
        Specification<CompositeAccessPoint> myAndMapAndSimulated = new AndSpecification<CompositeAccessPoint>( AccessPointSpecificationFactory.myAccessPointsOnMap( map, domain ), new CompositeAccessPointWithSimulatedRadiosSpecification() );
        return CollectionUtils.listFrom( domain.getCompositeAccessPointRepository().findAll( myAndMapAndSimulated ) );
    }

    /**
     * The caller's specification and the band check are tested on the same radio. An access point
     * whose band-N radio and whose matching radio are different radios is therefore not listed.
     */
    public static List<CompositeAccessPoint> listAccessPoints( Specification<Radio> radioSpec, SiteSurveyDomain domain ){
        final Specification<Radio> dot11nRadio = create80211nRadioSpecification();
        final AndSpecification<Radio> spec = new AndSpecification<Radio>(dot11nRadio, radioSpec );
        // listAll gets an anonymous specification that lifts the radio test from radios to access
        // points through hasRadio.
        return domain.getCompositeAccessPointRepository().listAll( new Specification<CompositeAccessPoint>() {
            @Override
            public boolean matches(CompositeAccessPoint ap) {
                return ap.hasRadio( spec );
            }
        });
    }
    
    public static Specification<Radio> create80211nRadioSpecification() {
        return new Specification<Radio>() {
            @Override
            public boolean matches( Radio radio ) {
                // A simulated radio is judged by its configured band, and a measured radio by the
                // band of getBestBandChannel. A non-simulated radio must be a DefaultRadio, or the
                // cast throws.
                if( radio.isSimulated() ) {
                    return ( (SimulatedRadio) radio ).getWlanBand().equals( WlanBand.N );
                } else {
                    return ( (DefaultRadio) radio ).getBestBandChannel().getBand().equals( WlanBand.N );
                }
            }
        };
    }
    
}
