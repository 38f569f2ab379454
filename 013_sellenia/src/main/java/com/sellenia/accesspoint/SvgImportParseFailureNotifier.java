/*
 * When run, passes the exception raised while parsing or handing over the converted SVG to the
 * import task's result callback.
 */
package com.sellenia.accesspoint;

class SvgImportParseFailureNotifier implements Runnable {

  final Exception cause;
  final SvgImportTask owner;

  SvgImportParseFailureNotifier(SvgImportTask owner, Exception cause){
    this.owner = owner;
    this.cause = cause;
  }

  @Override
  public void run() {
    owner.resultCallback.onFailure(cause);
  }
}
