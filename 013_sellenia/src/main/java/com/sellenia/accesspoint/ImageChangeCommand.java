/*
 * Holds an image resource set by a read or SVG import task. When run, it applies that image to the
 * selected map as one atomic command recorded through the command history.
 */
package com.sellenia.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.map.Map;

class ImageChangeCommand implements ImageTask {

  final DefaultMapService owner;

  final CommandCallback<Map> callback;
  private final CommandHistory commandExecutor;
  ImageResource imageResource;

  public ImageChangeCommand(DefaultMapService owner, CommandCallback<Map> callback, CommandHistory commandExecutor) {
    this.owner = owner;
    this.callback = callback;
    this.commandExecutor = commandExecutor;
  }

  @Override
  public void setImageResource(ImageResource imageResource) {
    this.imageResource = imageResource;
  }

  @Override
  public void run() {
    // setImageResource must be called before run; otherwise run throws IllegalStateException and
    // nothing is recorded.
    if (imageResource == null) {
      throw new IllegalStateException("Image resource not set!");
    }
    ImageChangeRunnable imageChangeRunnable = new ImageChangeRunnable(this);
    commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(imageChangeRunnable));
  }

}
