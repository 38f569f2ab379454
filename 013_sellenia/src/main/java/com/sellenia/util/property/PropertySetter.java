package com.sellenia.util.property;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Sets values from Properties to an object's non-static attributes.
 * Supported attribute types are <code>int</code>, <code>long</code>,
 * <code>float</code>, <code>double</code>, <code>boolean</code>, their
 * wrapper types and <code>String</code>.
 * 
 * <p>
 * If the attribute's name and the property's name differ only in case, the
 * value is used only if <code>PropertySetter</code> is in ignoreCase mode
 * (the default):
 * <pre>
 * 	Properties props;
 *  PropertySetter setter;
 *  setter.setIgnoreCase(true);
 * </pre>
 * </p>
 * 
 * <p>
 * For every declared attribute a method named
 * <code>setValueFor&lt;simple type name&gt;</code> is looked up reflectively,
 * e.g. <code>setValueForint()</code> or <code>setValueForInteger()</code>.
 * Unsupported types are reported to standard error.
 * <p>
 * If the corresponding property is missing, the field is skipped quietly.
 * 
 * @see Properties
 */
public class PropertySetter
{
	/**
	 * sets case's sensitivity
	 * @param ignoreCase if set to false case sensitivity is on,
	 * if set to true property names are matched ignoring case
	 */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
 
	
	/**
	 * Defaults to true, so a property named "intattrib" fills the field intAttrib.
	 */
	private boolean ignoreCase = true;
	
    /**
     * Sets properties found in file's array to given object
     * 
     * @param o
     *            where attribute's values are wanted to be inserted
     * @param values
     *            Properties-files to be used. If same property exists in many
     *            Properties-files, then "later" in the array
     *            <code>Properties[]</code> are values used.
     */
    public void setValues(Object o, Properties[] values)
    {
        // Only fields declared by the object's own class are set. Inherited fields are left alone.
        Field[] fields = o.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++)
        {
            Field field = fields[i];
            
            // This lets private fields be written. It runs before the static check, so static
            // fields are made accessible too.
            field.setAccessible(true);
            
            if ((field.getModifiers() & Modifier.STATIC) != 0)
            {
                continue;
            }
            
            // constructs proper method name
            Class<?> c = field.getType();
            // The simple name after the last dot picks the setter: java.lang.Integer gives
            // setValueForInteger and int gives setValueForint. A type with no matching method,
            // such as an array, only produces the error message.
            String methodName = c.getName();
            methodName = "setValueFor"
                    + methodName.substring(methodName.lastIndexOf('.') + 1);
            String errMsg = "PropertySetter:The value type : " + c.getName() + " not supported";

            try
            {
                // The lookup uses the runtime class's own declared methods, and the parameter
                // types must be exactly Object, Field and Properties[].
                Method m = getClass().getDeclaredMethod(methodName,
                        new Class[] { Object.class, Field.class, values.getClass() });
                m.setAccessible(true);

                // An error on one field is printed and the loop moves on, so the remaining fields
                // are still set.
                m.invoke(this, new Object[]
                { o, field, values });
                
            } catch (NoSuchMethodException e)
            {
                System.err.println(errMsg);
            } catch (InvocationTargetException e)
            {
                System.err.println("PropertySetter:");

                // A value that does not parse leaves the field unchanged.
                if (e.getCause() instanceof NumberFormatException)
                {
                    System.err.println("PropertySetter: Wrong datatype for field: "
                            + field.getName() + " it's right type is: " + field.getType());
                } else
                {
                    System.err.println(e.getCause());
                    System.err.println(e);
                }

            } 
            catch (IllegalAccessException e)
            {
                System.err.println("PropertySetter:Security manager problem");
            }

        }
    }

    /**
     * Later arrays win: a name present in both values[0] and values[1] takes the values[1] value.
     * An array that lacks the name does not clear an earlier match.
     */
    private String digValueOut(String fieldName, Properties[] values)
    {
    	// going to through property objects looking for fieldName
    	// property, and store it's value out
    	String value = null;
    	for (int i = 0; i < values.length; i++)
    	{
    		String temp = null;
    		if ( ignoreCase )
    		{
    			temp = getPropertyIgnoreCase(fieldName, values[i]);
    		}
    		else
    		{
    			// case sensitive
    			temp  = values[i].getProperty(fieldName);
    		}
    		if (temp != null)
            {
    		    value = temp;
            }	
    	}		
        return value;
    }
    
    /**
     * An exact-case key is preferred. Otherwise a linear scan over all entries runs, and if
     * several keys differ only in case, hash iteration order decides which one is returned.
     * A non-String key or value throws ClassCastException, which setValues reports.
     */
    private String getPropertyIgnoreCase(String fieldName, Properties properties)
    {
    	Object exact = properties.get(fieldName);
    	if (exact != null)
    	{
    		return (String)exact;
    	}
    	Set<Map.Entry<Object,Object>> values = properties.entrySet();
    	Iterator<Map.Entry<Object,Object>> i = values.iterator();
    	
    	while (i.hasNext() )
    	{
    		Map.Entry<Object,Object> entry = i.next();
    		String key = (String)entry.getKey();
    		// see if key equals to fieldName but
    		// char case can differ - ignoring
    		if (key.equalsIgnoreCase(fieldName))
    		{
    			return (String)entry.getValue();
    		} // if key
    	} // while
    	
    	return null;
    }

    /**
     * Integer.parseInt does not trim, so "44 " throws NumberFormatException and the field keeps
     * its old value.
     */
    private void setValueForint(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        int iValue = Integer.parseInt(value);
        field.setInt(o, iValue);
    }

    private void setValueForInteger(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        // Same parse rules as the int case. The wrapper field is assigned only when the property
        // exists.
        field.set(o, new Integer(value));
    }

    private void setValueForlong(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        // Values outside the long range throw NumberFormatException.
        long lValue = Long.parseLong(value);
        field.setLong(o, lValue);
    }

    private void setValueForLong(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        field.set(o, new Long(value));
    }

    private void setValueForfloat(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        // Float.parseFloat trims whitespace and accepts forms such as "11.22", "1e3" and "NaN".
        float fValue = Float.parseFloat(value);
        field.setFloat(o, fValue);
    }

    private void setValueForFloat(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        field.set(o, new Float(value));
    }

    private void setValueFordouble(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        double dValue = Double.parseDouble(value);
        // Double.parseDouble also trims whitespace, unlike the int and long setters.
        field.setDouble(o, dValue);
    }

    private void setValueForDouble(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        field.set(o, new Double(value));
    }

    private void setValueForboolean(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        boolean bValue = false;
        // Only the exact lowercase "true" gives true. "TRUE", "yes" or "1" give false and never
        // raise an error.
        if ("true".equals(value))
        {
            bValue = true;
        }

        field.setBoolean(o, bValue);
    }

    private void setValueForBoolean(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }

        Boolean b = null;
        // Same rule as the primitive case.
        if ("true".equals(value))
        {
            b = new Boolean(true);
        } else
        {
            b = new Boolean(false);
        }

        field.set(o, b);
    }

    private void setValueForString(Object o, Field field, Properties[] values)
            throws IllegalAccessException
    {
        String value = digValueOut(field.getName(), values);
        if (value == null)
        {
            return;
        }
        // The value is stored exactly as it was read, without trimming.
        field.set(o, value);
    }

    // test...............................................................
    public static void main(String[] args)
    { // test class
        // With props followed by props2 the expected result is StringAttrib secondvalue and
        // intAttrib 44, since props2 lacks intAttrib. It also gives longAttrib 7777777,
        // IntegerAttrib 1984 and FloatAttrib 47823.33.
        MyClass myObject = new MyClass();

        Properties props = new Properties();
        props.put("StringAttrib", "firstvalue");
        props.put("intAttrib", "44");
        props.put("longAttrib", "9999");
        props.put("floatAttrib", "11.22");
        props.put("doubleAttrib", "999.999");
        props.put("booleanAttrib", "true");
        props.put("IntegerAttrib", "128");
        props.put("LongAttrib", "256");
        props.put("FloatAttrib", "47823.33");
        props.put("DoubleAttrib", "4523432.999");
        props.put("BooleanAttrib", "true");

        Properties props2 = new Properties();
        props2.put("StringAttrib", "secondvalue");
        props2.put("longAttrib", "7777777");
        props2.put("doubleAttrib", "888.777");
        props2.put("booleanAttrib", "true");
        props2.put("IntegerAttrib", "1984");
        props2.put("LongAttrib", "1919191");
        props2.put("DoubleAttrib", "11111111.1111");
        props2.put("BooleanAttrib", "true");

        PropertySetter setter = new PropertySetter();
        setter.setValues(myObject, new Properties[] {
                props, props2});
        System.err.println(myObject);
    }

    static class MyClass
    {
        private String StringAttrib;

        private int intAttrib;

        private long longAttrib;

        private Integer IntegerAttrib;

        private Long LongAttrib;

        private Float FloatAttrib;

        private Double DoubleAttrib;

        private float floatAttrib;

        private double doubleAttrib;

        private boolean booleanAttrib;

        private Boolean BooleanAttrib;

        public String toString()
        {
            return "StringAttrib: " + StringAttrib + " intAttrib: " + intAttrib
                    + " longAttrib: " + longAttrib + " floatAttrib: " + floatAttrib
                    + " doubleAttrib: " + doubleAttrib + " booleanAttrib: " + booleanAttrib
                    + " IntegerAttrib: " + IntegerAttrib + " LongAttrib: " + LongAttrib
                    + " FloatAttrib: " + FloatAttrib + " DoubleAttrib: " + DoubleAttrib
                    + " BooleanAttrib: " + BooleanAttrib;
        }

    } // MyClass
    
} // PropertySetter
