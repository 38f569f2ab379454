/*
 * When run, passes the exception from a failed image read to that read task's result callback.
 */
package com.sellenia.accesspoint;

class ImageReadFailureNotifier implements Runnable {

  final Exception cause;
  final ImageReadTask owner;

  ImageReadFailureNotifier(ImageReadTask owner, Exception cause){
    this.owner = owner;
    this.cause = cause;
  }

  @Override
  public void run() {
    owner.resultCallback.onFailure(cause);
  }
}
