/*
 * Base type for notice processors, which receive a notice's metadata as a string.
 */
package com.prirator.android.mt.parent.index.systemnotice.processor;

/**
 * Abstract Processor
 */
public abstract class AbstractSystemNotifyProcessor {
    public abstract void processMeta(String meta);
}
