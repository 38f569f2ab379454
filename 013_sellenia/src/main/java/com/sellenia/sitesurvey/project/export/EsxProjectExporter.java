/*
 * Writes a whole survey project into a caller-supplied zip: first the project XML produced by
 * DomainFormatter, then one image entry per map, then the bundled readme and schema. The entries
 * are written in that order, and the zip stream is left open for the caller to finish.
 */
package com.sellenia.sitesurvey.project.export;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.model.map.Map;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EsxProjectExporter {

  private final DomainFormatter domainFormatter = new DomainFormatter();

  public void export(ZipOutputStream zos, SiteSurveyDomain domain)
      throws IOException {

    writeProjectXML(zos, domain);
    writeMapImages(zos, domain);
    copyDocumentation(zos);
  }

  private void copyDocumentation(ZipOutputStream zos)
      throws IOException {

    // The arguments are the entry name in the zip, followed by the classpath resource name.
    copyResourceToZip(zos, "readme.txt", "domain-export.README");
    copyResourceToZip(zos, "export-schema.rng", "domain-export.rng");
  }

  private void copyResourceToZip(ZipOutputStream zos, String targetName,
      String resourceName)
      throws IOException {

    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    InputStream is = classLoader.getResourceAsStream(resourceName);
    // A resource missing from the classpath is skipped, with no entry and no error.
    if (is == null) {
      return;
    }
    zos.putNextEntry(new ZipEntry(targetName));
    try {
      IOUtils.copy(is, zos);
    } finally {
      is.close();
    }
    zos.closeEntry();
  }

  private void writeMapImages(ZipOutputStream zos, SiteSurveyDomain domain)
      throws IOException {

    for (Map map : domain.getMapRepository().listAll()) {
      ImageResourceExportingVisitor imageResourceExportingVisitor =
          new ImageResourceExportingVisitor(map.getId(), zos);
      map.getImageResource().accept(imageResourceExportingVisitor);
      // The visitor cannot throw checked exceptions, so its stored IOException is rethrown here,
      // which ends the export at the first map that fails.
      if (imageResourceExportingVisitor.getExceptionWhileExporting() != null) {
        throw imageResourceExportingVisitor.getExceptionWhileExporting();
      }
    }
  }

  private void writeProjectXML(ZipOutputStream zos, SiteSurveyDomain domain)
      throws IOException {

    zos.putNextEntry(new ZipEntry("project.xml"));
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zos));
    domainFormatter.format(domain, writer);
    // Flushed rather than closed, because closing the writer would also close the zip stream.
    writer.flush();
    zos.closeEntry();
  }
}
