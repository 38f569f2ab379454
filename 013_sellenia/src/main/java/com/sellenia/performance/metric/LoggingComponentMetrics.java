/*
 * Adds debug logging on top of DefaultComponentMetrics. Each typed counter update is stored by the
 * superclass first and then logged, and countTotals logs every counter that the superclass hands
 * to forEachCounter. Log messages are only built when the logger has debug enabled.
 */
package com.sellenia.performance.metric;

import org.apache.log4j.Logger;

public class LoggingComponentMetrics extends DefaultComponentMetrics
			implements ComponentMetrics {
	private final Logger logger;

	public LoggingComponentMetrics(Logger logger) {
		this.logger = logger;
	}

	/**
	 * Both addCounter overloads store the value first and log it afterwards. The isDebugEnabled
	 * check skips the string concatenation when debug output is off.
	 */
	@Override
	public void addCounter(String componentKey, CounterType type, String name,
			int value) {
		super.addCounter(componentKey, type, name, value);
		if (logger.isDebugEnabled())
			logger.debug("[" + componentKey + "] type:" + type.name() + " "
					+ name + "=" + value);
	}

	@Override
	public void addCounter(String componentKey, CounterType type, String name,
			double value) {
		super.addCounter(componentKey, type, name, value);
		if (logger.isDebugEnabled())
			logger.debug("[" + componentKey + "] type:" + type.name() + " "
					+ name + "=" + value);
	}

	/**
	 * Does not call the superclass countTotals. It walks the counters with forEachCounter and
	 * writes one debug line per counter, labelled ERROR, WARN or INFO; debug and layer-debug
	 * counters carry no label.
	 */
	@Override
	public void countTotals() {
		super.forEachCounter(new CounterOper() {

			@Override
			public void warnings(String componentKey, String name, int value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "] WARN " + name + "="
						+ value);
			}

			@Override
			public void debug(String componentKey, String name, int value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "] " + name + "="
						+ value);
			}

			@Override
			public void errors(String componentKey, String name, int value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "] ERROR " + name + "="
						+ value);
			}

			@Override
			public void debug(String componentKey, String name, double value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "] " + name + "="
						+ value);
			}

			@Override
			public void info(String componentKey, String name, int value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "] INFO " + name + "="
						+ value);
			}

			@Override
			public void info(String componentKey, String name, double value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "] INFO " + name + "="
						+ value);
			}

			@Override
			public void layerDebug(String componentKey, String name, int value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "] " + name + "="
						+ value);

			}

			@Override
			public void layerDebug(String componentKey, String name, double value) {
				if (logger.isDebugEnabled())
					logger.debug("[" + componentKey + "]  " + name + "="
						+ value);

			}

			// Left empty, so component boundaries produce no log line.
			@Override
			public void component(String componentKey, int registrationNumber) {
			}

		});
	}

}
