/*
 * Adds a map for each chosen file, one file at a time. Visualization updates are blocked first. A
 * runnable then takes the next file and asks the map controller to create a map, passing a
 * callback that runs the runnable again when the map is done, whether it succeeded or failed. When
 * the files run out, updates are unblocked. Only the last file's map is selected. Failures are
 * reported per file and do not stop the remaining files.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.MaximumImageSizeExceededException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.accesspoint.MapController;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class MapAddAction extends MapChooserBasedAction {

    static final Logger LOGGER = Logger.getLogger(MapAddAction.class);

    final MapController mapService;
    final VisualizationControl visualizationControl;
    /**
     * This action type string labels the analytics task started and ended around each map
     * creation.
     */
    final String action = com.sellenia.sitesurvey.cloud.event.ActionType.ADD.getTypeAsString();

    public MapAddAction(WindowContext windowContext,
                        MapController mapService,
                        RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories,
                        DisableableActionHelper disableableActionHelper,
                        VisualizationControl visualizationControl
                       ) {
        // The disable condition from the helper is handed to the superclass together with the
        // localized name, mnemonic and description.
        super(windowContext,
              Messages.getString("MapAddAction.Name"),
              Messages.getString("MapAddAction.MnemonicKey"),
              Messages.getString("MapAddAction.LongDescription"),
              recentlyUsedDirectories,
              disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLocked());
        this.mapService = mapService;
        this.visualizationControl = visualizationControl;

        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.ADD_MAP));
    }

    @Override
    protected void actionPerformedWithFiles(List<File> files) {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        Iterator<File> i = files.iterator();

        // An anonymous class is used so that this below is the runnable itself, which each
        // callback runs to continue with the next file.
        Runnable runnable = new Runnable() {
            @Override public void run() {
                    if (i.hasNext()) {
                        mapService.startAnalyticsUsageTask(action);

                        final File f = i.next();
                        // hasNext() is checked after next(), so the flag is true only for the last
                        // file, e.g. with three files only the third map gets selected.
                        mapService.newMap(Optional.ofNullable(getParent()),
                                          f,
                                          resultCallback(f, !i.hasNext(), this));

                        // The analytics task is ended right after newMap returns, not inside the
                        // callback.
                        mapService.endAnalyticsUsageTask(action);
                    } else {
                        visualizationControl.setShouldBlockVisualizationUpdates(false);
                    }
            }
        };
        // Starts the chain; for an empty list this only unblocks visualization updates again.
        runnable.run();
    }

    CommandCallback<Map> resultCallback(final File selectedFile,
                                        final boolean selected,
                                        final Runnable runWhenDone) {
        return new CommandCallback<Map>() {
            @Override
            public void onFailure(Exception e) {
                try {
                    // The exception is rethrown so the catch clauses can handle it by type; a null
                    // exception reports nothing, but finally still continues the chain.
                    if (e != null) throw e;
                } catch (UnknownImageFormatException e2) {
                    LOGGER.warn("Invalid image format", e2);
                    reportError(getErrorDialogTitle(),
                                MessageFormat.format(Messages.getString("MapAddAction.UnknownFileFormatMessage"), selectedFile.getName())
                               );
                } catch (ImageLoaderException th) {
                    LOGGER.warn("Image loading failed", th);
                    // A size-limit cause shows its own message, while other loader errors are
                    // shown after the title prefix.
                    if (th.getCause() instanceof MaximumImageSizeExceededException) {
                        reportError(getErrorDialogTitle(), th.getCause().getMessage());
                    } else {
                        Optional<String> ignoredTitle = getErrorDialogTitle();
                        String message = ignoredTitle.get() + ": " + th.getMessage();
                        reportError(ignoredTitle, message);
                    }
                } catch (Exception th) {
                    Optional<String> errorDialogTitle = getErrorDialogTitle();
                    String message = errorDialogTitle.get() + ": " + th.getMessage();
                    reportError(errorDialogTitle, message);
                    LOGGER.warn("Unexpected error", th);
                } finally {
                    // Runs in finally so the next file is processed even when reporting an error
                    // throws.
                    runWhenDone.run();
                }
            }

            @Override
            public void onSuccess(Collection<Map> maps) {
                try {
                    // The file's parent directory is remembered as recently used, whether or not
                    // the map gets selected.
                    recentlyUsedDirectories.add(new FileEntry(selectedFile.getParentFile()));
                    // Only the first returned map is selected, and only for the last file.
                    if (!maps.isEmpty() && selected) {
                        mapService.selectMap(maps.iterator().next());
                    }
                } finally {
                    runWhenDone.run();
                }
            }

            @Override
            public void executeResult(Runnable resultRunnable) {
                // Results are handed to a new BackgroundExecutor instead of running on the calling
                // thread.
                new BackgroundExecutor().execute(resultRunnable);
            }
        };
    }

    Optional<String> getErrorDialogTitle() {
        return Optional.of(Messages.getString("MapAddAction.ErrorTitle"));
    }
}
