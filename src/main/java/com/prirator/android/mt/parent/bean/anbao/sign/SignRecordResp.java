/*
 * Serializable page of sign-in records, holding the SignInfo entries plus an EOF flag that tells
 * the caller whether the list has reached its end.
 */
package com.prirator.android.mt.parent.bean.anbao.sign;

import java.io.Serializable;
import java.util.List;

public class SignRecordResp implements Serializable
{
    /**
     * 是否已到末尾
     */
    private boolean EOF;
    /**
     * 数据
     */
    private List<SignInfo> messages;

    public SignRecordResp()
    {
        super();
    }

    /**
     * The no-argument form leaves EOF false and messages null, while this one fills both.
     */
    public SignRecordResp(boolean isEOF, List<SignInfo> messages)
    {
        this.EOF = isEOF;
        this.messages = messages;
    }

    public boolean isEOF()
    {
        return EOF;
    }

    public void setEOF(boolean EOF)
    {
        this.EOF = EOF;
    }

    public List<SignInfo> getMessages()
    {
        return messages;
    }

    public void setMessages(List<SignInfo> messages)
    {
        this.messages = messages;
    }
}
