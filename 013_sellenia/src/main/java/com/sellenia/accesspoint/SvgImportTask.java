/*
 * Converts a CAD file to a temporary SVG, parses it into an image resource and gives the filled
 * image consumer to the result callback to execute. Conversion or open failures go through one
 * notifier and parsing failures through another.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.progress.Task;
import com.sellenia.survey.image.ImageResource;

import java.io.File;
import java.io.FileInputStream;

class SvgImportTask implements Runnable {

  final DefaultMapService owner;

  final File file;
  final CommandCallback resultCallback;
  final ImageTask imageConsumer;

  SvgImportTask(DefaultMapService owner, File file, CommandCallback resultCallback, ImageTask imageConsumer){
    this.owner = owner;
    this.file = file;
    this.resultCallback = resultCallback;
    this.imageConsumer = imageConsumer;
  }

  @Override
  public void run() {
    FileInputStream in = null;

    try {
      in = new FileInputStream(owner.convertCadToSvg(file));
    } catch (Exception e) {
      resultCallback.executeResult(new SvgImportOpenFailureNotifier(this,e));
      return;
    }

    Task task = owner.taskService.start(DefaultMapService.SVG_PARSING_TASK_KEY, DefaultMapService.PARSING_SVG_PROGRESS_TEXT);
    try {
      // Progress reads 1 of 100 before parsing and 100 of 100 once the consumer has been handed
      // over. It is reported under the parsing key that startImportTask weights at 0.5.
      task.update(0, 100, 1, DefaultMapService.PARSING_SVG_PROGRESS_TEXT);
      ImageResource resource = owner.imageManager.parseSvgImageResource(in);
      imageConsumer.setImageResource(resource);
      resultCallback.executeResult(imageConsumer);
      task.update(0, 100, 100, DefaultMapService.PARSING_SVG_PROGRESS_TEXT);
    } catch (Exception e) {
      resultCallback.executeResult(new SvgImportParseFailureNotifier(this, e));
    } finally {
      // The input stream is closed and the progress task completed whether parsing succeeds or
      // fails.
      IOUtils.closeIgnoringException(in);
      task.complete();
    }
  }
}
