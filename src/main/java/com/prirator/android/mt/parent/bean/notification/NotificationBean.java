/*
 * Turns each kind of transmission bean into one uniform notification record. Every constructor
 * copies an id and a text from its source, stamps a time, sets a type code that is either fixed
 * per source or passed in, and picks the Activity class to open; a few also keep an extra business
 * object or a course choice id. Because the meaning of the id and the extra object depends on
 * which constructor ran, readers need the type code to interpret them. getData offers a Bundle for
 * extra parameters that is rebuilt on first use after deserialization.
 */
package com.prirator.android.mt.parent.bean.notification;

import android.os.Bundle;

import com.prirator.android.mt.parent.activity.anbao.sign.SignRecordActivity;
import com.prirator.android.mt.parent.activity.children.clazz.ChildrenListActivity;
import com.prirator.android.mt.parent.activity.commhtml.CommHtmlActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.list.CompensationPracticeListActivity;
import com.prirator.android.mt.parent.activity.dynamic.DynamicDetailActivity;
import com.prirator.android.mt.parent.activity.main.notice.NoticeDetailActivity;
import com.prirator.android.mt.parent.activity.main.work.WorkDetailActivity;
import com.prirator.android.mt.parent.activity.mycourse.detail.CourseDetailActivity;
import com.prirator.android.mt.parent.activity.selectcourse.SelectCourseDetailActivity;
import com.prirator.android.mt.parent.bean.dynamic.DynamicMyCourseBean;
import com.prirator.android.mt.parent.bean.personprofile.FaceNoticeTransmission;
import com.prirator.android.mt.parent.bean.selectcourse.CourseChoiceTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.ComPracticeTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.DynamicTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.ElectronMsgTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.ExcellWorkTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.NewTask;
import com.prirator.android.mt.parent.function.communicate.nty.NoticeRemindTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.SecurityMsgTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.WorkCommentTransmission;
import com.prirator.android.mt.parent.function.communicate.nty.WorkRemindTransmission;
import com.prirator.android.mt.parent.util.TimeHelper;

import java.io.Serializable;

/**
 * Title:NotificationBean
 * Description 消息传输者
 */

public class NotificationBean implements Serializable {

    /**
     * 默认类型
     */
    public static final int TYPE_DEFAULT = 0;
    /**
     * 新通知
     */
    public static final int TYPE_NEW_NOTICE = 1;
    /**
     * 新作业
     */
    public static final int TYPE_NEW_WORK = 2;
    /**
     * 电子回执短信
     */
    public static final int TYPE_ELECTRON_MSG = 3;
    /**
     * 防控系统约访
     */
    public static final int TYPE_SECURITY_INVITE = 4;
    /**
     * 防控系统请假
     */
    public static final int TYPE_SECURITY_LEAVE = 5;
    /**
     * 安保考勤
     */
    public static final int TYPE_SECURITY_ATTENDANCE = 6;
    /**
     * 作业评语提醒
     */
    public static final int TYPE_WORK_REMIND = 7;
    /**
     * 通知评论提醒
     */
    public static final int TYPE_NOTICE_REMIND = 8;
    /**
     * 优秀作业推送
     */
    public static final int TYPE_EXCELL_WORK = 9;
    /**
     * 作业评语
     */
    public static final int TYPE_WORK_COMMENT = 10;
    /**
     * 选课
     */
    public static final int TYPE_COURSE_CHOICE = 11;
    /**
     * 动态消息提示
     */
    public static final int TYPE_DYNAMIC = 12;
    /**
     * 课程栏动态消息
     */
    public static final int TYPE_MY_COURSE = 13;

    /**
     * 补偿练习
     */
    public static final int TYPE_CP = 14;

    /**
     * 家校风貌活动通知
     */
    public static final int TYPE_FACE_NOTICE = 15;

    /**
     * 接收Notification的类型
     */
    private int mType;

    /**
     * 对应的Activity
     */
    private Class mClass;


    /**
     * 通知内容
     */
    private String mContent;

    /**
     * 接收人的id
     */
    private String mRecId;

    /**
     * Set only by the CourseChoiceTransmission constructor; stays null for every other type.
     */
    private String mCourseChoiceId;

    /**
     * 时间戳
     */
    private long mTimeStamp;

    /**
     * 传递参数
     */
    private transient Bundle mData = new Bundle();

    /**
     * Extra payload whose type depends on the constructor: a DynamicMyCourseBean for
     * TYPE_MY_COURSE, the child id for TYPE_EXCELL_WORK, and null otherwise, so readers must check
     * mType before casting. Because the field is not transient, serializing the bean requires the
     * stored object to be serializable.
     */
    private Object mBusinessObj;


    /**
     * Face-notice items open ChildrenListActivity, and the id from getRecipientId becomes mRecId.
     */
    public NotificationBean(FaceNoticeTransmission bean) {
        this.mContent = bean.getContent();
        this.mRecId = bean.getRecipientId();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        this.mType = TYPE_FACE_NOTICE;
        mClass = ChildrenListActivity.class;
    }

    /**
     * mRecId holds the child id here, while the choice id goes to its own field for
     * SelectCourseDetailActivity.
     */
    public NotificationBean(CourseChoiceTransmission bean) {
        this.mType = TYPE_COURSE_CHOICE;
        this.mRecId = bean.getChildId();
        this.mCourseChoiceId = bean.getCourseChoiceId();
        this.mContent = bean.getContent();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        mClass = SelectCourseDetailActivity.class;
    }

    /**
     * The text comes from getMsg, and the child id fills mRecId.
     */
    public NotificationBean(ComPracticeTransmission bean) {
        mClass = CompensationPracticeListActivity.class;
        this.mType = TYPE_CP;
        this.mRecId = bean.getChildId();
        this.mContent = bean.getMsg();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
    }

    /**
     * For a dynamic-message item, mRecId carries the dynamic's own id rather than a person's id.
     */
    public NotificationBean(DynamicTransmission bean) {
        mClass = DynamicDetailActivity.class;
        this.mType = TYPE_DYNAMIC;
        this.mRecId = bean.getDynamicId();
        this.mContent = bean.getContent();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
    }

    /**
     * In the course-bar variant, the id is the teaching snapshot id from the business param, which
     * must be non-null or this line throws, and the course bean rides along in mBusinessObj.
     */
    public NotificationBean(DynamicTransmission bean, DynamicMyCourseBean courseBean) {
        mClass = CourseDetailActivity.class;
        this.mType = TYPE_MY_COURSE;
        this.mRecId = bean.getBusinessParam().getTeachingSnapshotId();
        this.mContent = bean.getContent();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        this.mBusinessObj = courseBean;
    }

    public NotificationBean(ElectronMsgTransmission bean) {
        mType = TYPE_ELECTRON_MSG;
        this.mRecId = bean.getId();
        this.mContent = bean.getMsgContent();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        mClass = CommHtmlActivity.class;
    }

    /**
     * Opens WorkDetailActivity, but keeps the child id as mBusinessObj while getN and getM fill
     * the id and the content.
     */
    public NotificationBean(ExcellWorkTransmission bean) {
        mClass = WorkDetailActivity.class;
        this.mType = TYPE_EXCELL_WORK;
        this.mRecId = bean.getN();
        this.mContent = bean.getM();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        this.mBusinessObj = bean.getChildId();

    }

    /**
     * The caller supplies the type, and only TYPE_NEW_NOTICE and TYPE_NEW_WORK get a target
     * Activity; for example type 1 picks NoticeDetailActivity, type 2 picks WorkDetailActivity,
     * and type 7 leaves mClass null, so callers of getmClass must handle null.
     */
    public NotificationBean(NewTask bean, int type) {
        this.mType = type;
        this.mRecId = bean.getN();
        this.mContent = bean.getM();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
        if (mType == TYPE_NEW_NOTICE) {
            mClass = NoticeDetailActivity.class;
        } else if (mType == TYPE_NEW_WORK) {
            mClass = WorkDetailActivity.class;
        }
    }

    public NotificationBean(NoticeRemindTransmission bean) {
        mClass = NoticeDetailActivity.class;
        this.mType = TYPE_NOTICE_REMIND;
        this.mRecId = bean.getRecId();
        this.mContent = bean.getRemindTxt();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
    }

    /**
     * Unlike the other constructors, the time comes from the transmission itself rather than
     * TimeHelper. Types 4 and 5 both open CommHtmlActivity, type 6 opens SignRecordActivity, and
     * any other type leaves mClass null.
     */
    public NotificationBean(SecurityMsgTransmission bean, int type) {
        this.mType = type;
        this.mRecId = bean.getId();
        this.mContent = bean.getContent();
        this.mTimeStamp = bean.getTime();
        if (type == TYPE_SECURITY_INVITE) {
            mClass = CommHtmlActivity.class;
        } else if (type == TYPE_SECURITY_LEAVE) {
            mClass = CommHtmlActivity.class;
        } else if (type == TYPE_SECURITY_ATTENDANCE) {
            mClass = SignRecordActivity.class;
        }
    }

    /**
     * Shares its target with the work-remind, excellent-work and new-work items, so mType is what
     * tells these work items apart.
     */
    public NotificationBean(WorkCommentTransmission bean) {
        mClass = WorkDetailActivity.class;
        this.mType = TYPE_WORK_COMMENT;
        this.mRecId = bean.getN();
        this.mContent = bean.getM();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
    }

    /**
     * Reads getRecId and getRemindTxt like the notice-remind constructor, but opens
     * WorkDetailActivity.
     */
    public NotificationBean(WorkRemindTransmission bean) {
        mClass = WorkDetailActivity.class;
        this.mType = TYPE_WORK_REMIND;
        this.mRecId = bean.getRecId();
        this.mContent = bean.getRemindTxt();
        this.mTimeStamp = TimeHelper.currentTimeMillis();
    }


    /**
     * Returns the bean's bundle, never null; it is not kept across serialization. Callers add
     * parameters to it in place.
     */
    public Bundle getData() {
        // Field initializers do not run when a Serializable object is deserialized, so the
        // transient field arrives null; the new Bundle is then kept for later calls.
        if (mData == null) {
            mData = new Bundle();
        }
        return mData;
    }

    public int getmType() {
        return mType;
    }

    public String getmRecId() {
        return mRecId;
    }

    public String getmContent() {
        return mContent;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Raw Class of the Activity to open; null when a type-taking constructor received a type it
     * does not match.
     */
    public Class getmClass() {
        return mClass;
    }

    public String getCourseChoiceId() {
        return mCourseChoiceId;
    }

    public Object getmBusinessObj() {
        return mBusinessObj;
    }
}
