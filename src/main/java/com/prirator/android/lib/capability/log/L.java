/*
 * Wraps an SLF4J logger, named after a class or a tag, behind short level methods. Each method
 * checks its level first, so a disabled level skips the call. The module/operation variants pass
 * their text through LogFormat.format before logging.
 */
package com.prirator.android.lib.capability.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一使用的Log类
 */
public class L {

    /**
     * Set once by either constructor and read by every method.
     */
    private Logger mLogger;

    public L(Class clazz) {
        mLogger = LoggerFactory.getLogger(clazz);
    }

    public L(String tag) {
        mLogger = LoggerFactory.getLogger(tag);
    }


    public void i(String message) {
        if (mLogger.isInfoEnabled()) {
            mLogger.info(message);
        }
    }

    /**
     * Formatting happens only inside the level check, so LogFormat.format does not run when info
     * is off.
     */
    public void i(LogFormat.LogModule module, LogFormat.Operation operation, String message) {
        if (mLogger.isInfoEnabled()) {
            mLogger.info(LogFormat.format(module, operation, message));
        }
    }

    public void d(String message) {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug(message);
        }
    }

    public void e(String message) {
        if (mLogger.isErrorEnabled()) {
            mLogger.error(message);
        }
    }

    public void e(LogFormat.LogModule module, LogFormat.Operation operation, String message) {
        if (mLogger.isErrorEnabled()) {
            mLogger.error(LogFormat.format(module, operation, message));
        }
    }

    // 错误栈的日志
    public void e(String message, Throwable t) {
        if (mLogger.isErrorEnabled()) {
            mLogger.error(message, t);
        }
    }
}
