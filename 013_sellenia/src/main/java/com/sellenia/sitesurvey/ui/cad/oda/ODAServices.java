/*
 * Holds the single process-wide setup of the native CAD library. The enum constructor runs once,
 * on first use of INSTANCE, and does its work on the executor that ODAExecutorUtil provides,
 * waiting until it finishes. It opens a base memory transaction, creates the system services that
 * activate the library, creates host app services with output disabled and initializes the
 * database layer. stop reverses this on the same executor: it ends the base transaction and then
 * uninitializes the library.
 */
package com.sellenia.sitesurvey.ui.cad.oda;

import com.sellenia.sitesurvey.ui.cad.ODAExecutorUtil;
import com.opendesign.core.Globals;
import com.opendesign.core.MemoryManager;
import com.opendesign.core.MemoryTransaction;
import com.opendesign.core.RxSystemServicesImpl;
import com.opendesign.td.ExHostAppServices;
import com.opendesign.td.TD_Db;

import org.apache.log4j.Logger;

public enum ODAServices {
    INSTANCE;

    private static final Logger LOGGER = Logger.getLogger(ODAServices.class);

    private CustomSystemServices systemServices;
    private ExHostAppServices hostAppServices;
    private MemoryTransaction baseMemoryTransaction;

    ODAServices() {
        // The caller blocks until initialization has run on the executor thread.
        ODAExecutorUtil.runInAddMapExecutorAndWait(() -> {
            // Opened before anything else and kept in a field so that stop can end it.
            baseMemoryTransaction = MemoryManager.GetMemoryManager().StartTransaction();
            systemServices = new CustomSystemServices();
            this.hostAppServices = new ExHostAppServices();
            getHostAppServices().disableOutput(true);
            // Both service objects exist by this point, since they are created above.
            TD_Db.odInitialize(systemServices);
        });
    }

    /**
     * The base transaction is stopped before uninitializing, the reverse of the order used at
     * startup.
     */
    public void stop() {
        ODAExecutorUtil.runInAddMapExecutorAndWait(() -> {
            MemoryManager.GetMemoryManager().StopTransaction(baseMemoryTransaction);
            TD_Db.odUninitialize();
            LOGGER.info("Stopped ODA");
        });
    }

    /**
     * Reads the product name and version string from the host app services created in the
     * constructor.
     */
    public String getVersionInfo() {
        return getHostAppServices().product() + " v." + getHostAppServices().versionString();
    }

    public ExHostAppServices getHostAppServices() {
        return hostAppServices;
    }

    // System services that activate the library with the licence credentials on creation
    class CustomSystemServices extends RxSystemServicesImpl {
        public final static String userInfo = "RWthaGF1IEluYw==";
        public final static String userSignature = "Fg55+W435/nJNVhD+6JaCk16Gqh2z0yxZL7hLUQisn6JkxSuVXLM3wAdxONAtTnvr8opXwDVZBz26wEZwmm+EwDKQYZ8panCcrsBuWu1VdyNaWn+5tk7mpZUloTI+s4V86o3VY91zPbCDbPuy2oaDvwX0PkpP6++pTFUeqN2bMPj9tuFWxRG1gXhJYuDkuZCqCYBAAszpY60QQdjQkXD/mpysxqKseENzOoougzhuqmYHAZAoaOfD7eT3b52I/rLjv7XysZ2a6psFLu0GZmBwf87MlrO9SAzdgfwx5zZ4bficyu7RLqbjt9KkBlwgMZtELmqqNJ8Svd/vMG2rtFh48GbypkmcWpfxxYlHpa/tYW6KG2Qt1YQN+jexzeyyM62EzVNdyhadNJeniYv5l5ttSJnDJQ3LiD2xkqHGE2tJJ8RXr+yug353ntSARGAzcIZ0kW9yd0xL9QP6TqzqoHXbLdObbuK11HcQfYwL8iv93LOXMYaKxJA3WkgIBFjF1v1RSYe4P7SAx7eryKl88fjk3eXoG0aLyJSxLJ2cEuS4AJv9OzyEz8LdClPrU6DBXjFMlJlk0wlvbNAZmttn+U01P5tqURTRfw5CVDSY2W4eWenOFis3e1hHsh9VgvAnSG5Ml0gLLX525dDwXK/VE2CaynIL1GkxyGmFcXylBp1piU=";

        /**
         * The activation call runs once, when the object is constructed, before the services are
         * passed to odInitialize.
         */
        CustomSystemServices() {
            super();
            Globals.odActivate(userInfo, userSignature);
        }
    }
}
