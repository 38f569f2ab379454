/*
 * Declares the operations on survey maps: creating one from an image file or from a named stream,
 * duplicating, removing the active or a given map, and replacing a map's image, plus access to the
 * active map selection and the map repository.
 */
package com.sellenia.sitesurvey.service.map;

import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface MapService {

    /**
     * The file-based operations return nothing and report the new or changed map, or the error,
     * through the given Result.
     */
    void newMap(File imageFile, Result<Map> result);
    
    Map newMap(String name, InputStream imageInputStream)
            throws IOException, ImageManagerException, ImageLoaderException;
    
    void removeActiveMap();

    Map duplicateMap(Map map) throws UnknownImageFormatException,
                                     RecordNotFoundException,
                                     IOException,
                                     ImageLoaderException,
                                     ImageManagerException;

    void removeMap(Map map);

    void changeMapImage(File newMapImageFile, Result<Map> result);

    ActiveMapSelection getActiveMapSelection();
    
    MapRepository getMapRepository();

}
