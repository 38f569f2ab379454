/*
 * Fills a floor type repository from the floorTypes.xml configuration file, parsing that file once
 * and caching the parsed list in a static field for later calls. Each cached type is added as the
 * copy returned by copy(). The copy flagged as default becomes Floor's default floor type. If
 * reading or parsing fails, a single non-localized "default" type is added instead, built with the
 * propagation value 20.0.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.PropagationProperties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloorTypesLoader {

    private static final Logger LOG = LoggerFactory.getLogger(FloorTypesLoader.class);

    private static final String DEFAULT_FLOOR_TYPE_FILE = "floorTypes.xml";

    /**
     * Stays null until the first successful parse. A failed parse leaves it null, so the next call
     * tries the file again.
     */
    private static List<FloorType> defaultFloorTypes;

    public static void loadInitialFloorTypes(FloorTypeRepository floorTypeRepository) {
        try {
            for (FloorType floorType : getDefaultFloorTypes()) {
                FloorType clone = floorType.copy();
                floorTypeRepository.add(clone);
                if (clone.isDefault()) {
                    Floor.setDefaultFloorType(clone);
                }
            }
        }
        catch (Exception e) {
            LOG.warn("Error in opening default floor types", e);
            FloorType defaultFloorType = new FloorType(LocalizableName.nonLocalizedName("default"),
                    PropagationProperties.createWithDefaultReflectionAndDiffraction(20.0));
            floorTypeRepository.add(defaultFloorType);
        }
    }

    private static List<FloorType> getDefaultFloorTypes() throws ValidityException, ParsingException,
            IOException {
        if (defaultFloorTypes == null) {
            InputStream inputStream = getDefaultFloorTypeAsStream();
            try {
                Document floorDocument = new Builder().build(inputStream);
                Element docElement = floorDocument.getRootElement();
                FloorTypesParser parser = new FloorTypesParser(docElement);
                defaultFloorTypes = parser.parse();
            }
            finally {
                // Runs whether parsing succeeds or throws, so the configuration stream is closed
                // on both paths.
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return defaultFloorTypes;
    }

    private static InputStream getDefaultFloorTypeAsStream() throws FileNotFoundException {
        return ConfigurationHelper.getConfigFileAsStream(DEFAULT_FLOOR_TYPE_FILE);
    }

}
