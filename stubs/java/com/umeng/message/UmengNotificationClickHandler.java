package com.umeng.message;

/**
 * Stand-in for Umeng push's notification click handler (see PushAgent): the app subclasses it and keeps the
 * default click behaviour, so no member is needed.
 */
public class UmengNotificationClickHandler {
}
