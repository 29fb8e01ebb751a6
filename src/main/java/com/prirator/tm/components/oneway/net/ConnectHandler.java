package com.prirator.tm.components.oneway.net;

/** 
 * @description
 *      监听连接回复状况
 */
public interface ConnectHandler {

    /** 
     * 持续重试
     * 
     * @param host
     * @param port
     * @param retry
     * @return
     * @description
     *      是否继续重连
     */
    public boolean continueRetry(String host, int port, int retry);
    
    /** 
     * 重连失败
     * 
     * @param host
     * @param port
     * @description
     *      连接失败，放弃重连
     */
    public void onFailed(String host, int port);
    
    /** 
     * 重连成功
     * 
     * @param host
     * @param port
     * @description
     *      连接成功
     */
    public void onReconnected(String host, int port);
    
}
