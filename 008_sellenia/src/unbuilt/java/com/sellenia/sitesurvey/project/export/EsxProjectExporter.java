/*
 * Fills a zip stream with a project export in three steps on the same stream: project.xml rendered
 * by DomainFormatter, then one image entry per map, then a readme and a schema copied from the
 * classpath when present. Each step opens its own entries. An IOException from any step stops the
 * export, with the earlier entries already written. Finishing and closing the zip stream is left
 * to the caller.
 */
package com.sellenia.sitesurvey.project.export;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.ImageResourceVisitor;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class EsxProjectExporter {

    /**
     * Building the formatter configures the static Velocity engine as soon as the exporter is
     * created.
     */
    private final DomainFormatter domainFormatter = new DomainFormatter();


    public void export(ZipOutputStream zos, SiteSurveyDomain domain) throws IOException {
        writeProjectXML(zos, domain);
        writeMapImages(zos, domain);
        copyDocumentation(zos);
    }

    private void writeProjectXML(ZipOutputStream zos, SiteSurveyDomain domain) throws IOException {
        zos.putNextEntry(new ZipEntry("project.xml"));

        // Closing this writer would close the zip stream, so it is only flushed. The flush must
        // come before closeEntry, or characters still held in the buffers would land after the
        // entry is closed. Text is encoded with the platform default charset.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zos));
        domainFormatter.format(domain, writer);
        writer.flush();

        zos.closeEntry();
    }

    private void writeMapImages(ZipOutputStream zos, SiteSurveyDomain domain) throws IOException {
        // The visitor opens each image entry but does not close it; the next putNextEntry closes
        // it implicitly. A stored IOException is rethrown right after its map, so the remaining
        // maps are skipped.
        for (Map map : domain.getMapRepository().listAll()) {
            ImageResourceExportingVisitor visitor = new ImageResourceExportingVisitor(map.getId(), zos);
            map.getImageResource().accept(visitor);
            if (visitor.getExceptionWhileExporting() != null)
                throw (visitor.getExceptionWhileExporting());
        }
    }

    private void copyDocumentation(ZipOutputStream zos) throws IOException {
        copyResourceToZip(zos, "readme.txt", "domain-export.README");
        copyResourceToZip(zos, "export-schema.rng", "domain-export.rng");
    }

    /**
     * A resource the context class loader cannot find is skipped without creating an entry. The
     * input is closed in finally, but closeEntry is reached only if the copy succeeds.
     */
    private void copyResourceToZip(ZipOutputStream zos, String zipEntryName, String resourceName) throws IOException {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
        if (in == null)
            return;
        zos.putNextEntry(new ZipEntry(zipEntryName));
        try {
            IOUtils.copy(in, zos);
        } finally {
            in.close();
        }
        zos.closeEntry();
    }


    private final class ImageResourceExportingVisitor implements ImageResourceVisitor {

        private final ZipOutputStream zos;
        private IOException exceptionWhileExporting;
        private final ID mapId;

        public IOException getExceptionWhileExporting() {
            return exceptionWhileExporting;
        }

        private ImageResourceExportingVisitor(ID mapId, ZipOutputStream zos) {
            this.mapId = mapId;
            this.zos = zos;
        }

        public void visit(BitmapImageResource resource) {
            try {
                zos.putNextEntry(new ZipEntry(getFileName(resource)));
                IOUtils.copy(resource.openInputStream(), zos);
            } catch (IOException e) {
                exceptionWhileExporting = e;
            }
        }

        private String getFileName(ImageResource resource) {
            // For example, an SVG map gives "mapimage-<id>.png" because SVGs are written as PNG;
            // other suffixes pass through unchanged.
            return String.format("mapimage-%s.%s", mapId.toParseableString(), imageFormatSuffix(resource));
        }

        private String imageFormatSuffix(ImageResource resource) {
            String imageFormatSuffix = resource.getImageFormatSuffix();
            if ("svg".equalsIgnoreCase(imageFormatSuffix))
                return "png";
            else
                return imageFormatSuffix;
        }

        /**
         * Other resource types throw an unchecked exception instead of setting
         * exceptionWhileExporting, so it escapes writeMapImages directly.
         */
        public void visit(ImageResource resource) {
            throw new UnsupportedOperationException("Don't know about resource type: " +
                resource.getClass().getSimpleName());
        }

        public void visit(SvgImageResource resource) {
            // The image is rasterised with an alpha channel, so transparent SVG areas stay
            // transparent in the PNG.
            final BufferedImage image = new BufferedImage(resource.getWidth(), resource.getHeight(),
                BufferedImage.TYPE_4BYTE_ABGR);
            resource.paintTo(image);
            try {
                zos.putNextEntry(new ZipEntry(getFileName(resource)));
                ImageIO.write(image, "png", zos);
            } catch (IOException e) {
                exceptionWhileExporting = e;
            }
        }
    }

}
