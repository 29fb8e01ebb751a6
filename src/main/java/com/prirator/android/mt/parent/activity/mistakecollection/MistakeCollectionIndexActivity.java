/*
 * Shows a child's mistake collection as a row of education-level tabs above a three-column grid of
 * subject cards, driven by MistakeCollectionIndexPresenter. initData creates the presenter,
 * attaches this view and asks it to load, and the presenter then calls back into showMistakeIndex,
 * setAndShowForeground, onShowChildInfo and the other view methods. mCurSelectEduLevelId keeps the
 * chosen level across reloads so a refresh stays on the same tab, and choosing another child
 * clears it. Reloads come from pull-to-refresh, the loading view's retry, the child picker and
 * each onStart after the first. Tapping a subject opens PracticeAnalyzeActivity for that subject
 * and child.
 */
package com.prirator.android.mt.parent.activity.mistakecollection;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.BaseActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.GridLayoutManagerSpaceItemDecoration;
import com.prirator.android.mt.parent.activity.compensationpractice.detail.PracticeAnalyzeActivity;
import com.prirator.android.mt.parent.activity.mycourse.list.ChildChoosePopupWindow;
import com.prirator.android.mt.parent.bean.mistakecollection.MistakeIndex;
import com.prirator.android.mt.parent.bean.mistakecollection.MistakeSubject;
import com.prirator.android.mt.parent.biz.mistakecollection.IMistakeCollectionIndexView;
import com.prirator.android.mt.parent.biz.mistakecollection.MistakeCollectionIndexPresenter;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.view.loadview.CustomPtrHeader;
import com.prirator.android.mt.parent.view.loadview.SFLoadingView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MistakeCollectionIndexActivity extends
  BaseActivity<MistakeCollectionIndexPresenter> implements
  ChildChoosePopupWindow.ChildChooseListener, IMistakeCollectionIndexView,
  SFLoadingView.LoadingRefreshListener, PtrHandler {

  private RecyclerView                   mMistakeSubjectRv;
  /**
   * Tab bar holding one inflated tab view per education level, rebuilt by showMistakeIndex
   * whenever it shows more than one level.
   */
  private LinearLayout                   mEduLevelTabLl;
  private ChildChoosePopupWindow         mPopupWindow;
  /**
   * Lets onStart skip a reload on the first start, because initData has just asked the presenter
   * for data; later starts, such as coming back from PracticeAnalyzeActivity, call refresh.
   */
  private boolean                        isFirstCreated = true;
  private PtrFrameLayout                 mPtrFrameLayout;
  /**
   * Shadow under the tab bar, shown and hidden together with it.
   */
  private View                           mShadowV;

  /**
   * Id of the highlighted education level; null means nothing chosen yet, so showMistakeIndex
   * selects the first tab, and chooseChild resets it to null.
   */
  private String                         mCurSelectEduLevelId;

  @Override
  public int getLayoutId() {
    return R.layout.activity_mistake_collection;
  }

  @Override
  public void initViews(Context context, View rootView, Bundle bundle) {
    mEduLevelTabLl = (LinearLayout) findViewById(R.id.edu_level_tab_ll);
    mMistakeSubjectRv = (RecyclerView) findViewById(R.id.mistake_subject_rv);
    mShadowV = findViewById(R.id.tab_shadow);
    mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.fragment_task_ptr);
    // 每行3个，左右上下间距为14dp
    mMistakeSubjectRv.setLayoutManager(new GridLayoutManager(this, 3));
    // The decoration's column count has to match the GridLayoutManager's span of 3, or the spacing
    // is computed for the wrong columns.
    mMistakeSubjectRv.addItemDecoration(new GridLayoutManagerSpaceItemDecoration(
                                                                                 3,
                                                                                 DensityUtil.dip2px(14),
                                                                                 DensityUtil.dip2px(14),
                                                                                 true));
  }

  @Override
  public void initListeners() {
    mLoadView.setRefreshListener(this);
    initPtrFrame();
  }

  @Override
  public void initData() {
    mHeader.setActionRightVisible(View.GONE);
    // The presenter is created and attached here, before presenter.initData, so its callbacks
    // already have a view to update.
    presenter = new MistakeCollectionIndexPresenter(true);
    presenter.attachView(this);
    // Generic title until onShowChildInfo replaces it with the child's name.
    mHeader.setActionTitle(getName());
    presenter.initData();
  }

  /**
   * CustomPtrHeader is both the drawn header and a UI handler, so it is set as the header view and
   * also registered as a handler; this activity is the PtrHandler that decides when a pull may
   * start and what it reloads.
   */
  private void initPtrFrame() {
    CustomPtrHeader headView = new CustomPtrHeader(this);
    mPtrFrameLayout.setHeaderView(headView);
    mPtrFrameLayout.addPtrUIHandler(headView);
    mPtrFrameLayout.setPtrHandler(this);
  }

  @Override
  public void retractHeader() {
    mPtrFrameLayout.refreshComplete();
  }

  @Override
  public String getName() {
    return getString(R.string.mistake_collection);
  }

  @Override
  public void doRefresh() {
    if (NetworkUtil.isNetworkConnected()) {
      if (!GeneralUtils.isNotNullOrEmpty(presenter.getCurrentChildId())) {
        Log.e(MistakeCollectionIndexActivity.class.getSimpleName(), "no child");
      } else {
        setAndShowForeground(Constants.ForegroundType.LOADING, true);
        presenter.refresh();
      }
    } else {
      setAndShowForeground(Constants.ForegroundType.NETERROR, true);
    }

  }

  @Override
  public void onStart() {
    super.onStart();
    Log.d(MistakeCollectionIndexActivity.class.getSimpleName(), "onResume");
    if (isFirstCreated) {
      isFirstCreated = false;
    } else {
      presenter.refresh();
    }
  }

  @Override
  public void setTitleCanChoose(boolean canChoose) {
    mHeader.setChooseIvStatus(canChoose);
  }

  @Override
  public void onShowChildInfo(String childId, String childName) {
    mHeader.setActionTitle(childName + getString(R.string.de_mistake_collection));
  }

  /**
   * With status false the overlay is hidden whatever the type, which is how showMistakeIndex
   * passes NULL; with status true the view is made visible and one of four pages is shown.
   */
  @Override
  public void setAndShowForeground(Constants.ForegroundType foregroundType, boolean status) {
    if (status) {
      mLoadView.setVisibility(View.VISIBLE);
      switch (foregroundType) {
        case EMPTY:
          mLoadView.showEmpty(R.string.no_mistake_collection);
          break;
        case NETERROR:
          mLoadView.showErr(R.string.connect_service_fail);
          break;
        case LOADING:
          mLoadView.showLoading(R.string.refresh);
          break;
        case FAILED:
          mLoadView.showErr(R.string.common_toast_load_fail_try_again);
          break;
      }
    } else {
      mLoadView.setVisibility(View.GONE);
    }
  }

  @Override
  public void showMistakeIndex(List<MistakeIndex> mistakeIndexList) {
    setAndShowForeground(Constants.ForegroundType.NULL, false);
    if (mistakeIndexList.size() == 1) {
      // 不显示tab
      mEduLevelTabLl.setVisibility(View.GONE);
      mShadowV.setVisibility(View.GONE);

      // 显示错题详情
      showEduMistake(mistakeIndexList.get(0));
    } else {
      mShadowV.setVisibility(View.VISIBLE);
      mEduLevelTabLl.setVisibility(View.VISIBLE);

      // 显示tab
      mEduLevelTabLl.removeAllViews();
      // 显示错题详情
      for (final MistakeIndex mistakeIndex : mistakeIndexList) {
        View view = LayoutInflater.from(this)
          .inflate(R.layout.mistake_edu_level_tab,
                   mEduLevelTabLl,
                   false);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1f;
        final TextView mEduTv = (TextView) view.findViewById(R.id.edu_level_name_tv);
        final ImageView mDividerIv = (ImageView) view.findViewById(R.id.divider_iv);

        mEduTv.setText(mistakeIndex.getEduLevelName());
        mEduLevelTabLl.addView(view);

        // Selects the first tab when nothing has been chosen yet, or the tab whose id matches the
        // saved one, so a refresh keeps the user's level; && binds tighter than ||. Example:
        // levels [A, B] with a null id select A and store A's id, and the next refresh matches A
        // again.
        if (mistakeIndexList.indexOf(mistakeIndex) == 0 && mCurSelectEduLevelId == null
            || mistakeIndex.getEduLevelId().equals(mCurSelectEduLevelId)) {
          mCurSelectEduLevelId = mistakeIndex.getEduLevelId();
          mEduTv.setTextColor(getResources().getColor(R.color.app_main_color));
          mDividerIv.setVisibility(View.VISIBLE);
          showEduMistake(mistakeIndex);
        } else {
          mEduTv.setTextColor(getResources().getColor(R.color.app_main_txt_color));
          mDividerIv.setVisibility(View.GONE);
        }

        // mEduTv and mDividerIv are captured per tab, so after every tab is reset to the plain
        // colour, the clicked one alone is highlighted and its subjects replace the grid.
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            for (int i = 0; i < mEduLevelTabLl.getChildCount(); i++) {
              ImageView divider = (ImageView) mEduLevelTabLl.getChildAt(i)
                .findViewById(R.id.divider_iv);
              TextView textview = (TextView) mEduLevelTabLl.getChildAt(i)
                .findViewById(R.id.edu_level_name_tv);
              divider.setVisibility(View.GONE);
              textview.setTextColor(getResources().getColor(R.color.app_main_txt_color));
            }
            mCurSelectEduLevelId = mistakeIndex.getEduLevelId();
            mDividerIv.setVisibility(View.VISIBLE);
            mEduTv.setTextColor(getResources().getColor(R.color.app_main_color));
            showEduMistake(mistakeIndex);
          }
        });
      }
    }
  }

  @Override
  public void showNoService() {
    mLoadView.setVisibility(View.VISIBLE);
    mLoadView.showEmpty(R.string.you_no_service);
  }

  /**
   * Null or empty subjects hide the grid, so no subject of another level stays on it.
   */
  private void showEduMistake(final MistakeIndex mistakeIndex) {
    if (GeneralUtils.isNotNullOrZeroSize(mistakeIndex.getSubjects())) {
      mMistakeSubjectRv.setVisibility(View.VISIBLE);
      // A fresh adapter is set for each level shown; its click callback looks up the subject by
      // adapter position in the captured mistakeIndex, not in the adapter.
      mMistakeSubjectRv.setAdapter(new MistakeSubjectAdapter(this,
                                                             mistakeIndex.getSubjects(),
                                                             new MistakeSubjectAdapter.IClickCallback() {
                                                               @Override
                                                               public void itemClick(int position) {
                                                                 String subjectId = mistakeIndex.getSubjects()
                                                                   .get(position)
                                                                   .getSubjectId();
                                                                 String subjectName = mistakeIndex.getSubjects()
                                                                   .get(position)
                                                                   .getSubjectName();
                                                                 String childId = presenter.getCurrentChildId();
                                                                 // Passes the current child, the tapped subject's id
                                                                 // and name, and SERVER_TYPE 1 to
                                                                 // PracticeAnalyzeActivity.
                                                                 Bundle b = new Bundle();
                                                                 b.putInt("SERVER_TYPE",
                                                                          1);
                                                                 b.putString("childName",
                                                                             presenter.getCurrentChildName());
                                                                 b.putString("childId",
                                                                             childId);
                                                                 b.putString("SUBJECT_NAME",
                                                                             subjectName);
                                                                 b.putString("SUBJECT_ID",
                                                                             subjectId);
                                                                 startActivity(PracticeAnalyzeActivity.class,
                                                                               b);
                                                               }
                                                             }));
    } else {
      mMistakeSubjectRv.setVisibility(View.GONE);
    }
  }

  @Override
  public void chooseIvClick(View v) {
    super.chooseIvClick(v);
    // The picker opens only while presenter.isCanChoose is true; each click builds a new popup
    // with the current child preselected and this activity as its listener.
    if (!presenter.isCanChoose()) {
      return;
    }
    mPopupWindow = new ChildChoosePopupWindow(this, v,
                                              mHeader.getAction_container(),
                                              presenter.getCurrentChildId(),
                                              presenter.getCurrentChildName(),
                                              this,
                                              presenter.getChildren());
    mPopupWindow.show();
  }

  @Override
  public void chooseChild(String childId, String childName) {
    // The level id is cleared before the reload so the new child starts on its first level,
    // instead of a level carried over from the previous child that happens to share its id.
    mLoadView.showLoading(R.string.refresh);
    mCurSelectEduLevelId = null;
    presenter.setCurrentChildId(childId);
    presenter.chooseChildren(childId, childName);
    presenter.showMistakeIndex(childId);
  }

  @Override
  public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
  }

  @Override
  public void onRefreshBegin(PtrFrameLayout frame) {
    presenter.refresh();
  }
}
