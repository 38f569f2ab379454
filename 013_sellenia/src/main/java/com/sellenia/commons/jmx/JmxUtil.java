/*
 * Exposes application callbacks as standard MBeans on the JVM platform MBean server, so a JMX
 * client can push a String, boolean, float or long value, or trigger a command. Each callback type
 * has its own addMBeanValueCallback overload that wraps the callback in a matching Runner class
 * and registers it under the ObjectName the callback provides. When a client invokes changeTo or
 * execute, the Runner forwards the call either directly on the invoking thread or, if the callback
 * asks for it, queued on the Swing event thread. A name that is already registered makes a later
 * registration return without effect, and registration failures are printed rather than thrown.
 */
package com.sellenia.commons.jmx;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.swing.SwingUtilities;

public class JmxUtil
{

    /**
     * JmxUtil has no instance fields; this shared instance is the handle for calling the
     * registration methods and for building the non-static Runner classes.
     */
    public static final JmxUtil INSTANCE = new JmxUtil();

    /**
     * Base of every callback type; the defaults run the callback on the calling thread and derive
     * the MBean name from toString.
     */
    public static class ValueCallback {
        /**
         * Return true to have each value delivered later on the Swing event thread via
         * SwingUtilities.invokeLater.
         */
        public boolean invokeInSwingThread() { return false; }
        /**
         * Unless toString or this method is overridden, the name embeds Object's default toString,
         * which includes the hash code and so can differ between instances.
         */
        public String getObjectName() { return "SiteSurvey:name=" + toString(); }
    }

    public static abstract class StringValueCallback extends ValueCallback {
        public abstract void valueChanged(final String value);
    }

    /**
     * Looks up the platform server, builds the name, skips names already in use, then registers a
     * StringRunner wrapping the callback.
     */
    public void addMBeanValueCallback(final StringValueCallback cb) {
            final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            try {
                final ObjectName objectName = createObjectName(cb);
                // An earlier MBean with the same name stays registered, and the new callback is
                // never called.
                if(mbs.isRegistered(objectName)) {
                    return;
                }
                // The wrapper is registered, not the callback; StringRunner implements
                // StringRunnerMBean, so JMX exposes changeTo(String) as an operation.
                mbs.registerMBean(new StringRunner(cb), objectName);
            } catch(InstanceAlreadyExistsException e) {
                e.printStackTrace();
            } catch(MBeanRegistrationException e) {
                e.printStackTrace();
            } catch(NotCompliantMBeanException e) {
                e.printStackTrace();
            } catch(MalformedObjectNameException e) {
                e.printStackTrace();
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
    }

    public static abstract class BooleanValueCallback extends ValueCallback {
        public abstract void valueChanged(final boolean value);
    }

    /**
     * Same flow as the String overload, registering a BooleanRunner.
     */
    public void addMBeanValueCallback(final BooleanValueCallback cb) {
            final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            try {
                final ObjectName objectName = createObjectName(cb);
                if(mbs.isRegistered(objectName)) {
                    return;
                }
                mbs.registerMBean(new BooleanRunner(cb), objectName);
            } catch(InstanceAlreadyExistsException e) {
                e.printStackTrace();
            } catch(MBeanRegistrationException e) {
                e.printStackTrace();
            } catch(NotCompliantMBeanException e) {
                e.printStackTrace();
            } catch(MalformedObjectNameException e) {
                e.printStackTrace();
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
    }

    public static abstract class FloatValueCallback extends ValueCallback {
        public abstract void valueChanged(final float value);
    }

    /**
     * Same flow as the String overload, registering a FloatRunner.
     */
    public void addMBeanValueCallback(final FloatValueCallback cb) {
            final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            try {
                final ObjectName objectName = createObjectName(cb);
                if(mbs.isRegistered(objectName)) {
                    return;
                }
                mbs.registerMBean(new FloatRunner(cb), objectName);
            } catch(InstanceAlreadyExistsException e) {
                e.printStackTrace();
            } catch(MBeanRegistrationException e) {
                e.printStackTrace();
            } catch(NotCompliantMBeanException e) {
                e.printStackTrace();
            } catch(MalformedObjectNameException e) {
                e.printStackTrace();
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
    }

    public static abstract class LongValueCallback extends ValueCallback {
        public abstract void valueChanged(final long value);
    }

    /**
     * Same flow as the String overload, registering a LongRunner.
     */
    public void addMBeanValueCallback(final LongValueCallback cb) {
            final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            try {
                final ObjectName objectName = createObjectName(cb);
                if(mbs.isRegistered(objectName)) {
                    return;
                }
                mbs.registerMBean(new LongRunner(cb), objectName);
            } catch(InstanceAlreadyExistsException e) {
                e.printStackTrace();
            } catch(MBeanRegistrationException e) {
                e.printStackTrace();
            } catch(NotCompliantMBeanException e) {
                e.printStackTrace();
            } catch(MalformedObjectNameException e) {
                e.printStackTrace();
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
    }

    public static abstract class CommandCallback extends ValueCallback {
        public abstract void execute();
    }

    /**
     * Same flow as the String overload; the registered CommandRunner exposes a no-argument execute
     * operation.
     */
    public void addMBeanValueCallback(final CommandCallback cb) {
            final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            try {
                final ObjectName objectName = createObjectName(cb);
                if(mbs.isRegistered(objectName)) {
                    return;
                }
                mbs.registerMBean(new CommandRunner(cb), objectName);
            } catch(InstanceAlreadyExistsException e) {
                e.printStackTrace();
            } catch(MBeanRegistrationException e) {
                e.printStackTrace();
            } catch(NotCompliantMBeanException e) {
                e.printStackTrace();
            } catch(MalformedObjectNameException e) {
                e.printStackTrace();
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
    }

    /**
     * The callback gives its name; by default one whose toString returns "zoom" gets the name
     * "SiteSurvey:name=zoom".
     * Text with characters that are not allowed in an ObjectName value makes this throw
     * MalformedObjectNameException.
     */
    private ObjectName createObjectName(final ValueCallback callback) throws MalformedObjectNameException {
        final ObjectName objectName = new ObjectName(callback.getObjectName());
        return objectName;
    }

    /**
     * Under the standard MBean convention, JMX takes the management interface from the
     * implementing class's name plus "MBean", so StringRunner must keep this exact pairing.
     */
    public static interface StringRunnerMBean {
        public void changeTo(String value);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing JmxUtil; the registration
     * methods supply it implicitly.
     */
    public class StringRunner implements StringRunnerMBean {
        private final StringValueCallback cb;
        public StringRunner(final StringValueCallback cb) {
            this.cb = cb;
        }
        @Override
        public void changeTo(final String value) {
            // The callback is asked on every call, not once at registration.
            if(cb.invokeInSwingThread()) {
                // invokeLater returns at once, so the JMX call completes before the callback runs
                // and any exception it throws does not reach the JMX client.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cb.valueChanged(value);
                    }
                });
            } else {
                // Runs on the thread that serves the JMX invocation; an exception thrown here goes
                // back to the JMX caller.
                cb.valueChanged(value);
            }
        }
    }


    public static interface LongRunnerMBean {
        public void changeTo(long value);
    }

    /**
     * Same forwarding as StringRunner, for long values.
     */
    public class LongRunner implements LongRunnerMBean {
        private final LongValueCallback cb;
        public LongRunner(final LongValueCallback cb) {
            this.cb = cb;
        }
        @Override
        public void changeTo(final long value) {
            // The parameter is final so the Runnable can capture it.
            if(cb.invokeInSwingThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cb.valueChanged(value);
                    }
                });
            } else {
                cb.valueChanged(value);
            }
        }
    }

    public static interface BooleanRunnerMBean {
        public void changeTo(boolean value);
    }

    /**
     * Same forwarding as StringRunner, for boolean values.
     */
    public class BooleanRunner implements BooleanRunnerMBean {
        private final BooleanValueCallback cb;
        public BooleanRunner(final BooleanValueCallback cb) {
            this.cb = cb;
        }
        @Override
        public void changeTo(final boolean value) {
            if(cb.invokeInSwingThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cb.valueChanged(value);
                    }
                });
            } else {
                cb.valueChanged(value);
            }
        }
    }

    public static interface FloatRunnerMBean {
        public void changeTo(float value);
    }

    /**
     * Same forwarding as StringRunner, for float values.
     */
    public class FloatRunner implements FloatRunnerMBean {
        private final FloatValueCallback cb;
        public FloatRunner(final FloatValueCallback cb) {
            this.cb = cb;
        }
        @Override
        public void changeTo(final float value) {
            if(cb.invokeInSwingThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cb.valueChanged(value);
                    }
                });
            } else {
                cb.valueChanged(value);
            }
        }
    }

    public static interface CommandRunnerMBean {
        public void execute();
    }

    /**
     * Same forwarding as StringRunner, but it carries no value and calls execute on the callback.
     */
    public class CommandRunner implements CommandRunnerMBean {
        private final CommandCallback cb;
        public CommandRunner(final CommandCallback cb) {
            this.cb = cb;
        }
        @Override
        public void execute() {
            // On the Swing path the command runs after the JMX call has already returned.
            if(cb.invokeInSwingThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        cb.execute();
                    }
                });
            } else {
                cb.execute();
            }
        }
    }

}
