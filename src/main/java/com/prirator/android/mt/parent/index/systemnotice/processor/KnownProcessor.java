/*
 * Fallback processor for unrecognized notice types: it ignores the metadata and logs a warning,
 * but only when debug logging is enabled.
 */
package com.prirator.android.mt.parent.index.systemnotice.processor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KnownProcessor extends AbstractSystemNotifyProcessor {

    private Logger logger = LoggerFactory.getLogger(KnownProcessor.class);

    @Override
    public void processMeta(String meta) {
        if (logger.isDebugEnabled()) {
            logger.warn("unknown noticeType.");
        }
    }
}
