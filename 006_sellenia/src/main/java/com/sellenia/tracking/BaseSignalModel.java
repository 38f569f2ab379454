/*
 * Abstract base that adds nothing to AbstractTextExporter beyond giving subclasses a shared
 * parent.
 */
package com.sellenia.tracking;

public abstract class BaseSignalModel extends AbstractTextExporter {

}
