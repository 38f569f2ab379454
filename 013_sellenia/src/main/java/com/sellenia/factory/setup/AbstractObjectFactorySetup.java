/*
 * Supplies the shared behaviour of parameter setups, all built on the list that the subclass
 * returns from getParameters. The methods filter that list by field class, look up entries by
 * name, write each entry to a debug log, and copy values into this setup from another one by
 * matching names. printConfiguration and printDetailedInfo do nothing here, so subclasses override
 * them as needed.
 */
package com.sellenia.factory.setup;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractObjectFactorySetup implements ObjectFactorySetup {
    /**
     * Used only by copy for its warnings; logConfiguration logs to the logger passed in, which
     * hides this field.
     */
    static Logger logger = Logger.getLogger("com.sellenia.factory.setup");

    /**
     * Matches with Class.equals, so double.class and Double.class differ; for a setup holding one
     * double and one int parameter, passing double.class gives a new one-element list in
     * getParameters order.
     */
    public List<FactoryParameter> getParametersByType(Class type) {
        ArrayList<FactoryParameter> classedList = new ArrayList<FactoryParameter>();
        for (FactoryParameter param:getParameters()) {
            if (param.getFieldClass().equals(type)) classedList.add(param);
        }
        return classedList;
    }

    public void printConfiguration(PrintStream out) {
    }
    public void printDetailedInfo(File outputDir) {
    }

    public void logConfiguration(Logger logger) {
    	// The check skips building each parameter's toString when debug output is off.
    	if (logger.isDebugEnabled()) {
    		List<FactoryParameter> params = getParameters();
    		for (FactoryParameter param:params) {
    			logger.debug(param.toString());
    		}
    	}
    }

    /**
     * Indexes the target parameters by name, where a repeated name keeps the last one, then copies
     * each source value whose name and field class match; target parameters that the source lacks
     * keep their values. For example, source {speed=2.5 double, mode int} into target {speed
     * double, mode boolean} sets speed to 2.5 and logs one warning for mode.
     */
    public AbstractObjectFactorySetup copy(ObjectFactorySetup copySrc) {
        List<FactoryParameter> srcParams = copySrc.getParameters();
        List<FactoryParameter> targetParams = getParameters();
        HashMap<String,FactoryParameter> targetParamHash = new HashMap<String,FactoryParameter>();
        for (FactoryParameter targetParam:targetParams)
            targetParamHash.put(targetParam.getName(),targetParam);
        for (FactoryParameter srcParam:srcParams) {
            FactoryParameter targetParam = targetParamHash.get(srcParam.getName());
            if (targetParam != null) {
                // Both sides must report the same class among double, boolean, int and String
                // before the casts run.
                if (targetParam.getFieldClass().equals(double.class) && srcParam.getFieldClass().equals(double.class)) {
                    ((FactoryParameterDouble)targetParam).setValue(((FactoryParameterDouble)srcParam).getValue());
                }
                else if (targetParam.getFieldClass().equals(boolean.class) && srcParam.getFieldClass().equals(boolean.class)) {
                    ((FactoryParameterBoolean)targetParam).setValue(((FactoryParameterBoolean)srcParam).getValue());
                }
                else if (targetParam.getFieldClass().equals(int.class) && srcParam.getFieldClass().equals(int.class)) {
                    ((FactoryParameterInteger)targetParam).setValue(((FactoryParameterInteger)srcParam).getValue());
                }
                else if (targetParam.getFieldClass().equals(String.class) && srcParam.getFieldClass().equals(String.class)) {
                    ((FactoryParameterString)targetParam).setValue(((FactoryParameterString)srcParam).getValue());
                    ((FactoryParameterStringImp)targetParam).setFieldMetaData(((FactoryParameterString)srcParam).getFieldMetaData());
                }
                else {
                    // A mismatched pair is skipped with a warning, and the loop goes on with the
                    // next source parameter.
                    logger.warn("ObjectFactorySetup copy failed. Reason unsupported field types src:"+ srcParam.getFieldClass().getName() + " target:" + targetParam.getFieldClass().getName());
                }
            }
            else {
                logger.warn("ObjectFactorySetup copy failed. Reason incompatiple src setup:"+ srcParam.getFieldClass().getName());
            }
        }
        // Returning this lets a call such as setup.copy(other) be used as an expression.
        return this;
    }

    /**
     * Linear scan in which the first match wins; returns null for a null or empty list or when no
     * name matches.
     */
    public FactoryParameter getParameterByName(String parameterName) {
        List<FactoryParameter> parameters = getParameters();
        if (parameters==null || parameters.isEmpty()) return null;
        for (FactoryParameter param:parameters) {
            if (param.getName().equals(parameterName)) return param;
        }
        return null;
    }

    /**
     * Same lookup for any list, such as one from getParametersByType, without needing a setup
     * instance.
     */
    public static FactoryParameter getParameterByName(List<FactoryParameter> parameters,String parameterName) {
        if (parameters==null || parameters.isEmpty()) return null;
        for (FactoryParameter param:parameters) {
            if (param.getName().equals(parameterName)) return param;
        }
        return null;
    }

}
