/*
 * Holds a sign-up review outcome: a numeric status and the reviewer's remark.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;

/**
 * 报名审核结果
 */
public class AuditResult implements Serializable
{
    /**
     * This is a raw code. No meanings for its values are defined in this class, and an unset value
     * reads as 0.
     */
    private int verifyType;         // 审核状态
    private String verifyReason;    // 审核意见

    public int getVerifyType()
    {
        return verifyType;
    }

    public void setVerifyType(int verifyType)
    {
        this.verifyType = verifyType;
    }

    public String getVerifyReason()
    {
        return verifyReason;
    }

    public void setVerifyReason(String verifyReason)
    {
        this.verifyReason = verifyReason;
    }
}
