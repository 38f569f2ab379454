/*
 * Renders CAD layouts to image files and rescales map scales for a change in image width.
 * exportLayoutsAsBmp loads a database, makes each layout current in turn and, for names that
 * resolve directly inside the output directory, calls convertToBmp. convertToBmp renders the
 * active layout with the bitmap device into a BMP file, then convertToJpg rewrites it as JPG and
 * deletes the BMP. The class loads the bitmap graphics module into a static field and tries to
 * load the native libraries in a static block, and it cannot be instantiated.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.survey.model.map.scale.Scale;
import com.opendesign.core.Globals;
import com.opendesign.core.MemoryManager;
import com.opendesign.core.MemoryTransaction;
import com.opendesign.core.OdGiRasterImage;
import com.opendesign.core.OdGsDCPoint;
import com.opendesign.core.OdGsDCRect;
import com.opendesign.core.OdGsDevice;
import com.opendesign.core.OdGsModule;
import com.opendesign.core.OdRxRasterServices;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbDictionary;
import com.opendesign.td.OdDbDictionaryIterator;
import com.opendesign.td.OdGiContextForDbDatabase;
import com.opendesign.td.TD_Db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ODAImageConversionUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ODAImageConversionUtils.class);
    /**
     * Loaded once when the class initialises and shared by every convertToBmp call.
     */
    private static final OdGsModule bitmapModule = OdGsModule.cast(
            Globals.odrxDynamicLinker().loadModule("WinBitmap.txv"));

    static {
        // A load failure is only logged, so class initialisation still completes.
        try {
            System.loadLibrary("TeighaJavaCore");
            System.loadLibrary("TeighaJavaDwg");
        } catch (UnsatisfiedLinkError e) {
            LOGGER.error("ERROR: can't load Teigha library: ", e);
        }
    }

    private ODAImageConversionUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Pixels per metre scale linearly with image width. For example, 50 px/m at width 1000 resized
     * to 2000 gives 100 px/m. A targetWidth of zero or less returns oldScale unchanged.
     */
    public static Scale getNewScaleForMap(int targetWidth, Scale oldScale, int oldWidth) {
        final double oldPixelsPerMeter = oldScale.toPixelsPerMeter();
        if(targetWidth > 0) {
            final double newPixelsPerMeter = (oldPixelsPerMeter * targetWidth) / oldWidth;
            return new Scale(newPixelsPerMeter);
        } else {
            return oldScale;
        }
    }

    /**
     * Writes one image per layout, named after the layout. The layout is made current before each
     * render because convertToBmp draws the active layout's views.
     */
    public static void exportLayoutsAsBmp(final String cadFilePath, final String outputDir) throws ODAServicesException {
        MemoryTransaction trans = MemoryManager.GetMemoryManager().StartTransaction();
        final OdDbDatabase cadDatabase = CADImportController.loadDbFromCadFile(cadFilePath);
        final OdDbDictionaryIterator layoutIterator = OdDbDictionary.cast(cadDatabase.getLayoutDictionaryId().
                                                                safeOpenObject()).newIterator();
        while (!layoutIterator.done()) {
            cadDatabase.setCurrentLayout(layoutIterator.name());
            final String filename = outputDir + File.separator + layoutIterator.name() + ".bmp";
            // Skips layout names that would resolve outside outputDir or into a subdirectory. For
            // example, "Layout1" maps to outputDir/Layout1.bmp and is accepted, while a name
            // containing "../" or a separator is logged and skipped.
            if (isDirectlyInside(outputDir, filename)) {
                convertToBmp(cadDatabase, filename);
            } else {
                LOGGER.error("Layout name does not map to a file in the output directory: {}", layoutIterator.name());
            }
            layoutIterator.next();
        }
        MemoryManager.GetMemoryManager().StopTransaction(trans);
    }

    /**
     * Normalises both paths to absolute form and accepts the file only when its parent equals the
     * directory itself. A path string that Paths.get rejects counts as not inside.
     */
    private static boolean isDirectlyInside(final String dir, final String filename) {
        try {
            final Path base = Paths.get(dir + File.separator).toAbsolutePath().normalize();
            final Path target = Paths.get(filename).toAbsolutePath().normalize();
            return base.equals(target.getParent());
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Renders the database's active layout views through a bitmap device built from the shared
     * module, reads the result from the device's "RasterImage" property and saves it with the
     * raster services. With a null database nothing is rendered. A RuntimeException stops the
     * transaction and is logged rather than propagated.
     */
    public static void convertToBmp(final OdDbDatabase mpDatabase, final String outName) {
        MemoryTransaction trans = MemoryManager.GetMemoryManager().StartTransaction();
        try {
            if (mpDatabase != null) {
                final OdGsDevice pDevice = bitmapModule.createBitmapDevice();
                final OdGiContextForDbDatabase pDwgContext = OdGiContextForDbDatabase.createObject();
                pDwgContext.setDatabase(mpDatabase);
                pDwgContext.enableGsModel(true);
                pDwgContext.setPlotGeneration(true);
                final OdGsDevice pDwgDevice = TD_Db.setupActiveLayoutViews(pDevice, pDwgContext);
                pDwgDevice.setLogicalPalette(Globals.odcmAcadPalette(-1L), 256);
                pDwgDevice.setBackgroundColor(-1L);
                pDwgContext.setPaletteBackground(-1L);
                // Gives the device an output area of 1000 by 1000 units, defined by two corner
                // points.
                pDwgDevice.onSize(new OdGsDCRect(new OdGsDCPoint(0, 1000), new OdGsDCPoint(1000, 0)));
                pDwgDevice.update();
                final OdGiRasterImage rasterImage = OdGiRasterImage.cast(pDwgDevice.properties().getAt("RasterImage"));
                final OdRxRasterServices raster = OdRxRasterServices.cast(Globals.odrxDynamicLinker().loadApp(
                        "RxRasterServices"));
                // If the raster services application cannot be loaded, neither the BMP nor the JPG
                // is written.
                if (raster != null) {
                    raster.saveRasterImage(rasterImage, outName);
                    convertToJpg(outName);
                }
                MemoryManager.GetMemoryManager().StopTransaction(trans);
            }
        } catch (RuntimeException re) {
            MemoryManager.GetMemoryManager().StopTransaction(trans);
            LOGGER.error("Error while exporting CAD layouts to bitmap {}", outName, re);
        }
    }


    /**
     * Replaces the text after the last '.' with jpg, for example out/Model.bmp becomes
     * out/Model.jpg. It reads the BMP, writes the JPG, then deletes the BMP, so an IOException at
     * any step is logged and leaves the BMP in place. A name without '.' makes substring throw a
     * StringIndexOutOfBoundsException, which is not caught here.
     */
    public static void convertToJpg(String bmpFileName) {
        File bmpFile = new File(bmpFileName);
        try {
            String jpgFileName = bmpFileName.substring(0, bmpFileName.lastIndexOf('.')) + ".jpg";
            ImageIO.write(ImageIO.read(bmpFile), "jpg", new File(jpgFileName));
            Files.delete(bmpFile.toPath());
        } catch (IOException ex) {
            LOGGER.error("I/O error in bmp to jpg conversion {} {}", bmpFileName, ex.getMessage());
        }
    }
}
