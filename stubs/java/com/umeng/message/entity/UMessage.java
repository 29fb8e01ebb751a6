package com.umeng.message.entity;

/**
 * Stand-in for Umeng push's message (see com.umeng.message.PushAgent): the text of a pushed message.
 */
public class UMessage {

    public String text;
}
