/*
 * Applies the new image to whichever map is selected when it runs. It reports that map to the
 * callback as a single-element success, or passes any exception to the callback as a failure.
 */
package com.sellenia.accesspoint;

import com.sellenia.survey.model.map.Map;

import java.util.Collections;

class ImageChangeRunnable implements Runnable {

  final ImageChangeCommand owner;

  ImageChangeRunnable(ImageChangeCommand owner){
    this.owner = owner;
  }

  @Override
  public void run() {
    try {
      Map selectedMap = owner.owner.mapSelection.getSelectedObject();
      // An image whose width or height differs from the current one is rejected with
      // ImageSizeMismatchException, which the catch below turns into onFailure.
      if (DefaultMapService.hasDifferentSize(selectedMap.getImageResource(),owner.imageResource)) {
        throw new ImageSizeMismatchException(selectedMap.getImageResource(),owner.imageResource);
      } else {
        owner.callback.onSuccess(Collections.singleton(owner.owner.applyImage(selectedMap,owner.imageResource,owner.owner.mapSelection)));
      }
    } catch (Exception e) {
      owner.callback.onFailure(e);
    }
  }
}
