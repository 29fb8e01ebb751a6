package com.prirator.android.components.mt.sdk.android.service.processor.remote;

import com.prirator.android.components.mt.sdk.android.service.processor.AbstractProcessor;
import com.prirator.android.components.mt.sdk.util.IDGenerator;
import com.prirator.android.components.mt.sdk.util.NTPTime;
import com.prirator.tm.open.sdk.messages.protobuf.Messages;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the server for its clock; the answer sets NTPTime and tells the service that the time is known.
 */
public class NtpProcessor extends AbstractProcessor<Void, Boolean, Messages.Packet> {

    /** device time each request left, by request id */
    private final Map<String, Long> sentAt = new ConcurrentHashMap<String, Long>();

    /**
     * False when there is no connection to ask.
     */
    @Override
    public Boolean request(Void request) {
        String key = IDGenerator.getLocalMessageId();
        sentAt.put(key, System.currentTimeMillis());
        boolean sent = send(Messages.Packet.newBuilder().setCommand(Messages.Command.NTP), key);
        if (!sent) {
            sentAt.remove(key);
        }
        return sent;
    }

    @Override
    public void response(Messages.Packet response) {
        Long start = sentAt.remove(response.getRequestId());
        if (start == null || !response.hasTime()) {
            return;
        }
        NTPTime.sync(response.getTime(), start, System.currentTimeMillis());
        getMessageService().onTimeSynced();
    }
}
