/*
 * Maps each business message type from the long connection to the processor that handles it.
 * getProcessorByType finds the constant by exact name; its processor parses the JSON content into
 * the transmission class and then calls toNotification on the main thread. Each constant holds one
 * processor instance, reused for every message of that type. Some constants also post an EventBus
 * event from toNotification, so open screens hear of the message before its notification is set.
 */
package com.prirator.android.mt.parent.function.communicate;

import com.prirator.android.mt.parent.bean.event.ElectronMsgEvent;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.event.LeaveEvent;
import com.prirator.android.mt.parent.bean.notification.NotificationBean;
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

import de.greenrobot.event.EventBus;

/**
 * <p>业务消息类型</p>
 * The business messages the server sends over the long connection (Communication: type = one of these names,
 * content = the transmission's JSON), each with its processor.
 */
public enum APP_CMD {

    /**
     * NEW_NOTICE and NEW_WORK parse the same NewTask class and differ only in the notification
     * type they pass.
     */
    NEW_NOTICE(new TransmissionProcessor<NewTask>(NewTask.class) {
        @Override
        protected NotificationBean toNotification(NewTask t) {
            return new NotificationBean(t, NotificationBean.TYPE_NEW_NOTICE);
        }
    }),

    NEW_WORK(new TransmissionProcessor<NewTask>(NewTask.class) {
        @Override
        protected NotificationBean toNotification(NewTask t) {
            return new NotificationBean(t, NotificationBean.TYPE_NEW_WORK);
        }
    }),

    ELECTRON_MSG(new TransmissionProcessor<ElectronMsgTransmission>(ElectronMsgTransmission.class) {
        @Override
        protected NotificationBean toNotification(ElectronMsgTransmission t) {
            // The event carries the message id and is posted before the bean is built, so
            // listeners hear of it ahead of the notification.
            EventBus.getDefault().post(new ElectronMsgEvent(t.getId()));
            return new NotificationBean(t);
        }
    }),

    SECURITY_INVITE(new TransmissionProcessor<SecurityMsgTransmission>(SecurityMsgTransmission.class) {
        @Override
        protected NotificationBean toNotification(SecurityMsgTransmission t) {
            // Posts the shared NEW_VISIT event, which carries no data from the transmission.
            EventBus.getDefault().post(Event.NEW_VISIT);
            return new NotificationBean(t, NotificationBean.TYPE_SECURITY_INVITE);
        }
    }),

    SECURITY_LEAVE(new TransmissionProcessor<SecurityMsgTransmission>(SecurityMsgTransmission.class) {
        @Override
        protected NotificationBean toNotification(SecurityMsgTransmission t) {
            // Unlike the other two security messages, this event carries the transmission's id.
            EventBus.getDefault().post(new LeaveEvent(t.getId()));
            return new NotificationBean(t, NotificationBean.TYPE_SECURITY_LEAVE);
        }
    }),

    SECURITY_ATTENDANCE(new TransmissionProcessor<SecurityMsgTransmission>(SecurityMsgTransmission.class) {
        @Override
        protected NotificationBean toNotification(SecurityMsgTransmission t) {
            // Posts the NEW_ATTENDANCE_ERROR event, again with no data from the transmission.
            EventBus.getDefault().post(Event.NEW_ATTENDANCE_ERROR);
            return new NotificationBean(t, NotificationBean.TYPE_SECURITY_ATTENDANCE);
        }
    }),

    WORK_REMIND(new TransmissionProcessor<WorkRemindTransmission>(WorkRemindTransmission.class) {
        @Override
        protected NotificationBean toNotification(WorkRemindTransmission t) {
            // Like the later constants that use the one-argument constructor, no notification type
            // is passed here.
            return new NotificationBean(t);
        }
    }),

    NOTICE_REMIND(new TransmissionProcessor<NoticeRemindTransmission>(NoticeRemindTransmission.class) {
        @Override
        protected NotificationBean toNotification(NoticeRemindTransmission t) {
            return new NotificationBean(t);
        }
    }),

    EXCELL_WORK(new TransmissionProcessor<ExcellWorkTransmission>(ExcellWorkTransmission.class) {
        @Override
        protected NotificationBean toNotification(ExcellWorkTransmission t) {
            return new NotificationBean(t);
        }
    }),

    WORK_COMMENT(new TransmissionProcessor<WorkCommentTransmission>(WorkCommentTransmission.class) {
        @Override
        protected NotificationBean toNotification(WorkCommentTransmission t) {
            return new NotificationBean(t);
        }
    }),

    COURSE_CHOICE(new TransmissionProcessor<CourseChoiceTransmission>(CourseChoiceTransmission.class) {
        @Override
        protected NotificationBean toNotification(CourseChoiceTransmission t) {
            return new NotificationBean(t);
        }
    }),

    /**
     * A dynamic with a business parameter is a lesson of the child's course (course detail), any other a class
     * dynamic.
     */
    DYNAMIC(new TransmissionProcessor<DynamicTransmission>(DynamicTransmission.class) {
        @Override
        protected NotificationBean toNotification(DynamicTransmission t) {
            // A non-null business parameter selects the two-argument constructor, which receives
            // the lesson bean; otherwise the plain constructor is used.
            if (t.getBusinessParam() != null) {
                return new NotificationBean(t, t.getBusinessParam());
            }
            return new NotificationBean(t);
        }
    }),

    COM_PRACTICE(new TransmissionProcessor<ComPracticeTransmission>(ComPracticeTransmission.class) {
        @Override
        protected NotificationBean toNotification(ComPracticeTransmission t) {
            return new NotificationBean(t);
        }
    }),

    FACE_NOTICE(new TransmissionProcessor<FaceNoticeTransmission>(FaceNoticeTransmission.class) {
        @Override
        protected NotificationBean toNotification(FaceNoticeTransmission t) {
            NotificationBean bean = new NotificationBean(t);
            // The only constant that changes the bean after building it: isFromNotification = true
            // is added to its data.
            bean.getData().putBoolean("isFromNotification", true);
            return bean;
        }
    });

    private final TransmissionProcessor<?> processor;

    APP_CMD(TransmissionProcessor<?> processor) {
        this.processor = processor;
    }

    public TransmissionProcessor<?> getProcessor() {
        return processor;
    }

    /**
     * The processor of a Communication type; IllegalArgumentException for a type this app does not know.
     */
    public static TransmissionProcessor<?> getProcessorByType(String type) {
        // Matching is exact and case-sensitive, so "new_notice" throws; a null type makes valueOf
        // throw NullPointerException.
        return valueOf(type).getProcessor();
    }
}
