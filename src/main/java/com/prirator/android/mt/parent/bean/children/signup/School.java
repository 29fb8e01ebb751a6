/*
 * Serializable school entry holding ids, name, a numeric code and brochure text. Besides plain
 * accessors it derives two values. formatCode turns the Long code into text. isFinishedRegister
 * decides whether enrolment has closed by comparing the endTime string with today's date from
 * Calendar.
 */
package com.prirator.android.mt.parent.bean.children.signup;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.commons.lang.StringUtils;

public class School implements Serializable
{
    private static final long serialVersionUID = 98237491837492L;
    private String schoolId;    // 学校主键id
    private String endTime;     // 招生截止日期。有可能有-1的情况。用于标识无限制。
    private String  schoolName; // 学校名称
    private Long    code;       // 学校code码
    private boolean hasBrochure;    // 是否有招生简章
    private String  brochureTitle; // 招生题目
    private String brochureContent; // 招生内容

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public String getSchoolName()
    {
        return schoolName;
    }

    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }

    public Long getCode()
    {
        return code;
    }

    public void setCode(Long code)
    {
        this.code = code;
    }

    public boolean isHasBrochure()
    {
        return hasBrochure;
    }

    public void setHasBrochure(boolean hasBrochure)
    {
        this.hasBrochure = hasBrochure;
    }

    public String getBrochureTitle()
    {
        return brochureTitle;
    }

    public void setBrochureTitle(String brochureTitle)
    {
        this.brochureTitle = brochureTitle;
    }

    public String getBrochureContent()
    {
        return brochureContent;
    }

    public void setBrochureContent(String brochureContent)
    {
        this.brochureContent = brochureContent;
    }

    /**
     * 学校编码处理
     */
    public String formatCode()
    {
        // A null code becomes the text "null" through String.valueOf; that is four characters
        // long, so it is returned as is.
        String strCode = String.valueOf(code);
        // Only a five-digit code gets one leading zero, so 12345 becomes "012345", while 1234 or
        // 123456 pass through unchanged.
        if (!StringUtils.isEmpty(strCode) && strCode.length() == 5)
        {
            return "0" + strCode;
        }

        return strCode;
    }

    /**
     * 校验截止日期
     * @return true已经截止，false没有截止
     */
    public boolean isFinishedRegister()
    {
        try
        {
            if ("-1".equals(getEndTime()))
            {
                return false;
            }
            // A null endTime throws here and ends in the catch, which reports finished. The string
            // is read as year-month-day, and fewer than three parts also counts as finished.
            String[] arr = getEndTime().split("-");
            Calendar c = Calendar.getInstance();

            if (arr.length < 3)
            {
                return true;
            }

            int year = Integer.valueOf(arr[0]);
            if (year == -1)
            {
                return false;
            }
            else if (year < c.get(Calendar.YEAR))
            {
                return true;
            }
            else if (year > c.get(Calendar.YEAR))
            {
                return false;
            }

            // Reached only when the year equals the current year. Calendar.MONTH counts from 0,
            // hence the +1. A month of 0, -1 or above 12 counts as finished.
            int month = Integer.valueOf(arr[1]);
            if (month == -1 || month > 12 || month < 0)
            {
                return true;
            }
            else if (month < (c.get(Calendar.MONTH) + 1))
            {
                return true;
            }
            else if (month > (c.get(Calendar.MONTH) + 1))
            {
                return false;
            }

            // Reached only in the current year and month. For example, on the 20th an end day of
            // 15 returns true and 25 returns false. A day outside 0..31 returns true.
            int day = Integer.valueOf(arr[2]);
            if (day == -1 || day < 0 || day > 31)
            {
                return true;
            }
            else if (day < c.get(Calendar.DAY_OF_MONTH))
            {
                return true;
            }
            else if (day > c.get(Calendar.DAY_OF_MONTH))
            {
                return false;
            }

            // An end day equal to today still counts as open.
            return false;
        }
        catch (Exception e)
        {
            // Any parse failure, such as a non-numeric part, is logged and treated as closed.
            e.printStackTrace();
            return true;
        }
    }
}
