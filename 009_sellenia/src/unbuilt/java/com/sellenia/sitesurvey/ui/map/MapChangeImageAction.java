/*
 * Replaces the image of the selected map with a file picked through MapChooserBasedAction.
 * actionPerformedWithFiles passes the first chosen file to MapService.changeMapImage with a
 * callback built by resultCallback. That callback reports image errors through reportError and, on
 * success, selects the resulting map and remembers the file's directory. Besides the conditions
 * the add action uses, this action is also disabled while no map is selected.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.recent.FileEntry;
import com.sellenia.commons.recent.RecentlyUsedElementsList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.MaximumImageSizeExceededException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.ImageSizeMismatchException;
import com.sellenia.support.MapCallback;
import com.sellenia.support.MapService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.DisableableActionHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapChangeImageAction extends MapChooserBasedAction {
    static final Logger LOGGER = LoggerFactory.getLogger(MapChangeImageAction.class);
    final MapService mapService;
    private final String action = ActionType.SWAP.getTypeAsString();

    public MapChangeImageAction(WindowContext parent, MapService mapService, RecentlyUsedElementsList<FileEntry> recentlyUsedDirectories,
                                DisableableActionHelper disableableActionHelper) {
        super(parent,
                Messages.getString("MapChangeImageAction.name"),
                null,
                Messages.getString("MapChangeImageAction.longDescription"),
                recentlyUsedDirectories,
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.mapService = mapService;
    }

    @Override
    protected void actionPerformedWithFiles(List<File> elements) {
        mapService.startAnalyticsUsageTask(action);
        // Only the first file is used, even though the chooser allows several; a null or empty
        // list is logged and rejected with IllegalArgumentException.
        if (elements != null && elements.size() > 0) {
            mapService.changeMapImage(Optional.ofNullable(getParent()), elements.get(0), resultCallback(elements.get(0)));
        } else {
            LOGGER.error(Messages.getString("MapChangeImageAction.genericException"));
            throw new IllegalArgumentException();
        }
        mapService.endAnalyticsUsageTask(action);
    }

    private MapCallback<Map> resultCallback(File file) {
        MapCallback<Map> callback = new MapCallback<Map>() {
            @Override
            public void onFailure(Exception e) {
                try {
                    // A null exception ends handling with no dialog; otherwise rethrowing lets the
                    // catch clauses pick a message by exception type.
                    if (e == null) return;
                    throw e;
                } catch (ImageSizeMismatchException ex) {
                    // The dimension carried by the exception fills the two placeholders of the
                    // localized message, width first, then height.
                    reportError(getErrorDialogTitle(),
                            MessageFormat.format(Messages.getString("MapChangeImageAction.imageWrongSizeMsg"),
                                    ex.getDimension().getWidth(), ex.getDimension().getHeight()));

                } catch (UnknownImageFormatException ex) {
                    reportError(getErrorDialogTitle(), Messages.getString("MapChangeImageAction.unsupportedImageFormat"));
                } catch (ImageLoaderException ex) {
                    LOGGER.warn(Messages.getString("MapChangeImageAction.genericException"), ex);
                    // Other image loader failures are shown as "title: message".
                    if (ex.getCause() instanceof MaximumImageSizeExceededException) {
                        // Here the size-limit case shows a fixed localized message instead of the
                        // cause's own text.
                        reportError(getErrorDialogTitle(),
                                Messages.getString("MapChangeImageAction.imageTooLarge"));
                    } else {
                        Optional<String> title = getErrorDialogTitle();
                        // title.get() is always present because getErrorDialogTitle wraps a value
                        // with Optional.of.
                        reportError(title, title.get() + ": " + ex.getMessage());
                    }
                } catch (Exception ex) {
                    Optional<String> title = getErrorDialogTitle();
                    String message = title.get() + ": " + ex.getMessage();
                    reportError(title, message);
                }
            }

            @Override
            public void onSuccess(Collection<Map> result) {
                // An empty result does nothing; the directory is recorded and the first returned
                // map selected only when at least one map comes back.
                if (!result.isEmpty()) {
                    recentlyUsedDirectories.add(new FileEntry(file.getParentFile()));
                    mapService.selectMap(result.iterator().next());
                }
            }

            @Override
            public void executeResult(Runnable callback) {
                // Runnables handed to this hook are queued on the JavaFX thread.
                JavaFXUtil.runLaterInJfxThread(callback);
            }
        };
        return callback;
    }

    Optional<String> getErrorDialogTitle() {
        return Optional.of(Messages.getString("MapChangeImageAction.ErrorTitle"));
    }

}
