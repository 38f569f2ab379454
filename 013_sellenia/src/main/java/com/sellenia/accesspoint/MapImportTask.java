/*
 * Holds what a map import needs (service, callback, name and image). When run, it hands a
 * MapImportCommand that reads these fields to the command history.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.Map;

/**
 * setImageResource must be called before run. The import then goes through the command history so it can
 * be undone.
 */
class MapImportTask implements ImageTask {
    final DefaultMapService service;
    final CommandCallback<Map> callback;
    final String name;
    private final CommandHistory queue;
    /**
     * Package-visible and mutable because MapImportCommand reads it from the task when it
     * executes.
     */
    ImageResource image;

    public MapImportTask(DefaultMapService mapService, CommandCallback<Map> callback, CommandHistory queue, String name) {
        this.service = mapService;
        this.callback = callback;
        this.queue = queue;
        this.name = name;
    }

    public void setImageResource(ImageResource image) {
        this.image = image;
    }

    @Override
    public void run() {
        // Fails before anything is recorded in the history.
        if (image == null) {
            throw new IllegalStateException("Image resource not set!");
        }
        MapImportCommand command = new MapImportCommand(this);
        queue.executeAndRecordQuietly(command);
    }
}
