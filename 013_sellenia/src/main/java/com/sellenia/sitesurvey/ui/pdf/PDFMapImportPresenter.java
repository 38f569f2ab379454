/*
 * Imports the pages of a PDF file as maps. On the background executor it opens the PDF and renders
 * each page to an SVG in a shared temporary working directory. For each page it then queues a
 * Swing task that renames the SVG and asks the map service either to create a new map or to
 * replace the current map's image. A wrapper callback gathers the service results into one list.
 * checkForCompletion decides the outcome on the Swing thread from shared state: the recorded
 * failure, the count of outstanding requests, and a flag set once all pages are processed. The
 * caller's callback gets onFailure if any failure was recorded; otherwise it gets onSuccess with
 * every imported map once the count drops to zero after parsing.
 */
package com.sellenia.sitesurvey.ui.pdf;

import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.accesspoint.DefaultMapService;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PDFMapImportPresenter {
    public enum PDFMapImportMode {
        NEW_MAP,
        CHANGE_MAP
    }

    final static Logger LOGGER = Logger.getLogger(PDFMapImportPresenter.class);

    /**
     * When empty, the encryption alert is still built but never shown.
     */
    final Optional<WindowContext> parent;

    DefaultMapService defaultMapService;
    private Executor backgroundExecutor;
    TaskService taskService;

    /**
     * A temporary directory created once when the class loads; if creation fails, the failure is
     * logged as fatal and the path stays null.
     */
    public final static String WORKING_DIR_PATH = getWorkingDirectoryPath();
    private final static String FILE_NAME_INDEX_SEPARATOR = " ";

    /**
     * Sets only parent, to empty; the map service, executor and task service remain null.
     */
    private PDFMapImportPresenter() {
        parent = Optional.empty();
    }

    private static String getWorkingDirectoryPath() {
        String path = null;
        try {
            path = FilePathsUtil.createTemporaryDirectory(".ess_pdf").toString();
        } catch (IOException e) {
            LOGGER.fatal("ERROR: can't create working directory for PDF import: "+e);
        }
        return path;
    }

    /**
     * Presenter for importing the pages of a PDF file as maps.
     * @param taskService used to create progress bar
     */
    public PDFMapImportPresenter(final Optional<WindowContext> parent, DefaultMapService defaultMapService, Executor backgroundExecutor, TaskService taskService) {
        this.parent = parent;
        this.defaultMapService = defaultMapService;
        this.backgroundExecutor = backgroundExecutor;
        this.taskService = taskService;
    }

    public void start(File pdfFile, PDFMapImportMode mode, CommandCallback<Map> callback) {
        // asynchronous callback wrapper
        // to ensure returned list of imported maps is complete
        // IMPORTANT: onSuccess and onFailure callbacks are carried out in the java swing UI thread!
        List<Map> importedMaps = new ArrayList<>();
        // Shared between the background run, the wrapper callback and checkForCompletion. They
        // hold the failure that decides the result, the number of map requests still unanswered,
        // and whether every page has been handed to importImage.
        AtomicReference<Exception> failureExceptionContainer = new AtomicReference<>(null);
        AtomicInteger awaitingResults = new AtomicInteger(0);
        AtomicBoolean allMapsParsed = new AtomicBoolean(false);
        // Wraps the caller's callback so it is told only once all pages are answered, rather than
        // once per page.
        CommandCallback<Map> importCallback = new CommandCallback<Map>() {
            @Override
            public void onSuccess(Collection<Map> result) {
                importedMaps.addAll(result);
                // Each success balances one increment made in importImage. onFailure leaves the
                // counter alone, since a recorded exception already decides the outcome.
                awaitingResults.decrementAndGet();
                checkForCompletion(importedMaps, failureExceptionContainer, awaitingResults, allMapsParsed, callback);
            }

            @Override
            public void onFailure(Exception e) {
                failureExceptionContainer.set(e);
                checkForCompletion(importedMaps, failureExceptionContainer, awaitingResults, allMapsParsed, callback);
            }

            @Override
            public void executeResult(Runnable runnable) {
                // Result scheduling is left to the caller's callback.
                callback.executeResult(runnable);
            }
        };

        // wrapper callback is completed, start conversions...
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Recreates the working directory if it was removed after the class loaded.
                createWorkingDir();

                Task task = null;
                PDFImageExtractor pdfImageExtractor = new PDFImageExtractor();
                PDDocument pdDocument = null;
                try {
                    LOGGER.info("PDF import: "+pdfFile.getAbsolutePath());
                    task = taskService.start(new Object(), Messages.getString("PDFMapImportPresenter.extractPages"));
                    task.updateMessage(pdfFile.getName());

                    pdDocument = pdfImageExtractor.openDocument(pdfFile);

                    List<PDPage> pages = pdfImageExtractor.getPages(pdDocument);
                    // A single page is written into the working directory under a name derived
                    // from the PDF file, and it is imported with the caller's mode.
                    if (pages.size() == 1) {
                        LOGGER.info("Extraction of single page...");
                        PDPage page = pages.get(0);
                        String svgOutputPath = PDFMapImportPresenter.WORKING_DIR_PATH + File.separator + FileUtils.fileNameWithNewExtension(pdfFile, "svg");
                        pdfImageExtractor.pdfPageToSVG(page, svgOutputPath);
                        importImage(svgOutputPath, FileUtils.fileNameWithoutExtension(pdfFile), mode, importCallback, awaitingResults);
                    } else if (pages.size() > 1) {
                        int index = 1;
                        for (PDPage page : pages) {
                            LOGGER.info("Extraction of PDF page [" + index + "/" + pages.size() + "]...");
                            // Cuts the name at its last dot, so "plan.v2.pdf" gives "plan.v2".
                            String pdfPageOutputName =  pdfFile.getName().substring(0, pdfFile.getName().lastIndexOf("."));
                            String imgFileName = pdfPageOutputName + FILE_NAME_INDEX_SEPARATOR + index++;
                            String svgOutputPath = PDFMapImportPresenter.WORKING_DIR_PATH + File.separator + imgFileName + ".svg";
                            pdfImageExtractor.pdfPageToSVG(page, svgOutputPath);
                            importImage(svgOutputPath, imgFileName, PDFMapImportMode.NEW_MAP, importCallback, awaitingResults);
                        }
                    }
                    // set allMapsParsed on swing UI thread to ensure no other thread called checkForCompletion()
                    SwingUtilitiesSellenia.runInAwtThread(() -> {
                        // Every importImage task was queued on the Swing thread before this one,
                        // so the counter already holds all increments when the flag is set. With
                        // three pages the counter reaches 3, and the third onSuccess brings it to
                        // 0 and reports three maps. With no pages the count is already 0, so an
                        // empty list is reported at once.
                        allMapsParsed.set(true);
                        checkForCompletion(importedMaps, failureExceptionContainer, awaitingResults, allMapsParsed, callback);
                    });
                } catch (PDFException e) {
                    // Only encryption shows its own alert, and only when a parent window exists.
                    // Every reason is reported to the callback as a failure.
                    if (e.getContext() == PDFException.Reason.IS_ENCRYPTED) {
                        task.complete();
                        LOGGER.info("PDF can't be opened as it is encrypted: "+pdfFile.getAbsolutePath());
                        JavaFXUtil.runLaterInJfxThread(() -> {
                            Alert errorDialog = UIUtil.createAlert(AlertType.ERROR, Optional.of(Messages.getString("PDFMapImportPresenter.dialogTitle")),
                                    Messages.getString("PDFMapImportPresenter.pdfEncrypted")+"\n"+pdfFile.getName());
                            parent.ifPresent((windowContext) -> {
                                windowContext.showAlert(errorDialog);
                            });
                        });
                    }
                    failureExceptionContainer.set(e);
                    checkForCompletion(importedMaps, failureExceptionContainer, awaitingResults, allMapsParsed, callback);
                } finally {
                    // pdDocument is still null when opening failed, so only a loaded document is
                    // closed.
                    if (pdDocument != null) {
                        pdfImageExtractor.closeDocument(pdDocument);
                    }
                    task.complete();
                }
            }
        });
    }

    /**
     * calls onSuccess or onFailure depending on failureExceptionContainer
     */
    void checkForCompletion(List<Map> importedMaps, AtomicReference<Exception> failureExceptionContainer, AtomicInteger awaitingResults, AtomicBoolean allMapsParsed, CommandCallback<Map> importCallback) {
        // A recorded failure takes precedence over any progress. Success needs both the parsing
        // flag and a zero counter, and until then the call does nothing, so it can be invoked
        // after every single result.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            if (failureExceptionContainer.get() != null) {
                importCallback.onFailure(failureExceptionContainer.get());
            } else if (allMapsParsed.get() && awaitingResults.get() == 0) {
                importCallback.onSuccess(importedMaps);
            }
        });
    }

    /**
     * mkdir creates only the last path level, so the parent of the working directory must already
     * exist.
     */
    void createWorkingDir() {
        File workingDir = new File(WORKING_DIR_PATH);
        if (!workingDir.exists()) {
            workingDir.mkdir();
            LOGGER.info("created working directory: "+workingDir);
        }
    }

    void importImage(String imagePath, String fileNameAsFloorName, PDFMapImportMode importMode, CommandCallback<Map> callback, final AtomicInteger awaitingResults) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                File imgFile = new File(imagePath);
                // The target keeps the image's directory and extension and takes
                // fileNameAsFloorName as its base name; for multi-page imports this equals the
                // current name.
                File fullFile = new File(imgFile.getParentFile().getAbsolutePath() + File.separator + fileNameAsFloorName + "." + FileUtils.getExtension(imgFile));
                boolean renamed = imgFile.renameTo(fullFile);
                // The counter rises only when a map request is actually issued. If renaming fails,
                // nothing is requested and the failure is only logged, so the page is left out of
                // the result.
                if (renamed) {
                    switch (importMode) {
                        case NEW_MAP:
                            awaitingResults.incrementAndGet();
                            LOGGER.info("creating map from: "+fullFile.getAbsolutePath());
                            // NEW_MAP asks the service for a new map from the file, while
                            // CHANGE_MAP replaces the image of an existing map; both report
                            // through the wrapper callback.
                            defaultMapService.newMap(parent, fullFile, callback);
                            break;
                        case CHANGE_MAP:
                            awaitingResults.incrementAndGet();
                            LOGGER.info("changing map to: "+fullFile.getAbsolutePath());
                            defaultMapService.changeMapImage(parent, fullFile, callback);
                            break;
                        default:
                            break;
                    }
                } else {
                    LOGGER.error("file renaming failed");
                }
            }
        });
    }
}
