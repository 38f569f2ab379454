/*
 * Imports a PDF as one or more site survey maps. start runs a background task that opens the PDF,
 * converts each page to an SVG in a shared temporary directory, and hands each file to
 * MapImportService on the JavaFX thread. A single-page PDF follows the requested mode, while a
 * multi-page PDF creates one new map per page. Completion is tracked with shared state: the
 * collected maps, a stored failure, a count of outstanding imports and a flag set once every page
 * has been handed off. checkForCompletion reports to the caller's callback when a failure is
 * stored, or when the flag is set and the count is zero.
 */
package com.sellenia.sitesurvey.ui.pdf;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.io.FileUtils;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.MapCallback;
import com.sellenia.support.MapImportService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.control.Alert.AlertType;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFMapImportPresenter {

    public enum PDFMapImportMode {
    
        NEW_MAP,
        CHANGE_MAP;

    }

    private static final Logger LOGGER = LoggerFactory.getLogger(PDFMapImportPresenter.class);
    /**
     * Window used for the encryption alert and passed on to map service calls; it is empty when
     * the private constructor is used.
     */
    private final Optional<WindowContext> parent;
    private MapImportService defaultMapService;
    private TaskService taskService;
    /**
     * Created once when the class loads and shared by every import; it is null if the temporary
     * directory couldn't be created.
     */
    public static final String WORKING_DIR_PATH = getWorkingDirectoryPath();
    private static final String FILE_NAME_INDEX_SEPARATOR = " ";

    private PDFMapImportPresenter() {
        this.parent = Optional.empty();
    }
    
    private static String getWorkingDirectoryPath() {
        String tmpFsPath = null;
        try {
            tmpFsPath = FilePathsUtil.createTemporaryDirectory(".ess_pdf").toString();
        } catch (IOException e) {
            LOGGER.error("ERROR: can't create working directory for PDF import: {}", e);
        }

        return tmpFsPath;
    }

    public PDFMapImportPresenter(Optional<WindowContext> parent, MapImportService defaultMapService, TaskService taskService) {
        this.parent = parent;
        this.defaultMapService = defaultMapService;
        this.taskService = taskService;
    }

    /** Starts the map import task */
    public void start(File file, final PDFMapImportMode mode, final MapCallback<Map> callback) {
        // State shared between the background task and the JavaFX-thread callbacks; results is
        // appended only in onSuccess.
        final List<Map> results = new ArrayList<Map>();
        final AtomicReference<Exception> failure = new AtomicReference<Exception>(null);
        final AtomicInteger awaitingResults = new AtomicInteger(0);
        final AtomicBoolean allMapsParsed = new AtomicBoolean(false);

        // Wraps the caller's callback so that each service result or failure triggers a completion
        // check instead of reaching the caller directly.
        final MapCallback<Map> mapCallback = new MapCallback<Map>() {
            @Override
            public void onSuccess(Collection<Map> newMaps) {
                results.addAll(newMaps);
                // Balances the increment made in importImage before the service call.
                awaitingResults.decrementAndGet();
                checkForCompletion(results, failure,awaitingResults, allMapsParsed, callback);
            }

            @Override
            public void onFailure(Exception exception) {
                failure.set(exception);
                checkForCompletion(results, failure,awaitingResults, allMapsParsed, callback);
            }

            @Override
            public void executeResult(Runnable runnable) {
                callback.executeResult(runnable);
            }
        };

        taskService.executeTask("MAP PDF Import", () -> {
            // Recreates the working directory if it no longer exists, since the path was fixed
            // once at class load.
            createWorkingDir();
            PDFImageExtractor extractor = new PDFImageExtractor();
            PDDocument doc = null;
            try {
                printStringInfoLoggingMessage("PDF import", file.getAbsolutePath());
                doc = extractor.openDocument(file);
                PDPageTree pages = extractor.getPages(doc);
                // A PDF with zero pages takes neither branch, so the later check reports success
                // with an empty list.
                if(pages.getCount() == 1) {
                    LOGGER.info("Extraction of single page...");
                    PDPage page = pages.get(0);
                    final String tempFileName = WORKING_DIR_PATH + File.separator + FileUtils.fileNameWithNewExtension(file, "svg");
                    extractor.pdfPageToSVG(page, tempFileName);
                    importImage(tempFileName, FileUtils.fileNameWithoutExtension(file), mode, mapCallback, awaitingResults);
                }else if (pages.getCount() > 1) {
                    int counter = 1;
                    for (Iterator<PDPage> iterator = pages.iterator(); iterator.hasNext();) {
                        PDPage page = iterator.next();
                        LOGGER.info("Extraction of PDF page [ {}/{} ]...", counter, pages.getCount());
                        // For plan.pdf, page 2 gets the name plan 2 and the temporary file plan
                        // 2.svg in the working directory.
                        String newName = file.getName().substring(0, file.getName().lastIndexOf("."))
                                + FILE_NAME_INDEX_SEPARATOR + counter;
                        String tempFileName = WORKING_DIR_PATH + File.separator + newName + ".svg";
                        extractor.pdfPageToSVG(page, tempFileName);
                        // every page of a multi-page document creates a new map
                        importImage(tempFileName, newName, PDFMapImportMode.NEW_MAP, mapCallback, awaitingResults);
                        counter++;
                    }
                }
                // This is posted through the same helper after every importImage call, so success
                // needs the flag set and the outstanding count back at zero.
                JavaFXUtil.runLaterInJfxThread(() -> {
                    allMapsParsed.set(true);
                    checkForCompletion(results, failure, awaitingResults, allMapsParsed, callback);
                });
            } catch (PDFException ex) {
                // Only IS_ENCRYPTED shows an alert, and only when a parent window exists. Every
                // reason is reported to the completion callback as a failure.
                if (ex.getContext() == PDFException.Reason.IS_ENCRYPTED) {
                    LOGGER.info("PDF can't be opened as it is encrypted: " + file.getAbsolutePath());
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        ContextAlert alert = AlertUtil.createAlert(AlertType.ERROR,
                                Optional.of(Messages.getString("PDFMapImportPresenter.dialogTitle")),
                                Messages.getString("PDFMapImportPresenter.pdfEncrypted") + "\n" + file.getName());
                        parent.ifPresent(context -> {
                            context.showAlert(alert);
                        });
                    });
                }
                failure.set(ex);
                checkForCompletion(results, failure, awaitingResults, allMapsParsed, callback);
            } finally {
                // doc is non-null only after openDocument returned, so only a document that was
                // opened is closed here.
                if (doc != null) {
                    extractor.closeDocument(doc);
                }
            }
        });
    }

    /**
     * Runs its test on the JavaFX thread. A stored failure takes precedence over any results, and
     * each check made after it calls onFailure again. Success needs both allMapsParsed and zero
     * outstanding imports; otherwise nothing is reported yet.
     */
    void checkForCompletion(List<Map> results, AtomicReference<Exception> failure, AtomicInteger awaitingResults,
            AtomicBoolean allMapsParsed, MapCallback<Map> callback) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (failure.get() != null) {
                callback.onFailure(failure.get());
            } else if (allMapsParsed.get() && awaitingResults.get() == 0) {
                callback.onSuccess(results);
            }
        });
    }

    private void createWorkingDir() {
        final File tempDir = new File(WORKING_DIR_PATH);
        // mkdir creates only the last element of the path.
        if (!tempDir.exists()) {
            tempDir.mkdir();
            LOGGER.info("created working directory: {}", tempDir);
        }
    }

    /**
     * Renames the temporary SVG to newName plus its existing extension in the same directory, then
     * starts a new-map or change-image import on the JavaFX thread.
     */
    private void importImage(String filePath, String newName, final PDFMapImportMode mode, final MapCallback<Map> callback, final AtomicInteger awaitingResults) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            File file = new File(filePath);
            // give the file a real name
            File newFile = new File(
                    file.getParentFile().getAbsolutePath() + File.separator + newName +"."+ FileUtils.getExtension(file));

            // The counter is raised only after a successful rename, so a failed rename leaves no
            // outstanding import, and the completion check can still reach zero.
            if (file.renameTo(newFile)) {
                // start import
                switch (mode) {
                case NEW_MAP:
                    // The counter is raised before the service call, so each result arriving
                    // through the wrapped callback has a matching increment.
                    awaitingResults.incrementAndGet();
                    printStringInfoLoggingMessage("creating map from", newFile.getAbsolutePath());
                    defaultMapService.newMap(parent, newFile, callback);
                    break;
                case CHANGE_MAP:
                    awaitingResults.incrementAndGet();
                    printStringInfoLoggingMessage("changing map to", newFile.getAbsolutePath());
                    defaultMapService.changeMapImage(parent, newFile, callback);
                    break;
                default:
                    break;
                }
            } else {
                LOGGER.error("file renaming failed");
            }

        });
    }

    /**
     * Logs the message and the path as one info line.
     */
    private void printStringInfoLoggingMessage(String message, String filePath) {
        LOGGER.info("{}: {}", message, filePath);
    }

}
