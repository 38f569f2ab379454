/*
 * Gives each map a requirement share based on its client area in square metres. The result is
 * cached in a context until a map, coverage-area or hole-in-floor change clears it. The
 * constructor registers one listener on each of those repositories; each listener clears the cache
 * and then fires updateSupport, so subscribers added through addUpdateListener can query again.
 * getRequirementContext rebuilds the context lazily on its first call after a clear.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.capacity.RepositoryListenerFactory;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.visualization.capacity.context.AreaBasedMapRequirementContext;
import com.sellenia.visualization.capacity.context.AreaBasedMapRequirementContextImp;
import com.sellenia.visualization.capacity.context.MapRequirementContext;

import java.awt.geom.Area;
import java.util.List;
import java.util.Set;

public class RequirementShareCalculator implements RequirementShareProvider
{
    private final MapRepository mapRepository;
    private final CoverageAreaRepository coverageAreaRepository;

    /**
     * Package-visible so the listener classes can fire it after clearing the cache.
     */
    final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * Null marks the cache as stale, and the next call to getRequirementContext rebuilds it.
     */
    private AreaBasedMapRequirementContext requirementContext = null;


    public RequirementShareCalculator( MapRepository mapRepository, CoverageAreaRepository coverageAreaRepository,
                                       HoleInFloorRepository holeInFloorRepository )
    {
        this.mapRepository = mapRepository;
        this.coverageAreaRepository = coverageAreaRepository;
        mapRepository.addListener( RepositoryListenerFactory.createListenerFor( new MapChangeListener2( this ) ) );
        coverageAreaRepository.addListener( createCoverageAreaListener() );
        holeInFloorRepository.addListener( createHoleInFloorListener() );
    }


    void clearCache()
    {
        requirementContext = null;
    }


    @Override
    public double getShareForMaps( Set<Map> maps )
    {
        double result = 0;
        for( Map map : maps )
        {
            result += getShareForMap( map );
        }
        return result;
    }


    @Override
    public double getShareForMap( Map map )
    {
        // Keyed by the map's UUID, the same key under which getRequirementContext registered it.
        return getRequirementContext().getRequirementShareForMap( map.getId().toUuid() );
    }


    private RepositoryListener<CoverageArea> createCoverageAreaListener()
    {
        return new CoverageAreaListener( this );
    }


    private RepositoryListener<HoleInFloor> createHoleInFloorListener()
    {
        return new HoleInFloorListener( this );
    }


    @Override
    public void addUpdateListener( UpdateListener updateListener )
    {
        updateSupport.addUpdateListener( updateListener );
    }


    public MapRequirementContext getRequirementContext()
    {
        if( requirementContext != null )
        {
            return requirementContext;
        }

        requirementContext = new AreaBasedMapRequirementContextImp();
        mapRepository.listAll().forEach( m ->
            {
                double areaInM2 = 0;
                List<Area> areas = coverageAreaRepository.getClientAreaPolygonsForMap( m, false );
                // A map with no client area polygons counts its full width times height; a 200 by
                // 100 map, for example, gives 20000 before scaling.
                if( areas.isEmpty() )
                {
                    areaInM2 = m.getWidth() * m.getHeight();
                }
                else
                {
                    for( Area area : areas )
                    {
                        try
                        {
                            // Areas of all convertible polygons are added together into one total
                            // for the map.
                            areaInM2 += MultiPolygon2D.createFromAwtArea( area ).getArea();
                        }
                        catch( IllegalArgumentException e )
                        {
                            // areas that cannot be converted are left out
                        }
                    }
                }
                // Both the full-map total and the polygon total are converted to square metres
                // using that map's scale.
                areaInM2 = com.sellenia.survey.model.map.Area.toAreaInSquareMetres( areaInM2, m.getScale() );
                requirementContext.addMap( m.getId().toUuid(), areaInM2 );
            } );
        // Called only once, after every map has been added, so the context sees all the map areas
        // at once.
        requirementContext.initialize();
        return requirementContext;
    }

}
