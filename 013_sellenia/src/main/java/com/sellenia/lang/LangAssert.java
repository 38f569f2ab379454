/*
 * JUnit assertion helpers built on reflection. They check constructors and the equality of objects
 * they build, find names of int constants, compare lists element by element, and run code under a
 * temporary default locale. The constructor checks build instances from caller-supplied parameter
 * arrays, changing one position at a time, and report through fail or assertFalse.
 */
package com.sellenia.lang;

import com.sellenia.commons.functors.Transformer;
import com.sellenia.commons.string.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.junit.Assert;

public class LangAssert extends Assert {

    public static void assertConstructorDoesNotAcceptNulls(Class<?> aClass, Class<?>[] classes, Object[] params)
        throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
    {
        // getConstructor needs a public constructor whose declared parameter types exactly match
        // classes.
        Constructor<? extends Object> constructor = aClass.getConstructor(classes);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            // A fresh copy on each pass makes exactly one argument null at a time.
            Object[] paramsCopy = new Object[params.length];
            System.arraycopy(params, 0, paramsCopy, 0, params.length);
            paramsCopy[i] = null;

            try {
                constructor.newInstance(paramsCopy);
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append("null allowed for parameter " + (i + 1) + " of type " + constructor.getGenericParameterTypes()[i]);
            } catch (InvocationTargetException ex) {
                // A parameter counts as rejecting null only when the constructor throws
                // IllegalArgumentException; any other exception thrown inside it is rethrown, and
                // every accepted null is gathered into one failure message.
                if (!(ex.getCause() instanceof IllegalArgumentException)) {
                    throw ex;
                }
            }
        }
        if (sb.length() > 0) {
            fail(sb.toString());
        }
    }

    /**
     * First asserts that params1 and params2 differ at every index. Then, for each index, builds
     * one instance from params1 and one with only that position taken from params2, and asserts
     * that they are unequal, so equals must depend on every constructor argument.
     */
    public static void assertNotEqualPerUnequalParamter(Class<? extends Object> aClass, Object[] params1, Object[] params2) throws Exception {
        for (int i = 0; i < params1.length; i++) {
            assertFalse(Arrays.toString(params1) + " != " + Arrays.toString(params2), params1[i].equals(params2[i]));
        }
        
        Constructor<?>[] constructors = aClass.getConstructors();
        Constructor<?> constructor = getConstructorFor(params1, constructors);

        for (int i = 0; i < params1.length; i++) {
            Object instance1 = constructor.newInstance(params1);
            Object[] params = new Object[params1.length];
            System.arraycopy(params1, 0, params, 0, params1.length);
            params[i] = params2[i];
            Object instance2 = constructor.newInstance(params);
            assertFalse(instance1.toString() + " != " + instance2.toString() + ":" + params1[i] + " " + params2[i], instance1.equals(instance2));
        }
    }

    /**
     * Returns the first public constructor that accepts the runtime classes of params1;
     * getConstructors has no defined order, so when several overloads match, the choice can vary.
     */
    private static Constructor<?> getConstructorFor(Object[] params1, Constructor<?>[] constructors) {
        for (Constructor<?> constructorCandidate : constructors) {
            if (isConstructorUsingParameters(constructorCandidate, params1)) {
                return constructorCandidate;
            }
        }
        throw new IllegalArgumentException("no constructor found form parameters: " + Arrays.toString(params1));
    }

    private static boolean isConstructorUsingParameters(Constructor<?> constructor, Object[] parameters) {
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        if (parameterTypes.length != parameters.length) return false;
        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> type = parameterTypes[i];
            // A null parameter throws here because getClass is called on it, and a primitive
            // parameter type never matches a boxed argument through isAssignableFrom, so such
            // constructors are skipped.
            if (!type.isAssignableFrom(parameters[i].getClass())) return false;
        }
        return true;
    }

    public static boolean isConstant(Field field) {
        int modifiers = field.getModifiers();
        return (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) && Modifier.isPublic(modifiers));
    }

    /**
     * Scans public static final fields whose names start with prefix and returns the first whose
     * int value equals type, or "< unknown >"; with TYPE_A = 1 and TYPE_B = 2, type 2 and prefix
     * "TYPE_" give "TYPE_B". A field whose value cannot be read as an int makes getInt throw,
     * which is rewrapped as IllegalStateException.
     */
    public static String nameForConstant(int type, Class<?> aClass, String prefix) {
        for(Field field: aClass.getFields()) {
            if (isConstant(field) && field.getName().startsWith(prefix)) {
                try {
                    if (field.getInt(null) != type) continue;
                    return field.getName();
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "< unknown >";
    }

    /**
     * Asserts equal sizes, then transforms paired elements into value arrays and compares them
     * position by position, failing at the first mismatch with both arrays joined by ", ".
     */
    public static <T> void assertEqualValues(List<T> list1, List<T> list2, Transformer<T, Object[]> transformer) {
        assertEquals("sizes", list1.size(), list2.size());
        
        Iterator<T> iter1 = list1.iterator();
        Iterator<T> iter2 = list2.iterator();
        
        while(iter1.hasNext() && iter2.hasNext()) {
            Object[] a1 = transformer.transform(iter1.next());
            Object[] a2 = transformer.transform(iter2.next());
            
            assertEquals(a1.length, a2.length);
            
            for(int i = 0; i < a1.length; i++) {
                if (!a1[i].equals(a2[i])) {
                    String s1 = StringUtils.join(a1);
                    String s2 = StringUtils.join(a2);
                    fail(s1 + " != " + s2);
                }
            }
        }
    }
    
    public static void runWithLocale(Runnable runnable, Locale locale) {
        // The default locale is JVM-wide, so restoring it in finally keeps later code unaffected
        // even if the runnable throws; other threads see the temporary locale while it runs.
        Locale defaultLocale = Locale.getDefault();
        Locale.setDefault(locale);
        try {
            runnable.run();
        } finally {
            Locale.setDefault(defaultLocale);
        }
    }
    
    public static void runWithUSLocale(Runnable runnable) {
        runWithLocale(runnable, Locale.US);
    }
}
