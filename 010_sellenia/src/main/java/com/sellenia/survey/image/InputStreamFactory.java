/*
 * Supplies an input stream on demand, so the same image data can be read more than once.
 */
package com.sellenia.survey.image;

import java.io.InputStream;

public interface InputStreamFactory {

    InputStream create();

}
