/*
 * Collects the settings for a new map (image, name and scale) and, when run, wraps itself in a
 * CreateMapCommand handed to the command history; the command reads the package-private fields
 * directly.
 */
package com.sellenia.support;

import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;

class MapCreationTask implements MapCreationRequest {
	
	private final CommandHistory commandExecutor;
	final MapCallback<Map> mapCallback;
	final MapImportService mapStore;
	Scale scale;
	ImageResource imageResource;
        String mapName;

	public MapCreationTask(
		MapImportService mapStore,
		MapCallback callback,
		CommandHistory commandExecutor,
                String mapName) {
                
		this.mapStore = mapStore;
		// The scale stays the NullScale instance until setScale is called.
		this.scale = NullScale.getInstance();
		this.mapCallback = callback;
		this.commandExecutor = commandExecutor;
                this.mapName = mapName;
	}

	@Override
	public void setImageResource(final ImageResource imageResource) {
		this.imageResource = imageResource;
	}

        @Override
        public void setMapName(final String name){
            this.mapName = name;
        }
	@Override
	public void setScale(final Scale scale) {
		this.scale = scale;
	}

	@Override
	public void run() {
		// The image is the only setting checked; running without it throws before any command is
		// created.
		if (imageResource == null) {
			throw new IllegalStateException("Image resource not set!");
		}
		final CreateMapCommand command = new CreateMapCommand(this);
		commandExecutor.executeQuietly(command);
	}

}
