/*
 * Action that replaces the image of the selected map with an image file the user chooses, through
 * the map service. Once a file has been chosen, actionPerformedWithFile passes it to the service
 * with a Result callback. The callback's runnables go through a Swing invoke-later executor. On
 * success, the file's directory is added to the recently used image directories. On failure, the
 * exception type picks one of several localized messages, including the expected image size when
 * sizes do not match. The action's enabled state follows whether the active map selection holds a
 * map.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.error.ErrorReporter;
import com.sellenia.sitesurvey.error.SwingErrorReporter;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.service.map.MapService;
import com.sellenia.sitesurvey.service.map.MismatchedImageSizesException;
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
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class MapChangeImageAction extends FileChooserBasedAction {

    private static final long serialVersionUID = 1042026011715106127L;
    private static final Logger LOGGER = Logger.getLogger(MapChangeImageAction.class);
    private final MapService mapService;

    public MapChangeImageAction(Frame frame,
            MapService mapService,
            RecentlyUsedElementsList<FileEntry> recentlyUsedMapImageDirectories) {
        // Convenience constructor. It builds a file chooser with this action's own title and an
        // error reporter bound to the frame, then delegates to the other constructor.
        this(createImageFileChooser(frame,
                Messages.getString("MapChangeImageAction.fileChooserTitle")),
                new SwingErrorReporter(frame), mapService, recentlyUsedMapImageDirectories);
    }

    public MapChangeImageAction(FileChooser fileChooser, ErrorReporter errorReporter,
            MapService mapService,
            RecentlyUsedElementsList<FileEntry> recentlyUsedMapImageDirectories) {
        // null is passed where the add action passes a mnemonic key.
        super(fileChooser,
                errorReporter,
                Messages.getString("MapChangeImageAction.name"),
                null,
                Messages.getString("MapChangeImageAction.shortDescription"),
                Messages.getString("MapChangeImageAction.longDescription"),
                "map_16x16.png",
                recentlyUsedMapImageDirectories);

        this.mapService = mapService;
        // Runs after all fields are set, so the enabled state matches the current selection as
        // soon as the action exists.
        initEnabledListener(mapService.getActiveMapSelection());
    }

    @Override
    protected void actionPerformedWithFile(File selectedFile) {
        mapService.changeMapImage(selectedFile, resultCallback(selectedFile));
    }

    private Result<Map> resultCallback(final File selectedFile) {
        return new Result<Map>() {
            @Override
            public void onFailure(Exception e) {
                try {
                    // Rethrowing lets the catch clauses below choose the message by exception
                    // type, trying them from top to bottom.
                    throw e;
                } catch (MismatchedImageSizesException ex) {
                    // The expected width and height become the first and second arguments of the
                    // localized pattern. For example, an expected size of 800 by 600 supplies 800
                    // and then 600.
                    reportError(getErrorDialogTitle(),
                            MessageFormat.format(
                            Messages.getString("MapChangeImageAction.imageWrongSizeMsg"),
                            ex.getExpected().getWidth(),
                            ex.getExpected().getHeight()));
                } catch (UnknownImageFormatException ex) {
                    reportError(
                            getErrorDialogTitle(),
                            Messages.getString("MapChangeImageAction.unsupportedImageFormat"));
                } catch (ImageLoaderException ex) {
                    // Every image-loader failure is logged with the generic message before
                    // anything is shown to the user.
                    LOGGER.warn(Messages.getString("MapChangeImageAction.genericException"), ex);
                    if (ex.getCause() instanceof MaximumImageSizeExceededException) {
                        // Unlike the add action, an oversized image shows a fixed localized
                        // message instead of the cause's text.
                        reportError(getErrorDialogTitle(), 
                                Messages.getString("MapChangeImageAction.imageTooLarge"));
                    } else {
                        String title = getErrorDialogTitle();
                        reportError(title, title + ": " + ex.getMessage());
                    }
                } catch (Exception ex) {
                    // Other exceptions are shown as the title, a colon and the message, but unlike
                    // image-loader failures they are not logged.
                    String title = getErrorDialogTitle();
                    String message = title + ": " + ex.getMessage();
                    reportError(title, message);
                } 
            }

            @Override
            public void onSuccess(Map result) {
                // Same bookkeeping as the add action: the chosen file's parent directory is added
                // to the recent list.
                recentlyUsedMapImageDirectories.add(new FileEntry(selectedFile.getParentFile()));
            }

            @Override
            public void executeResult(Runnable resultRunnable) {
                new SwingInvokeLaterExecutor().execute(resultRunnable);
            }
        };
    }

    private String getErrorDialogTitle() {
        return Messages.getString("MapChangeImageAction.ErrorTitle");
    }

    /**
     * Registers a listener that recomputes enablement on every selection update. It then sets the
     * state once directly, so the state is correct before the first update arrives.
     */
    private void initEnabledListener(final ActiveMapSelection activeMapSelection) {
        activeMapSelection.addSelectionUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                setEnabled(activeMapSelection.hasMapSelected());
            }
        });
        setEnabled(activeMapSelection.hasMapSelected());
    }

}
