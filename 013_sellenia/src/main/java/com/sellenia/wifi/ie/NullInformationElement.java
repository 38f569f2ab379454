/*
 * Shared do-nothing element: NULL_IE is a single reusable instance, and accept never calls the
 * visitor.
 */
package com.sellenia.wifi.ie;

public class NullInformationElement extends AbstractInformationElement
                                    implements InformationElement {

    public static final NullInformationElement NULL_IE = new NullInformationElement();

    @Override
    public void accept(final InformationElementVisitor visitor) {
    }

}
