/*
 * Declares the calls a course detail presenter makes on its screen. They cover a loading cycle
 * that ends empty, complete or failed with a message. Each resource section, keyed by
 * CourseResourceType, is drawn as a projection view or an expandable view, and notifyShow passes
 * total and again counts with a visibility flag.
 */
package com.prirator.android.mt.parent.biz.mycourse.detail;

import com.prirator.android.mt.parent.bean.mycourse.TeachingSnapshotRecord;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.CourseResourceType;

import java.util.List;

/**
 * What the presenter calls back on CourseDetailActivity.
 */
public interface ICourseDetailView extends IMvpView {

    void beginLoading();

    void showEmptyView();

    void loadingComplete();

    void showFailedView(String msg);

    void drawProjectionView(CourseResourceType type, String name, List<TeachingSnapshotRecord> data);

    void drawExpandableView(CourseResourceType type, String name, List<TeachingSnapshotRecord> data);

    void notifyShow(CourseResourceType type, int total, int again, boolean isShow);
}
