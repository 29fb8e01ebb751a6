/*
 * Maps a notice type string to one of three constants, each holding a single processor instance
 * that handles that type's metadata; unmatched strings fall back to KNOWN.
 */
package com.prirator.android.mt.parent.index.systemnotice;

import com.prirator.android.mt.parent.index.systemnotice.processor.AbstractSystemNotifyProcessor;
import com.prirator.android.mt.parent.index.systemnotice.processor.HomeworkProcessor;
import com.prirator.android.mt.parent.index.systemnotice.processor.KnownProcessor;
import com.prirator.android.mt.parent.index.systemnotice.processor.NoticeProcessor;

public enum SystemNoticeType {
    NOTICE(new NoticeProcessor()),
    WORK(new HomeworkProcessor()),
    KNOWN(new KnownProcessor());

    private AbstractSystemNotifyProcessor processor;

    SystemNoticeType(AbstractSystemNotifyProcessor processor) {
        this.processor = processor;
    }

    public AbstractSystemNotifyProcessor getProcessor() {
        return processor;
    }

    /**
     * Matches names case-insensitively, so "work" gives WORK; null or an unknown value such as
     * "foo" matches nothing and leaves the KNOWN default.
     */
    public static SystemNoticeType parse(String cmdValue) {
        SystemNoticeType value = KNOWN;
        for (SystemNoticeType type : SystemNoticeType.values()) {
            if (type.name().equalsIgnoreCase(cmdValue)) {
                value = type;
                break;
            }
        }
        return value;
    }


}
