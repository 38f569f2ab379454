/*
 * Action that lets the user choose an image file and asks the map service to create a new map from
 * it. Once a file has been chosen, actionPerformedWithFile passes it to the service along with a
 * Result callback. The callback's runnables go through a Swing invoke-later executor. On success,
 * the file's directory is added to the recently used image directories. On failure, the
 * exception's type decides which error message the user sees.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.error.ErrorReporter;
import com.sellenia.sitesurvey.error.SwingErrorReporter;
import com.sellenia.sitesurvey.service.map.MapService;
import com.sellenia.sitesurvey.service.map.Result;
import com.sellenia.sitesurvey.ui.file.FileChooser;
import com.sellenia.survey.application.ui.recentFiles.FileEntry;
import com.sellenia.survey.application.ui.recentFiles.RecentlyUsedElementsList;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.MaximumImageSizeExceededException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;

import java.awt.Frame;
import java.io.File;

import org.apache.log4j.Logger;

public class MapAddAction extends FileChooserBasedAction {

    private static final long serialVersionUID = 1042026011715106127L;
    private static final Logger LOGGER = Logger.getLogger(MapAddAction.class);
    private final MapService mapService;

    /**
     * Convenience constructor. It builds an image file chooser titled with the short description
     * and an error reporter bound to the frame, then delegates to the other constructor.
     */
    public MapAddAction(Frame frame,
            MapService mapService,
            RecentlyUsedElementsList<FileEntry> recentlyUsedMapImageDirectories) {
        this(createImageFileChooser(frame,
                Messages.getString("MapAddAction.ShortDescription")),
                new SwingErrorReporter(frame),
                mapService,
                recentlyUsedMapImageDirectories);
    }

    /**
     * Lets callers supply their own chooser and error reporter; the message keys and icon name
     * stay fixed.
     */
    public MapAddAction(FileChooser fileChooser,
            ErrorReporter errorReporter,
            MapService mapService,
            RecentlyUsedElementsList<FileEntry> recentlyUsedMapImageDirectories) {
        super(fileChooser, errorReporter,
                Messages.getString("MapAddAction.Name"),
                Messages.getString("MapAddAction.MnemonicKey"),
                Messages.getString("MapAddAction.ShortDescription"),
                Messages.getString("MapAddAction.LongDescription"),
                "map_16x16.png",
                recentlyUsedMapImageDirectories);

        this.mapService = mapService;
    }

    @Override
    protected void actionPerformedWithFile(File selectedFile) {
        mapService.newMap(selectedFile, resultCallback(selectedFile));
    }

    private Result<Map> resultCallback(final File selectedFile) {
        return new Result<Map>() {
            @Override
            public void onFailure(Exception ex) {
                try {
                    // Rethrowing the received exception lets the catch clauses below select the
                    // message by exception type. The clauses are tried from top to bottom.
                    throw ex;
                } catch (UnknownImageFormatException e) {
                    // An unknown format gets a fixed localized message and is not logged.
                    reportError(
                            getErrorDialogTitle(),
                            Messages.getString("MapAddAction.UnknownFileFormatMessage"));
                } catch (ImageLoaderException e) {
                    LOGGER.warn(e);
                    // An oversized image shows the cause's own message by itself. Any other loader
                    // failure shows the title, a colon and the exception message; for example,
                    // title "T" and message "m" give "T: m".
                    if (e.getCause() instanceof MaximumImageSizeExceededException) {
                        reportError(getErrorDialogTitle(), e.getCause().getMessage());
                    } else {
                        String title = getErrorDialogTitle();
                        String message = title + ": " + e.getMessage();
                        reportError(title, message);
                    }
                } catch (Exception e) {
                    String title = getErrorDialogTitle();
                    String message = title + ": " + e.getMessage();
                    reportError(title, message);
                    // Unexpected exceptions are logged after the dialog is reported, unlike loader
                    // failures, which are logged first.
                    LOGGER.warn(e);
                }
            }

            @Override
            public void onSuccess(Map result) {
                // The parent directory is recorded, not the file. For a path without a parent,
                // getParentFile returns null, and that value is what gets wrapped.
                recentlyUsedMapImageDirectories.add(new FileEntry(selectedFile.getParentFile()));
            }

            @Override
            public void executeResult(Runnable resultRunnable) {
                // A new executor is created for each result runnable, and the runnable is handed
                // to it instead of being run directly here.
                new SwingInvokeLaterExecutor().execute(resultRunnable);
            }
        };
    }

    private String getErrorDialogTitle() {
        return Messages.getString("MapAddAction.ErrorTitle");
    }
}
