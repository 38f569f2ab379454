/*
 * Reads an image file, typically on the executor, under a progress task labelled with the file
 * name. The resource goes to the image consumer, and the result callback is given either that
 * consumer or a failure notifier to execute.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.progress.Task;
import com.sellenia.locale.Messages;
import com.sellenia.survey.image.ImageResource;

import java.io.File;

class ImageReadTask implements Runnable {

  final DefaultMapService owner;

  final File file;
  final ImageTask imageConsumer;
  final CommandCallback resultCallback;

  ImageReadTask(DefaultMapService owner, File file, ImageTask imageConsumer, CommandCallback resultCallback){
    this.owner = owner;
    this.file = file;
    this.imageConsumer = imageConsumer;
    this.resultCallback = resultCallback;
  }

  @Override
  public void run() {
    final Task task = owner.taskService.start(
            new Object(),
            Messages.getString("DefaultMapService.ReadingImageProgressBarTaskTitle")
    );
    task.updateMessage(file.getName());

    try {
      final ImageResource resource = owner.imageManager.newImageFromFile(file);
      imageConsumer.setImageResource(resource);
      resultCallback.executeResult(imageConsumer);
    } catch (Exception e) {
      resultCallback.executeResult(new ImageReadFailureNotifier(this,e));
    } finally {
      // The progress task completes on both success and failure.
      task.complete();
    }
  }
}
