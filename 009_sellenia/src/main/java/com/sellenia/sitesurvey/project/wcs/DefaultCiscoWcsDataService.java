/*
 * Keeps Cisco WCS access point data attached to survey maps. projectOpened rebuilds the set of
 * maps that hold mapping data, addMapping stores the CSV read from an AirMagnet TAR stream on one
 * map, and a repository listener drops removed maps. Reads reparse each tracked map's stored CSV
 * through withWcsAccessPoints; getAccessPoints caches the combined list, so every change to the
 * set clears that cache.
 */
package com.sellenia.sitesurvey.project.wcs;

import com.sellenia.commons.functors.Closure;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.AirMagnetParser;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.Record;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.RecordImageResourceLookup;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsAccessPoint;
import com.sellenia.sitesurvey.project.export.wcs.airmagnet.WcsFloor;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.InputStreamFactory;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.WcsRadioMappingData;
import com.sellenia.survey.repository.BaseRepositoryListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xeustechnologies.jtar.TarEntry;

/**
 * Simple class to access and modify Cisco WCS data.
 */
public class DefaultCiscoWcsDataService implements CiscoWcsDataService {

    public static final String COMPONENT_NAME = "wcs";

    /**
     * Maps that hold non-empty WCS mapping data. The access point cache is built from this set, so
     * the cache is cleared whenever the set is rebuilt or a map is added or removed.
     */
    final Set<Map> mapsWithWcsAccessPoints = new HashSet<>();
    private final MapRepository mapRepository;
    /**
     * A soft reference lets the garbage collector drop the cached list under memory pressure; get
     * then returns null and the list is rebuilt. It starts empty, so the first call parses.
     */
    private Reference<List<WcsAccessPoint>> softCache = new SoftReference<>(null);

    public DefaultCiscoWcsDataService(MapRepository mapRepository) {
        this.mapRepository = mapRepository;
        mapRepository.addListener(new BaseRepositoryListener<Map>() {
            @Override
            public void elementRemoved(Map map) {
                // Iterating over a copy avoids ConcurrentModificationException while removing; the
                // cache is cleared only when an equal map was actually removed.
                for (Map mapWithAp : new HashSet<>(mapsWithWcsAccessPoints)) {
                    if (mapWithAp.equals(map)) {
                        mapsWithWcsAccessPoints.remove(mapWithAp);
                        softCache.clear();
                    }
                }
            }
        });
    }

    @Override
    public void projectOpened() {
        // The cache is cleared first so no list from the previous project survives the rebuild.
        softCache.clear();
        mapsWithWcsAccessPoints.clear();
        mapRepository.forEach(map -> {
            if (!map.getWcsMappingData().isEmpty()) {
                mapsWithWcsAccessPoints.add(map);
            }
        });
    }

    @Override
    public void addMapping(Map map, InputStreamFactory inputStreamFactory) throws IOException {
        // The specification selects TAR entries whose name ends in .csv.
        InputStream inputStream = AirMagnetParser.seekToEntry(createCsvTarEntrySpecification(), inputStreamFactory.create());
        try {
            map.setWcsMappingData(WcsRadioMappingData.createFromStream(new ID(), inputStream));
        } finally {
            // The stream is closed even when parsing throws; a failure then skips the lines below,
            // leaving the set and cache unchanged.
            IOUtils.closeIgnoringException(inputStream);
        }

        // Re-importing a map already in the HashSet keeps one entry; clearing the cache makes the
        // next read include the new data.
        mapsWithWcsAccessPoints.add(map);
        softCache.clear();
    }

    private Specification<TarEntry> createCsvTarEntrySpecification() {
        return new Specification<TarEntry>() {
            @Override
            public boolean matches(TarEntry tarEntry) {
                return tarEntry.getName().endsWith(".csv");
            }
        };
    }

    @Override
    public java.util.Map<Map, WcsFloor> getMapsWithWcsAccessPoints() {
        // Parses every tracked map on each call without using the cache; maps whose CSV yields no
        // access points are left out.
        final HashMap<Map, WcsFloor> result = new HashMap<>();
        withWcsAccessPoints(new Closure<WcsAccessPointsOnMap>() {
            @Override
            public void execute(WcsAccessPointsOnMap wcsAccessPointsOnMap) {
                if (wcsAccessPointsOnMap.accessPoints.isEmpty()) {
                    return;
                }
                result.put(wcsAccessPointsOnMap.map, wcsAccessPointsOnMap.accessPoints.get(0).getFloor());
            }
        });
        return result;
    }

    @Override
    public List<WcsAccessPoint> getAccessPoints() {
        List<WcsAccessPoint> result = softCache.get();
        if (result != null) {
            return result;
        }

        // A one-element array lets the anonymous closure add to a list it cannot reassign; the raw
        // array is needed because Java forbids generic array creation.
        final List<WcsAccessPoint>[] holder = new List[] { new ArrayList<>() };
        withWcsAccessPoints(new Closure<WcsAccessPointsOnMap>() {
            @Override
            public void execute(WcsAccessPointsOnMap wcsAccessPointsOnMap) {
                holder[0].addAll(wcsAccessPointsOnMap.accessPoints);
            }
        });
        result = holder[0];

        // Reached only after every map parsed, since an exception from any map propagates before
        // caching.
        softCache = new SoftReference<>(result);

        return result;
    }

    /**
     * Parses the stored CSV of each map in the set and hands the map with its access points to the
     * closure. Checked failures are rethrown unchecked, so one bad map ends the whole pass.
     * HashSet order is unspecified, so map order varies.
     */
    private void withWcsAccessPoints(Closure<WcsAccessPointsOnMap> closure) {
        for (Map mapWithWcsAccessPoints : mapsWithWcsAccessPoints) {
            try {
                InputStream inputStream = streamForEntry(mapWithWcsAccessPoints);
                List<WcsAccessPoint> parsedAccessPoints = AirMagnetParser.parseCsv(inputStream, imageResourceLookupFor(mapWithWcsAccessPoints));
                closure.execute(new WcsAccessPointsOnMap(parsedAccessPoints, mapWithWcsAccessPoints));
            } catch (IOException | RecordNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private InputStream streamForEntry(Map map) throws IOException, RecordNotFoundException {
        // A map whose mapping data is empty yields RecordNotFoundException, which
        // withWcsAccessPoints then wraps.
        if (map.getWcsMappingData().isEmpty()) {
            throw new RecordNotFoundException("No WCS mapping for map: " + map.getName());
        }
        return map.getWcsMappingData().getDataAsStream();
    }

    private static RecordImageResourceLookup imageResourceLookupFor(final Map map) {
        return new RecordImageResourceLookup() {
            @Override
            public ImageResource lookup(Record record) {
                /* Every record resolves to the image of this map. */
                return map.getImageResource();
            }
        };
    }

    /**
     * Pairs one map with the access points parsed from it, for the closures of
     * withWcsAccessPoints.
     */
    static class WcsAccessPointsOnMap {
        public List<WcsAccessPoint> accessPoints;
        public Map map;

        public WcsAccessPointsOnMap(List<WcsAccessPoint> accessPoints, Map map) {
            this.accessPoints = accessPoints;
            this.map = map;
        }
    }

}
