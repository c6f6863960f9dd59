package kz.gov.pki.knca;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Stand-in for the layer's log service: java.util.logging, which writes to stderr. */
public enum BundleLog {
    LOG;

    private Logger logger;

    public void discoverLogService() {
        logger = Logger.getLogger(BundleLog.class.getName());
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }
}
