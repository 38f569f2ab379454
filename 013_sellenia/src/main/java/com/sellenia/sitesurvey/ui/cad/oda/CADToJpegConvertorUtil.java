/*
 * Renders each layout of a CAD drawing to a bitmap and turns each bitmap into a JPEG. The native
 * libraries and the bitmap graphics module are loaded once when the class initializes and are
 * shared by all renders. exportLayoutsAsBmp walks the layout dictionary, makes each accepted
 * layout current and hands the database to convertToBmp. convertToBmp renders the current layout
 * to a 1000 by 1000 raster device, saves it as a .bmp, and passes that path to
 * BmpToJpegConversionHelper, which replaces it with a .jpg. Each of the two methods opens its own
 * memory transaction with the native memory manager.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import com.sellenia.sitesurvey.ui.cad.CADImportController;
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
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

public class CADToJpegConvertorUtil {

    private static final Logger LOGGER = Logger.getLogger(CADToJpegConvertorUtil.class);

    // Module initialization
    static {
        // A load failure is logged as fatal but not rethrown, so class initialization still goes
        // on to the module load below.
        try {
            System.loadLibrary("TeighaJavaCore");
            System.loadLibrary("TeighaJavaDwg");
        } catch (final UnsatisfiedLinkError e) {
            LOGGER.fatal("ERROR: can't load Teigha library: " + e);
        }
    }

    /**
     * Static initializers run in textual order, so this runs only after the library loads above;
     * the same module creates the device for every convertToBmp call.
     */
    private static final OdGsModule pGs = OdGsModule.cast(Globals.odrxDynamicLinker().loadModule("WinBitmap.txv"));

    /**
     * Every layout name that resolves inside destinationFolder yields
     * destinationFolder/<name>.bmp, which convertToBmp replaces with <name>.jpg.
     */
    public static void exportLayoutsAsBmp(final String cadFilePath, final String destinationFolder) throws ODAServicesException {
        MemoryTransaction mtr = MemoryManager.GetMemoryManager().StartTransaction();
        OdDbDatabase database = CADImportController.loadDbFromCadFile(cadFilePath);
        OdDbDictionary layouts = OdDbDictionary.cast(database.getLayoutDictionaryId().safeOpenObject());
        OdDbDictionaryIterator iter = layouts.newIterator();
        while (!iter.done()) {
            final String fileName = iter.name() + ".bmp";
            // The layout name becomes part of a file name, so a name such as "../x" could point
            // outside the destination folder.
            if (isInsideFolder(destinationFolder, fileName)) {
                // convertToBmp renders whatever layout is current, so it must be switched before
                // each call.
                database.setCurrentLayout(iter.name());
                convertToBmp(database, destinationFolder + File.separator + fileName);
            } else {
                LOGGER.warn("Skipping layout with invalid name: " + iter.name());
            }
            iter.next();
        }
        MemoryManager.GetMemoryManager().StopTransaction(mtr);
    }

    /**
     * Both paths are made absolute and normalized before comparing, so folder "/out" with
     * "../a.bmp" resolves to "/a.bmp", which does not start with "/out", and the result is false;
     * an unparsable name also gives false.
     */
    private static boolean isInsideFolder(final String folder, final String fileName) {
        try {
            final Path base = Paths.get(folder).toAbsolutePath().normalize();
            return base.resolve(fileName).normalize().startsWith(base);
        } catch (final InvalidPathException e) {
            return false;
        }
    }

    /**
     * Renders the database's currently active layout; with a null database nothing is drawn or
     * written.
     */
    public static void convertToBmp(final OdDbDatabase database, String outputPath) {
        MemoryTransaction mtr = MemoryManager.GetMemoryManager().StartTransaction();
        try {
            if (database != null) {
                OdGsDevice pDevice = pGs.createBitmapDevice();
                OdGiContextForDbDatabase pDbCtx = OdGiContextForDbDatabase.createObject();
                pDbCtx.setDatabase(database);
                pDbCtx.enableGsModel(true);
                pDbCtx.setPlotGeneration(true);
                // The returned device is the one used from here on, so the variable is reassigned.
                pDevice = TD_Db.setupActiveLayoutViews(pDevice, pDbCtx);
                pDevice.setLogicalPalette(Globals.odcmAcadPalette(-1), 256);
                pDevice.setBackgroundColor(-1);
                pDbCtx.setPaletteBackground(-1);
                // The rendered raster takes its size from this 1000 by 1000 device rectangle.
                pDevice.onSize(new OdGsDCRect(new OdGsDCPoint(0, 1000), new OdGsDCPoint(1000, 0)));
                // The raster image is only read back after this update has drawn the views.
                pDevice.update();

                OdGiRasterImage pImg = OdGiRasterImage.cast(pDevice.properties().getAt("RasterImage"));
                OdRxRasterServices pRS = OdRxRasterServices.cast(Globals.odrxDynamicLinker().loadApp("RxRasterServices"));
                // If the raster services module cannot be loaded, no file is written and nothing
                // is logged.
                if (pRS != null) {
                    pRS.saveRasterImage(pImg, outputPath);
                    BmpToJpegConversionHelper.convert(outputPath);
                }
                MemoryManager.GetMemoryManager().StopTransaction(mtr);
            }
        } catch (final Error e) {
            // Catching Error covers failures raised from the native layer; the transaction is
            // stopped here as well before logging.
            MemoryManager.GetMemoryManager().StopTransaction(mtr);
            LOGGER.error("Error while exporting CAD layouts to bitmap", e);
        }
    }
}
