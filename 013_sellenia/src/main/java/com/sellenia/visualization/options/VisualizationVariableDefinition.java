/*
 * Describes one visualization variable: its name, value type, default value, category, optional
 * sort priority, optional handler, optional validator and force-update flag. parse passes a string
 * to the parseable value type and then to the validator, and returns null on any failure.
 * Definitions sort by priority, with an absent priority sorting last. Equality and hashing cover
 * every field except the validator, and the hash is computed once in the constructor with Guava's
 * goodFastHash.
 */
package com.sellenia.visualization.options;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.Charset;
import java.util.Optional;

public class VisualizationVariableDefinition
    implements Comparable<VisualizationVariableDefinition>
{

    public enum Type
    {
        INTERNAL, EXTERNAL, APPLICATION,
        CONSTANT;
    }

    private final String name;
    private final VisualizationVariableType variableType;
    private final VisualizationVariableValue globalDefaultValue;
    private final Type type;
    private final Optional<Integer> sortOrderPriority;
    private final Optional<CommonVariableHandler> handler;
    /**
     * This is the only field that is not final. It is left out of equals and the hash, so setting
     * it after construction does not change either.
     */
    private Optional<VisualizationVariableValueValidator> valueValidator = Optional.empty();

    /**
     * goodFastHash is seeded afresh in each JVM run, so these hash codes differ between runs and
     * must not be stored.
     */
    private final static HashFunction hashFunc = Hashing.goodFastHash(24);
    /**
     * The hash can be cached because every input to it is final or, like forceUpdate, never
     * reassigned after construction.
     */
    private final int preCalculatedHashCode;

    private boolean forceUpdate;

    /**
     * Creates a definition with a handler and without forced update.
     */
    public VisualizationVariableDefinition(String name, VisualizationVariableType variableType,
        VisualizationVariableValue globalDefaultValue, Type type, Optional<Integer> sortOrderIndex,
        CommonVariableHandler handler)
    {
        // Optional.of throws NullPointerException when handler is null; use the handler-less
        // constructors instead.
        this(name, variableType, globalDefaultValue, type, sortOrderIndex, Optional.of(handler), false);
    }

    /**
     * Creates a definition without a handler and without forced update.
     */
    public VisualizationVariableDefinition(String name, VisualizationVariableType variableType,
        VisualizationVariableValue globalDefaultValue, Type type, Optional<Integer> sortOrderIndex)
    {
        this(name, variableType, globalDefaultValue, type, sortOrderIndex, Optional.empty(), false);
    }

    public VisualizationVariableDefinition(String name, VisualizationVariableType variableType,
        VisualizationVariableValue globalDefaultValue, Type type, Optional<Integer> sortOrderIndex,
        boolean forceUpdate)
    {
        this(name, variableType, globalDefaultValue, type, sortOrderIndex, Optional.empty(), forceUpdate);
    }

    public void setValueValidator(VisualizationVariableValueValidator validator)
    {
        // This replaces any earlier validator. A null validator throws NullPointerException from
        // Optional.of.
        this.valueValidator = Optional.of(validator);
    }

    /**
     * @param sortOrderIndex
     *            sort order used by compareTo. Greater number sorts later; an absent index sorts last.
     */
    private VisualizationVariableDefinition(String name, VisualizationVariableType variableType,
        VisualizationVariableValue globalDefaultValue, Type type, Optional<Integer> sortOrderIndex,
        Optional<CommonVariableHandler> handler, boolean forceUpdate)
    {
        this.name = name;
        this.variableType = variableType;
        this.globalDefaultValue = globalDefaultValue;
        this.type = type;
        this.sortOrderPriority = sortOrderIndex;
        this.handler = handler;
        this.forceUpdate = forceUpdate;
        // This must run after every field assignment because it reads them all. A null name, value
        // type, default value, category, priority Optional or handler Optional makes it throw
        // NullPointerException.
        preCalculatedHashCode = calculateHashCode();

    }

    public String getName()
    {
        return name;
    }

    public VisualizationVariableType getVisualizationVariableType()
    {
        return variableType;
    }

    /**
     * Typed by the caller: the value class of this definition's type (callers read it as
     * ChannelOverlapModeEnumTypeValue, ValueAtChannelTypeValue, ...).
     */
    @SuppressWarnings("unchecked")
    public <V extends VisualizationVariableValue> V getGlobalDefaultValue()
    {
        // The cast is unchecked. If the caller picks the wrong V, the ClassCastException appears
        // at the caller's assignment, not here.
        return (V) globalDefaultValue;
    }

    public Optional<CommonVariableHandler> getHandler()
    {
        return handler;
    }

    /**
     * Parses a string to a value.
     *
     * @return null if valueStr could not be parsed, is rejected by the value validator, or if variableType is not
     *         parseable.
     */
    public VisualizationVariableValue parse(String valueStr)
    {
        // Non-parseable types return null before the cast below, so the cast only runs for types
        // that report themselves parseable.
        if (!variableType.isParseable())
        {
            return null;
        }
        VisualizationVariableValue value = ((ParseableVisualizationVariableType)variableType).parse(valueStr);
        if (value != null)
        {
            // The validator sees only successfully parsed values. For example, a float type with a
            // minimum-0 validator turns "-1" into null.
            if (valueValidator.isPresent() && !valueValidator.get().validate(value))
            {
                return null;
            }
            return value;
        }
        return null;
    }

    public boolean isInternal()
    {
        return Type.INTERNAL.equals(type);
    }

    public boolean isExternal()
    {
        return Type.EXTERNAL.equals(type);
    }

    public boolean isApplication()
    {
        return Type.APPLICATION.equals(type);
    }

    @Override
    public String toString()
    {
        return getTypeStr() + "(" + name + ")";
    }

    private final String getTypeStr()
    {
        // An empty string is returned for a category without a case; each of the four current
        // constants has one.
        switch (type)
        {
        case INTERNAL:
            return "internal";
        case EXTERNAL:
            return "external";
        case APPLICATION:
            return "app";
        case CONSTANT:
            return "const";
        }
        return "";
    }

    public int compareTo(VisualizationVariableDefinition o)
    {
        // An absent priority becomes Integer.MAX_VALUE, so it sorts after every present priority
        // and ties with an explicit MAX_VALUE. For example, 3 against absent gives compare(3,
        // MAX_VALUE), which is negative. Integer.compare avoids the overflow a subtraction could
        // hit. Definitions with equal priority compare as 0 whatever their other fields.
        int a = sortOrderPriority.isPresent() ? sortOrderPriority.get() : Integer.MAX_VALUE;
        int b = o.sortOrderPriority.isPresent() ? o.sortOrderPriority.get() : Integer.MAX_VALUE;
        return Integer.compare(a, b);
    }

    @Override
    public int hashCode()
    {
        return preCalculatedHashCode;
    }

    private int calculateHashCode()
    {
        Hasher hasher = hashFunc.newHasher();
        return hasher
            .putString(name, Charset.defaultCharset())
            .putInt(variableType.hashCode())
            .putInt(globalDefaultValue.hashCode())
            .putInt(type.ordinal())
            .putInt(sortOrderPriority.hashCode())
            .putInt(handler.hashCode())
            .putBoolean(forceUpdate)
            .hash().asInt();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof VisualizationVariableDefinition))
        {
            return false;
        }
        VisualizationVariableDefinition other = (VisualizationVariableDefinition)obj;
        // Categories are compared by ordinal, which for an enum is the same as identity. The
        // validator is excluded, matching the hash. The instanceof check lets subclass instances
        // compare equal.
        return name.equals(other.name) &&
            variableType.equals(other.variableType) &&
            globalDefaultValue.equals(other.globalDefaultValue) &&
            type.ordinal() == other.type.ordinal() &&
            sortOrderPriority.equals(other.sortOrderPriority) &&
            handler.equals(other.handler) &&
            forceUpdate==other.forceUpdate;
    }

    /**
     * The flag is fixed at construction; only the third public constructor sets it to true.
     */
    public boolean isForceUpdate()
    {
        return forceUpdate;
    }

}
