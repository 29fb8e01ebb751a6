package com.prirator.android.components.mt.sdk.android;

import android.content.Context;

import com.prirator.android.components.mt.sdk.android.service.MessageService;

/**
 * The application context and the running SDK service, for SDK code that has neither at hand (receivers,
 * processors, the database helper).
 */
public class ContextHolder {

    private static volatile Context context;
    private static volatile MessageService messageService;

    private ContextHolder() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Null until the SDK service has been started.
     */
    public static MessageService getMessageService() {
        return messageService;
    }

    public static void setMessageService(MessageService service) {
        messageService = service;
    }
}
