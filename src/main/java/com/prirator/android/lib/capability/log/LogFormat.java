package com.prirator.android.lib.capability.log;

/**
 * One log line shape for every module: "[MODULE][OPERATION] message". The message is kept as
 * given, so slf4j placeholders ({}) in it still work.
 */
public class LogFormat {

    /**
     * The part of the app a line comes from.
     */
    public enum LogModule {
        LOGIN,
        NET,
        SERVICE,
        STUDENT_NOTICE,
        STUDENT_WORK
    }

    /**
     * What the module was doing.
     */
    public enum Operation {
        HTTP_REQUEST,
        INIT_APP,
        INVOKE,
        LOG,
        LOGIN,
        NET_STAT,
        NOTICE_LIST,
        RE_LOGIN,
        WORK_LIST
    }

    public static String format(LogModule module, Operation operation, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(module == null ? "-" : module.name()).append(']');
        sb.append('[').append(operation == null ? "-" : operation.name()).append("] ");
        sb.append(message);
        return sb.toString();
    }
}
