package com.sellenia.sitesurvey.project.writer;

import com.sellenia.sitesurvey.model.antenna.AntennaType;

import java.util.List;

/**
 * Where antenna types come from: the program's antenna files, a folder, a zip.
 */
public interface AntennaTypeSource {

    List<AntennaType> listAntennaTypes();
}
