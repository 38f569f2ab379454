/*
 * Exposes a FloatParameters value as a bounded double parameter.
 */
package com.sellenia.tracking;

import com.sellenia.factory.setup.FactoryParameterDoubleImp;

class FloatDoubleParameter extends FactoryParameterDoubleImp
{

    final FloatParameters source;

    FloatDoubleParameter(FloatParameters parameter, String name, double min, double max)
    {
        super(name, min, max);
        source = parameter;
    }

    @Override
    public double getValue()
    {
        return source.value;
    }

    @Override
    public void setValue(double value)
    {
        // The double is narrowed to float, so a read may differ from the value written; for
        // example, 0.1 comes back as about 0.10000000149.
        source.value = (float)value;
    }
}
