/*
 * Detects whether a zip file, a folder or a loaded container holds a project in the
 * descriptor-based format, or whether a folder holds a project file with the .svp extension. For
 * zip files the class acts as its own entry handler. ProjectZipReader feeds it each entry, and
 * only the project callback matters: it sets a flag that isEsxFile reads after the read finishes.
 * Digest and map image entries are ignored.
 */
package com.sellenia.sitesurvey.project.reader;

import com.sellenia.ess.model.WholeProjectContainer;
import com.sellenia.sitesurvey.project.json.ProjectComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class ProjectExaminer implements ProjectEntryHandler {
  private static final Logger LOGGER = Logger.getLogger(ProjectExaminer.class);
  private static final String AIRMAGNET_PROJECT_FILE_EXT = ".svp";
  private static final FilenameFilter PROJECT_DESCRIPTOR = (file, name) ->
    name.equals("project.xml") ||
    name.equals(ProjectComponent.getProjectComponent());

  private boolean projectFound;

  @Override
  public void handleDigest(InputStream digestStream) throws IOException {
  }

  @Override
  public void handleMapImage(long fileIndex, InputStream imageStream) throws IOException {
  }

  @Override
  public void handleProject(InputStream projectStream) throws IOException {
    projectFound = true;
  }

  public boolean isEsxProject() {
    return projectFound;
  }

  /**
   * Returns false when the file cannot be opened or read. That includes an archive without a
   * descriptor, because the reader throws an IOException in that case.
   */
  public static boolean isEsxFile(File projectFile) {
    ProjectExaminer examiner = new ProjectExaminer();
    ProjectZipReader reader = new ProjectZipReader();
    try (FileInputStream fileInputStream = new FileInputStream(projectFile)) {
      reader.read(fileInputStream, examiner);
    }
    catch (IOException ex) {
      String errorMsg = String
        .format("Exception while reading %s, this may not be an esx file.", projectFile.getName());
      LOGGER.error(errorMsg, ex);
      return false;
    }
    return examiner.isEsxProject();
  }

  public static boolean isEsxFolder(File folder) {
    boolean status = false;
    if (folder.isDirectory()) {
      // Looks for project.xml or the ProjectComponent name directly inside the folder, not in
      // subfolders.
      status = folder.list(PROJECT_DESCRIPTOR).length > 0;
    }
    return status;
  }

  public static boolean isEsxContainer(WholeProjectContainer projectContainer) {
    boolean status = false;
    if (projectContainer != null && projectContainer.getProject() != null) { // Project xml exists.
      status = true;
    }
    return status;
  }

  public static boolean isAirmagnetProject(String folderPath) {
    // Takes the last path segment together with its leading separator. For a path ending in /site,
    // this checks /site/site.svp.
    String fileName = folderPath.substring(folderPath.lastIndexOf(File.separator), folderPath.length());
    File airmagnetProjectFile = new File(folderPath + fileName + AIRMAGNET_PROJECT_FILE_EXT);
    return airmagnetProjectFile.exists();
  }
}
