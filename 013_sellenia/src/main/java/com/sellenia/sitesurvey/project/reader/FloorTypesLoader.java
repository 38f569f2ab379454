/*
 * Loads floor types from the floorTypes.xml configuration file into a repository, parsing the file
 * once and caching the parsed list in a static field. Each call adds fresh copies of the cached
 * types rather than the cached instances, and every copy flagged as default is passed to Floor as
 * the default floor type. If reading, parsing or adding fails, a single non-localized "default"
 * type at 20 dB per meter is added instead.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.survey.model.name.LocalizableName;
import com.sellenia.wifi.physics.AttenuationFactor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.log4j.Logger;

public class FloorTypesLoader {
  
  private static final Logger LOG = Logger.getLogger(FloorTypesLoader.class);
  
  private static final String DEFAULT_FLOOR_TYPE_FILE =  "floorTypes.xml";

  /**
   * Filled on the first successful parse and then reused by every later call; stays null if
   * parsing throws, so the next call tries the file again.
   */
  private static List<FloorType> defaultFloorTypes;

  public static void loadInitialFloorTypes(FloorTypeRepository floorTypeRepository) {
    try {
      for (FloorType defaultFloorType : getDefaultFloorTypes()) {
        FloorType floorTypeCopy = defaultFloorType.copy();
        
        floorTypeRepository.add(floorTypeCopy);
        
        if (floorTypeCopy.isDefault()) {
          Floor.setDefaultFloorType(floorTypeCopy);
        }
      }
    }
    catch (Exception e) {
      // Catches any exception, including one thrown after some copies were already added, so the
      // fallback can sit next to a partial load. The fallback type is not set as the floor
      // default.
      LOG.warn("Error in opening default floor types", e);
      floorTypeRepository.add(new FloorType(LocalizableName.nonLocalizedName("default"),
          AttenuationFactor.dBPerMeter(20.0)));
    }
  }

  private static List<FloorType> getDefaultFloorTypes() throws ValidityException,
      ParsingException, IOException {
    // Lazy initialization with no synchronization, so two first calls at the same time can each
    // parse the file.
    if (defaultFloorTypes == null) {
      InputStream inputStream = getDefaultFloorTypeAsStream();
      try {
        Builder builder = new Builder();
        Document document = builder.build(inputStream);
        Element element = document.getRootElement();
        defaultFloorTypes = new FloorTypesParser(element).parse();
      }
      finally {
        if (inputStream != null) {
          inputStream.close();
        }
      }
    }
    return defaultFloorTypes;
  }

  private static InputStream getDefaultFloorTypeAsStream()
      throws FileNotFoundException {
    return ConfigurationHelper.getConfigFileAsStream(DEFAULT_FLOOR_TYPE_FILE);
  }

}
