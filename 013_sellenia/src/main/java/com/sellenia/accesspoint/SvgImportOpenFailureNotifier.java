/*
 * When run, passes the exception from converting the CAD file or opening its SVG output to the
 * import task's result callback.
 */
package com.sellenia.accesspoint;

class SvgImportOpenFailureNotifier implements Runnable {

  final Exception cause;
  final SvgImportTask owner;

  SvgImportOpenFailureNotifier(SvgImportTask owner, Exception cause){
    this.owner = owner;
    this.cause = cause;
  }

  @Override
  public void run() {
    owner.resultCallback.onFailure(cause);
  }
}
