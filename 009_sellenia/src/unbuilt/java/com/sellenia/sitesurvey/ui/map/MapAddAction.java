/*
 * Adds one or more chosen image files as new maps, one after another. The chooser in
 * MapChooserBasedAction hands the files to actionPerformedWithFiles, which builds a Runnable that
 * starts MapService.newMap for one file. The callback from resultCallback runs that same Runnable
 * again on both success and failure, so the next file starts only after the previous one reports
 * back. Visualization updates stay blocked for the whole chain and are released once the iterator
 * is used up.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.MaximumImageSizeExceededException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.MapCallback;
import com.sellenia.support.MapService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapAddAction extends MapChooserBasedAction {
    static final Logger LOGGER = LoggerFactory.getLogger(MapAddAction.class);
    final MapService mapService;
    final VisualizationControl visualizationControl;
    final String action = ActionType.ADD.getTypeAsString();

    public MapAddAction(WindowContext parent, MapService mapService,
                        RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories,
                        DisableableActionHelper disableableActionHelper,
                        VisualizationControl visualizationControl) {
        super(parent,
                Messages.getString("MapAddAction.Name"),
                Messages.getString("MapAddAction.MnemonicKey"),
                Messages.getString("MapAddAction.LongDescription"),
                recentlyUsedDirectories,
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.mapService = mapService;
        this.visualizationControl = visualizationControl;
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.ADD_MAP));
    }

    @Override
    protected void actionPerformedWithFiles(List<File> fileList) {
        // Blocked before the first file and released only by the Runnable after the last callback,
        // so updates stay off for the whole batch.
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        // Adds the files one at a time; each result callback runs this again for the next file
        Runnable runWhenAllDone = new Runnable() {

            // Shared by every run of this Runnable; each run advances it by one file, which keeps
            // the files in list order.
            final Iterator<File> iterator = fileList.iterator();
            // Ensures the unblock happens at most once, even if run is called again after the list
            // is used up.
            boolean hasUnlocked = false;

            @Override
            public void run() {
                if (iterator.hasNext()) {
                    mapService.startAnalyticsUsageTask(action);
                    File file = iterator.next();
                    // isLast is read after next(), so it is true only for the final file: with
                    // files A, B and C, only C's callback gets true. The Runnable itself is passed
                    // in so the callback can continue the chain.
                    mapService.newMap(Optional.ofNullable(getParent()), file, resultCallback(file, !iterator.hasNext(), this));
                    mapService.endAnalyticsUsageTask(action);
                } else {
                    if (!hasUnlocked) {
                        hasUnlocked = true;
                        visualizationControl.setShouldBlockVisualizationUpdates(false);
                    }
                }
            }
        };
        // Starts the chain; for an empty list this first run goes straight to the else branch and
        // unblocks updates at once.
        runWhenAllDone.run();
    }

    MapCallback<Map> resultCallback(File file, boolean isLast, Runnable runWhenDone) {
        MapCallback<Map> callback = new MapCallback<Map>() {
            @Override
            public void onFailure(Exception e) {
                try {
                    // Rethrowing lets the catch clauses choose the message by exception type. A
                    // null exception throws nothing, so only the finally block runs and the chain
                    // continues without a dialog.
                    if (e != null) throw e;
                } catch (UnknownImageFormatException ex) {
                    LOGGER.warn("Invalid image format", ex);
                    reportError(getErrorDialogTitle(),
                            MessageFormat.format(Messages.getString("MapAddAction.UnknownFileFormatMessage"), file.getName()));
                } catch (ImageLoaderException ex) {
                    LOGGER.warn("Image loading failed", ex);
                    // When the loader failure wraps a size-limit error, the cause's own message is
                    // shown instead of the title-prefixed loader message.
                    if (ex.getCause() instanceof MaximumImageSizeExceededException) {
                        reportError(getErrorDialogTitle(), ex.getCause().getMessage());
                    } else {
                        Optional<String> title = getErrorDialogTitle();
                        // get() cannot fail because getErrorDialogTitle always returns Optional.of
                        // a value; with title T and message M the dialog shows "T: M".
                        String message = title.get() + ": " + ex.getMessage();
                        reportError(title, message);
                    }
                } catch (Exception ex) {
                    Optional<String> title = getErrorDialogTitle();
                    String message = title.get() + ": " + ex.getMessage();
                    reportError(title, message);
                    LOGGER.warn("Unexpected error", ex);
                } finally {
                    // Running this in finally keeps one failed file from stopping the remaining
                    // files or leaving updates blocked.
                    runWhenDone.run();
                }
            }

            @Override
            public void onSuccess(Collection<Map> result) {
                try {
                    // The file's directory is recorded even when the service returns no maps.
                    recentlyUsedDirectories.add(new FileEntry(file.getParentFile()));
                    if (!result.isEmpty()) {
                        if (isLast) {
                            // Only the first map produced for the last file is selected, so after
                            // a batch that map is the one selected.
                            mapService.selectMap(result.iterator().next());
                        }

                    }
                } finally {
                    runWhenDone.run();
                }
            }

            @Override
            public void executeResult(Runnable callback) {
                JavaFXUtil.runLaterInJfxThread(callback);
            }
        };
        return callback;
    }

    Optional<String> getErrorDialogTitle() {
        return Optional.of(Messages.getString("MapAddAction.ErrorTitle"));
    }
}
