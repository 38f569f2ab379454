/*
 * Writes a single map's image into the export zip as an entry named after the map ID. Bitmaps are
 * copied as they are, SVGs are rendered to a PNG at their own size, and a null image writes
 * nothing. Visit methods cannot throw checked exceptions, so an IOException is stored here and
 * read back by the caller after accept.
 */
package com.sellenia.sitesurvey.project.export;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.ImageResourceVisitor;
import com.sellenia.survey.image.NullImageResource;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.survey.model.entity.ID;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class ImageResourceExportingVisitor implements ImageResourceVisitor {

  private final ZipOutputStream zos;
  /**
   * Holds only the last IOException; null means the visit succeeded or wrote nothing.
   */
  private IOException exceptionWhileExporting;
  private final ID mapId;

  public IOException getExceptionWhileExporting() {
    return exceptionWhileExporting;
  }

  ImageResourceExportingVisitor(ID mapId, ZipOutputStream zos) {
    this.mapId = mapId;
    this.zos = zos;
  }

  @Override
  public void visit(BitmapImageResource bitmapImageResource) {
    try {
      // The entry is not closed here; the stream closes it on the next putNextEntry or closeEntry.
      zos.putNextEntry(new ZipEntry(getFileName(bitmapImageResource)));
      IOUtils.copy(bitmapImageResource.openInputStream(), zos);
    } catch (IOException e) {
      exceptionWhileExporting = e;
    }
  }

  /**
   * For an SVG this yields "mapimage-<id>.png", which matches the PNG data written for it.
   */
  private String getFileName(ImageResource imageResource) {
    return String.format("mapimage-%s.%s", mapId.toParseableString(),
        imageFormatSuffix(imageResource));
  }

  private String imageFormatSuffix(ImageResource imageResource) {

    String suffix = imageResource.getImageFormatSuffix();
    if ("svg".equalsIgnoreCase(suffix)) {
      return "png";
    }
    return suffix;
  }

  @Override
  public void visit(SvgImageResource svgImageResource) {
    // Rendered into an image with an alpha channel at the SVG's own width and height, so
    // transparency carries over into the PNG.
    BufferedImage img = new BufferedImage(svgImageResource.getWidth(),
        svgImageResource.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
    svgImageResource.paintTo(img);
    try {
      zos.putNextEntry(new ZipEntry(getFileName(svgImageResource)));
      ImageIO.write(img, "png", zos);
    } catch (IOException e) {
      exceptionWhileExporting = e;
    }
  }

  @Override
  public void visit(NullImageResource nullImageResource) {
  }
}
