package com.sellenia.sitesurvey.ui.cad.jmx;

import java.util.Map;

/**
 * JMX operations for scripted CAD import tests. They act on shared current state: importCad fills
 * the project set up by newProject, and fetchMetrics reports only the most recent import.
 */
public interface CadImportTestingMBean {

  /**
   * JMX ObjectName with domain SiteSurvey and key name; clients look the bean up by this exact
   * string, so changing it breaks them.
   */
  public static final String NAME = "SiteSurvey:name=CadImportTestingMBean";

  /**
   * Resets the state of this MBean.
   */
  public void reset();

  /**
   * Returns the version for this test.
   */
  public String getVersion();

  /**
   * Switches debug on or off for the engine named by engineName.
   */
  public void enableDebug(String engineName, boolean enable);

  /**
   * Sets the configuration to use when importing CAD content.
   * 
   * @param configuration
   *          the engine configuration properties
   */
  public void setEngineConfiguration(Map<String, Object> configuration);

  /**
   * Returns the configuration used when importing CAD content.
   */
  public Map<String, Object> getEngineConfiguration();

  /**
   * Sets up a new project to import content into.
   * 
   * @return true on success; false otherwise
   */
  public boolean newProject();
  /**
   * Updates the current configuration based on the given file.
   * 
   * @param propertyFile
   *          path to the configuration file
   * @return true on success; false otherwise
   */
  public boolean configure(String propertyFile);

  /**
   * Imports the given CAD file into the current document.
   * 
   * @param fileName
   *          path to the file to import
   * @return true on success; false otherwise
   */
  public boolean importCad(String fileName);

  /**
   * Returns the metrics generated from the last CAD import.
   */
  public String fetchMetrics();

  /**
   * Returns the performance data for the engine as a formatted string.
   */
  public String fetchPerformance();
  /**
   * Saves the current project to the given file.
   * 
   * @param saveProjectFileName
   *          path to the file to save to
   * @return true on success; false otherwise
   */
  public boolean saveProject(String saveProjectFileName);
  

}
