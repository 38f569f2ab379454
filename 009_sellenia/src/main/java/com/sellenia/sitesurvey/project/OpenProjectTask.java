/*
 * Callback that parses the loaded ESX data into the project open controller.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.survey.esx.EsxData;

import java.io.IOException;

interface OpenProjectTask {
  void openProject(ProjectOpenController projectOpenController, EsxData esxData) throws IOException;
}
