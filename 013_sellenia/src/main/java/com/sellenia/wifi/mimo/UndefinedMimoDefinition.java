/*
 * Marks an unknown MIMO setting as all zeros, which isValid always reports as invalid.
 */
package com.sellenia.wifi.mimo;

public class UndefinedMimoDefinition extends MimoDefinition
{
    UndefinedMimoDefinition() {
        super(0, 0, 0, 0);
    }

    @Override
    public final boolean isValid() {
        return false;
    }
}
