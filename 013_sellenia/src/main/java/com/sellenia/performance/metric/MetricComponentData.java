/*
 * Holds the counters of one component, keyed first by CounterType and then by name. Int and double
 * values live in separate maps, so the same name can exist as both. Counters are created on the
 * first addCounter or replaced by setCounter, and the reads, the stream writers and forEachCounter
 * all walk the same maps. Instances sort by the registration number given at construction.
 */
package com.sellenia.performance.metric;

import static com.sellenia.performance.metric.ComponentMetrics.CounterType.DEBUG;
import static com.sellenia.performance.metric.ComponentMetrics.CounterType.ERROR;
import static com.sellenia.performance.metric.ComponentMetrics.CounterType.INFO;
import static com.sellenia.performance.metric.ComponentMetrics.CounterType.LAYER_DEBUG;
import static com.sellenia.performance.metric.ComponentMetrics.CounterType.WARN;

import com.sellenia.performance.metric.ComponentMetrics.CounterOper;
import com.sellenia.performance.metric.ComponentMetrics.CounterType;
import com.sellenia.util.Counter;
import com.sellenia.util.DoubleCounter;
import com.sellenia.util.text.TextUtil;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

public class MetricComponentData implements Comparable<MetricComponentData> {
    public interface IntCounterOper {
        void perform(String componentKey, String name, int value);
    }

    public interface DoubleCounterOper {
        void perform(String componentKey, String name, double value);
    }

    final String componentKey;

    /**
     * Type maps are filled lazily by getIntCountersForType, so a type gains an entry here once any
     * read, write or iteration touches it, even if it holds no counters.
     */
    Map<CounterType, Map<String, Counter>> intCounterMap = new HashMap<CounterType, Map<String, Counter>>();

    Map<CounterType, Map<String, DoubleCounter>> doubleCounterMap = new HashMap<CounterType, Map<String, DoubleCounter>>();
    private int registrationNumber;

    public MetricComponentData(String key, int registrationNumber) {
        componentKey = key;
        this.registrationNumber = registrationNumber;
    }

    /**
     * A name seen for the first time gets a zero-valued counter through setCounter before
     * update(value) runs, so update is never called on a missing entry. How the value is combined
     * is up to DoubleCounter.
     */
    public void addCounter(CounterType type, String name, double value) {
        Map<String, DoubleCounter> counterMap = getDoubleCountersForType(type);

        if (!counterMap.containsKey(name))
            setCounter(type, name, 0.0);
        counterMap.get(name).update(value);
    }

    /**
     * Same as the double overload but on the int map. For example, addCounter(WARN, "retry", 1)
     * with no "retry" yet stores new Counter(0) and then calls update(1); a double counter of the
     * same name is not touched.
     */
    public void addCounter(CounterType type, String name, int value) {
        Map<String, Counter> counterMap = getIntCountersForType(type);

        if (!counterMap.containsKey(name))
            setCounter(type, name, 0);
        counterMap.get(name).update(value);

    }

    /**
     * Replaces any existing counter of that name and type with a fresh one, discarding its
     * previous state.
     */
    public void setCounter(CounterType type, String name, double value) {
        Map<String, DoubleCounter> counterMap = getDoubleCountersForType(type);
        counterMap.put(name, new DoubleCounter(value));

    }

    public void setCounter(CounterType type, String name, int value) {
        Map<String, Counter> counterMap = getIntCountersForType(type);
        counterMap.put(name, new Counter(value));

    }

    /**
     * Returns empty when no int counter of that name exists under the type; a double counter with
     * the same name is not consulted.
     */
    public Optional<Integer> getIntCounterFor(CounterType type, String name) {
        Map<String, Counter> counters = getIntCountersForType(type);
        Counter counter = counters.get(name);
        if (counter != null)
            return Optional.of(counter.getValue());
        return Optional.empty();
    }

    /**
     * Returns NaN for a missing counter, so a caller cannot tell a missing counter from one whose
     * stored value is NaN.
     */
    public Double getDoubleCounterFor(CounterType type, String name) {
        Map<String, DoubleCounter> counters = getDoubleCountersForType(type);
        DoubleCounter counter = counters.get(name);
        if (counter != null)
            return counter.getValue();
        return Double.NaN;
    }

    /**
     * Creates and stores an empty map for the type on first use, so callers can iterate or insert
     * without null checks.
     */
    private Map<String, Counter> getIntCountersForType(CounterType type) {
        Map<String, Counter> map = intCounterMap.get(type);
        if (map == null) {
            map = new HashMap<String, Counter>();
            intCounterMap.put(type, map);
        }
        return map;
    }

    private Map<String, DoubleCounter> getDoubleCountersForType(
			CounterType type) {
        Map<String, DoubleCounter> map = doubleCounterMap.get(type);
        if (map == null) {
            map = new HashMap<String, DoubleCounter>();
            doubleCounterMap.put(type, map);
        }
        return map;
    }

    public void forEachIntCounter(CounterType type, IntCounterOper oper) {
        for (Entry<String, Counter> entry : getIntCountersForType(type)
					.entrySet()) {
            oper.perform(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }
    }

    public void forEachDoubleCounter(CounterType type, DoubleCounterOper oper) {
        for (Entry<String, DoubleCounter> entry : getDoubleCountersForType(type)
					.entrySet()) {
            oper.perform(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }

    }

    /**
     * Orders by registration number only, so two components with different keys but the same
     * number compare as equal.
     */
    @Override
    public int compareTo(MetricComponentData o) {
        return Integer.compare(registrationNumber, o.registrationNumber);
    }

    /**
     * Prints types in enum declaration order, with int counters before double ones within each
     * type. The order of names within a type follows HashMap iteration and is unspecified. Only
     * the name and value are printed, not the key or type, and doubles are formatted through
     * TextUtil.getDecimalFormat(5).
     */
    public void toStream(PrintStream out) {
        for (CounterType type : CounterType.values()) {
            for (Entry<String, Counter> entry : getIntCountersForType(type)
						.entrySet()) {
                out.println("| " + entry.getKey() + " : "
						+ entry.getValue().getValue());
            }
            for (Entry<String, DoubleCounter> entry : getDoubleCountersForType(
					type).entrySet()) {
                out.println("| "
						+ entry.getKey()
						+ " : "
						+ TextUtil.getDecimalFormat(5).format(
								entry.getValue().getValue()));
            }
        }
    }

    /**
     * Writes one component element that wraps a counter element per counter. Each is tagged with
     * its type name and with whether it came from the int or the double map, and values are
     * concatenated unformatted.
     */
    public void toStreamAsXml(PrintStream out) {
        out.println("<component key='" + componentKey + "' registrationNumber='"
                + registrationNumber + "'>");
        for (CounterType type : CounterType.values()) {
            for (Entry<String, Counter> entry : getIntCountersForType(type)
						.entrySet()) {
                out.println("<counter type='" + type.name() + "' valueType='int'"
                        + " name='" + entry.getKey() + "'" + " value='"
						+ entry.getValue().getValue() + "'/>");
            }
            for (Entry<String, DoubleCounter> entry : getDoubleCountersForType(
					type).entrySet()) {
                out.println("<counter type='" + type.name() + "' valueType='double'"
                        + " name='" + entry.getKey() + "'" + " value='"
						+ entry.getValue().getValue() + "'/>");
            }
        }
        out.println("</component>");

    }

    /**
     * Calls component first, then errors, warnings, debug, info and layerDebug. Double counters
     * are visited only for DEBUG, INFO and LAYER_DEBUG, so double counters stored under ERROR or
     * WARN are not passed on.
     */
    public void forEachCounter(CounterOper counterOper) {
        counterOper.component(componentKey, registrationNumber);
        for (Entry<String, Counter> entry : getIntCountersForType(ERROR)
				.entrySet()) {
            counterOper.errors(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }
        for (Entry<String, Counter> entry : getIntCountersForType(WARN)
				.entrySet()) {
            counterOper.warnings(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }
        for (Entry<String, Counter> entry : getIntCountersForType(DEBUG)
				.entrySet()) {
            counterOper.debug(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }
        for (Entry<String, DoubleCounter> entry : getDoubleCountersForType(
					DEBUG).entrySet()) {
            counterOper.debug(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }
        for (Entry<String, Counter> entry : getIntCountersForType(INFO)
				.entrySet()) {
            counterOper.info(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }

        for (Entry<String, DoubleCounter> entry : getDoubleCountersForType(
					INFO).entrySet()) {
            counterOper.info(componentKey, entry.getKey(), entry.getValue()
					.getValue());
        }

        for (Entry<String, Counter> entry : getIntCountersForType(LAYER_DEBUG)
				.entrySet()) {
            counterOper.layerDebug(componentKey, entry.getKey(), entry
					.getValue().getValue());
        }

        for (Entry<String, DoubleCounter> entry : getDoubleCountersForType(
					LAYER_DEBUG).entrySet()) {
            counterOper.layerDebug(componentKey, entry.getKey(),
					entry.getValue().getValue());
        }

    }

}
