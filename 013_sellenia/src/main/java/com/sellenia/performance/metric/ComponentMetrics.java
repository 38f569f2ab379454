package com.sellenia.performance.metric;

import java.io.PrintStream;

public interface ComponentMetrics {
    /**
     * Shared instance for callers that have no metrics of their own.
     */
    public static final ComponentMetrics NONE = new NullComponentMetrics();

    /**
     * Visitor for forEachCounter. The shown implementation calls component() once per component
     * before any counter of that component.
     */
    public interface CounterOper {
        void component(String componentKey, int registrationNumber);

        void info(String componentKey, String name, int value);

        void info(String componentKey, String name, double value);

        void layerDebug(String componentKey, String name, int value);

        void layerDebug(String componentKey, String name, double value);

        void debug(String componentKey, String name, int value);

        void debug(String componentKey, String name, double value);

        void errors(String componentKey, String name, int value);

        void warnings(String componentKey, String name, int value);
    }

    /**
     * Int and double counters are stored apart, so one name can exist under the same type as both
     * an int and a double counter.
     */
    public enum CounterType {
		/**
		 * Something that will make the current script fail.
		 */
        ERROR,
        /**
         * Something that might have caused the current script to fail, but the
         * script uses Fault Tolerance and rolls back the operation.
         */
		WARN,
		
		/**
		 * Information to be shown in the UI, marked as INT you can sum up the
		 * values, marked as DOUBLE you will not be able to merge the values
		 */
		INFO,
		
		/**
		 * Debug information. Will be shown in the debug reports
		 */
		DEBUG,	
		/**
		 * Info within this layer. will be logged as debug but with this type
		 * the values can be summed up for a complete layer.
		 */
		LAYER_DEBUG};

    void addError(String componentKey, String name);

    void addError(String componentKey, String name, int value);

    void addWarning(String componentKey, String name);

    void addWarning(String componentKey, String name, int value);

    void addInfo(String componentKey, String name, int value);

    void addCounter(String componentKey, String name, int value);

    void addCounter(String componentKey, String name, double value);

    void addLayerDebug(String componentKey, String name, int value);

    void addCounter(String componentKey, CounterType type, String name,
			int value);

    void addCounter(String componentKey, CounterType type, String name,
			double value);

    void countTotals();

    void toStream(PrintStream stream);

    void toStreamAsXml(PrintStream dataStream);

    /**
     * Passes every stored counter to the matching CounterOper method.
     */
    void forEachCounter(CounterOper counterOper);

    Double getDoubleCounter(String componentKey, String name);

    Integer getIntCounter(String componentKey, String name);

    Integer getErrorCounter(String componentKey, String name);

    Integer getWarningCounter(String componentKey, String name);

    int getTotalErrors();

    int getTotalWarnings();
}
