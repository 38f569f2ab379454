/*
 * Image resource whose content is exposed as a Batik GVT tree for painting.
 */
package com.sellenia.survey.image;

import org.apache.batik.gvt.GraphicsNode;

public interface SvgImageResource extends ImageResource {

    GraphicsNode getGvtRoot();

}
