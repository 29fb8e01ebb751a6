/*
 * Declares the calls a course resource presenter makes: loading start and end, the CourseResDetail
 * list, and errors passed as message strings, either as a toast or as an error view.
 */
package com.prirator.android.mt.parent.biz.mycourse.detail;

import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * What the presenter calls back on OpenFileFragment.
 */
public interface IOpenFileView extends IMvpView {

    void toastErr(String err);

    void loadingStart();

    void loadingComplete();

    void showDetails(List<CourseResDetail> details);

    void showErr(String err);
}
