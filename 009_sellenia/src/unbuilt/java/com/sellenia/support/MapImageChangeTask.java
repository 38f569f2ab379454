/*
 * Replaces the image of the currently selected map with a newly loaded image. changeMapImage
 * creates the task, the loader sets the image, and run queues the work as an atomic command on the
 * command history. If the new image's size differs from the current one, it first goes through
 * resizeImage with the current width and height. Success or failure is reported through the result
 * callback.
 */
package com.sellenia.support;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.Scale;

import java.io.IOException;
import java.util.Collections;

class MapImageChangeTask implements MapCreationRequest {
    private final MapCallback<Map> resultCallback;
    private final CommandHistory commandRunner;
    private ImageResource imageResource;
    final MapImportService owner;

    public MapImageChangeTask(MapImportService owner, MapCallback resultCallback, CommandHistory commandRunner) {
        this.owner = owner;
        this.resultCallback = resultCallback;
        this.commandRunner = commandRunner;
    }

    @Override
    public void setImageResource(ImageResource imageResource) {
        this.imageResource = imageResource;
    }

    @Override
    public void setMapName(String sourceName) {
        // not used when changing the image of an existing map
    }

    @Override
    public void setScale(Scale scale) {
        // not used when changing the image of an existing map
    }

    @Override
    public void run() {
        // run must follow setImageResource; calling it first fails at once, before anything is
        // queued.
        if (imageResource == null) {
            throw new IllegalStateException("Image resource not set!");
        }
        Runnable task = () -> {
            try {
                // The target is read when the command executes, so it is whichever map is selected
                // at that moment.
                Map targetMap = owner.activeMapSelection.getSelectedObject();
                ImageResource newImageResource = imageResource;
                ImageResource targetImageResource = targetMap.getImageResource();

                // For example, a 1000x500 image for a map whose image is 2000x1000 is passed to
                // resizeImage with 2000 and 1000; equal sizes skip resizing.
                if (MapImportService.hasDifferentSize(targetImageResource, imageResource)) {
                    MapImportService.LOG.info("Image dimensions differ. Resizing new image from {}x{} to {}x{}",
                            imageResource.getWidth(), imageResource.getHeight(),
                            targetImageResource.getWidth(), targetImageResource.getHeight());
                    try {
                        newImageResource = owner.resizeImage(imageResource, targetImageResource.getWidth(), targetImageResource.getHeight());
                    } catch (IOException e) {
                        MapImportService.LOG.error("Failed to resize image during map change", e);
                        // A resize failure becomes an ImageSizeMismatchException with the
                        // IOException as its cause; the outer catch hands it to onFailure.
                        ImageSizeMismatchException ex = new ImageSizeMismatchException(targetImageResource, imageResource);
                        ex.initCause(e);
                        throw ex;
                    }
                }

                owner.applyImageToMap(targetMap, newImageResource, owner.activeMapSelection);
                resultCallback.onSuccess(Collections.singleton(targetMap));
            } catch (Exception e) {
                resultCallback.onFailure(e);
            }
        };

        commandRunner.executeQuietly(new AtomicOperationCommand(task));
    }
}
