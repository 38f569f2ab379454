/*
 * Suggests a wall type for a CAD layer name. The constructor loads case-insensitive regex rules
 * from a JSON mapping, taken from the file named by the cad.autolayer.mappings property or else
 * from a bundled resource. It also loads exact name-to-wall-type pairs from the supplied cache.
 * tryMatch checks the exact pairs first and then the rules in file order.
 * saveLayerToWallTypeMapping merges new exact pairs, trims them to a size cap and writes the whole
 * set back to the cache. Setting the cad.autolayer.disable system property to true turns off both
 * matching and saving.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutomaticLayerDetection {

    private static final Logger LOGGER = LoggerFactory.getLogger(AutomaticLayerDetection.class);

    /**
     * Upper bound on exact pairs kept, enforced only while saving. Pairs loaded from the cache at
     * construction are not trimmed.
     */
    private static final int LOCAL_LAYER_CACHE_MAX_SIZE = 2000;
    /**
     * Read once when the class loads. Boolean.getBoolean is true only when the property's value is
     * "true", ignoring case.
     */
    private static final boolean AUTODETECT_DISABLED = Boolean.getBoolean("cad.autolayer.disable");

    private final CadLayerSelectionCache cadLayerSelectionCache;
    private final List<PatternWrapper> defaultMapping;
    private final Map<String, String> localMapping;


    /**
     * When detection is disabled this only logs and still returns a stream. If the custom file
     * cannot be opened, the RuntimeException surfaces inside initDefaultLayerMappingConfig's try
     * block, so it is logged there and an empty config is used instead.
     */
    private static InputStream getDefaultLayerMapping() {
        if (AUTODETECT_DISABLED) {
            LOGGER.info("Automatic CAD layer detection is disabled");
        }

        if (System.getProperty("cad.autolayer.mappings") != null) {
            try {
                return new FileInputStream(System.getProperty("cad.autolayer.mappings"));
            } catch (IOException e) {
                throw new RuntimeException("Error reading custom cad layer matchers from "
                        + System.getProperty("cad.autolayer.mappings"), e);
            }
        }

        return AutomaticLayerDetection.class.getResourceAsStream("default-layer-mapping.json");
    }


    public AutomaticLayerDetection(CadLayerSelectionCache cache) {
        this(cache, AutomaticLayerDetection::getDefaultLayerMapping);
    }


    protected AutomaticLayerDetection(CadLayerSelectionCache cadLayerSelectionCache,
            Supplier<InputStream> mappingSupplier) {
        this.cadLayerSelectionCache = cadLayerSelectionCache;

        // Each rule must carry a pattern, because the Optional is read with get outside any try
        // block and an absent one makes the constructor throw. The rule list keeps file order,
        // which sets the priority of the rules.
        this.defaultMapping = initDefaultLayerMappingConfig(mappingSupplier).getMappings().stream()
                .map(mapping -> new PatternWrapper(this,
                        Pattern.compile(mapping.getPattern().get(), Pattern.CASE_INSENSITIVE), mapping.getWallType()))
                .collect(Collectors.toList());

        // Collectors.toMap throws IllegalStateException if the cache holds two entries with the
        // same match key.
        this.localMapping = cadLayerSelectionCache.getLayerSelectionCache().getMappings().stream()
                .collect(Collectors.toMap(mapping -> mapping.getMatch().get(), LayerMapping::getWallType));
    }


    /**
     * Any failure is logged and turned into an empty config. For example, a missing bundled
     * resource gives a null stream, the reader constructor throws, and the error is caught here.
     */
    private LayerMappingConfig initDefaultLayerMappingConfig(Supplier<InputStream> mappingSupplier) {
        try (InputStream is = mappingSupplier.get();
                InputStreamReader isr = new InputStreamReader(is, Charset.forName("UTF-8"))) {

            return new Gson().fromJson(isr, LayerMappingConfig.class);
        } catch (Exception e) {
            LOGGER.error("Error initializing default layer mapping", e);
            return new LayerMappingConfig();
        }
    }


    public void saveLayerToWallTypeMapping(Map<String, String> mapping) {
        if (AUTODETECT_DISABLED) {
            return;
        }

        // New pairs overwrite existing values for the same layer names.
        localMapping.putAll(mapping);

        // Removes keys in the map's iteration order until the size is at most the cap. The size
        // test comes first, so next is not called once the map is small enough. The loop stops
        // without removing anything further when it reaches a key from the new mapping. Example:
        // 2000 stored plus 3 new gives 2003, and up to 3 old keys are dropped before the first new
        // key is reached.
        Iterator<String> iterator = localMapping.keySet().iterator();
        while (localMapping.size() > LOCAL_LAYER_CACHE_MAX_SIZE && iterator.hasNext() && !mapping.containsKey(iterator.next())) {
            iterator.remove();
        }

        List<LayerMapping> exactMappings = new ArrayList<>();
        // Rebuilds the full list on every save and replaces the cached config as a whole, not
        // incrementally.
        localMapping.forEach((layer, wallType) -> exactMappings.add(LayerMapping.exactMatch(layer, wallType)));

        cadLayerSelectionCache.setLayerSelectionCache(new LayerMappingConfig(exactMappings));
    }

    /**
     * The exact lookup is case-sensitive. Rules are case-insensitive and use find, so "EXT-WALL"
     * matches a rule "wall" anywhere in the name.
     */
    public Optional<String> tryMatch(String s) {
        if (AUTODETECT_DISABLED) {
            return Optional.empty();
        }

        String match = localMapping.get(s);
        if (match != null) {
            return Optional.ofNullable(match);
        }

        // The first matching rule in file order wins, and no rule match gives an empty Optional.
        return defaultMapping.stream()
                .filter(matcher -> matcher.matches(s))
                .findFirst()
                .map(matcher -> matcher.wallType);
    }
}
