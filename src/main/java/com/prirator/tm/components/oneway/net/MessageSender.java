package com.prirator.tm.components.oneway.net;

/** 
 * @description
 *      消息发送接口
 */
public interface MessageSender {

    /** 
     * 发送消息
     * 
     * @param msg
     * @return
     * @description
     *      发送消息
     */
    public boolean send(Object msg);
}
