/*
 * Builds the workbench page as a column of groups, each a title over a grid of WorkBenchAdapter
 * entries, from the ordered group names and the entries mapped to each name that the
 * WorkbenchPresenter passes to createOrRefreshOpePage. initData loads the page from cache and
 * updates unread counts, and onStart calls startPage on every start. A tapped entry goes back to
 * the presenter via skipTo, which answers with openHtmlAppPage, openNativeActivity or
 * openUnsupportedFunction. With no groups, a blank page offers a link that opens class management.
 */
package com.prirator.android.mt.parent.activity.main.workbench;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.anbao.invited.InvitedRecordActivity;
import com.prirator.android.mt.parent.activity.anbao.leave.LeaveRecordActivity;
import com.prirator.android.mt.parent.activity.anbao.sign.SignRecordActivity;
import com.prirator.android.mt.parent.activity.base.BaseFragment;
import com.prirator.android.mt.parent.activity.children.clazz.ClazzManageActivity;
import com.prirator.android.mt.parent.activity.compensationpractice.list.CompensationPracticeListActivity;
import com.prirator.android.mt.parent.activity.dynamic.DynamicListActivity;
import com.prirator.android.mt.parent.activity.electronmessage.ElectronMsgActivity;
import com.prirator.android.mt.parent.activity.html.HtmlAppActivity;
import com.prirator.android.mt.parent.activity.main.notice.NoticeListActivity;
import com.prirator.android.mt.parent.activity.main.work.WorkListActivity;
import com.prirator.android.mt.parent.activity.mistakecollection.MistakeCollectionIndexActivity;
import com.prirator.android.mt.parent.activity.mycourse.list.ChildCourseActivity;
import com.prirator.android.mt.parent.activity.selectcourse.SelectCourseActivity;
import com.prirator.android.mt.parent.bean.workbench.WorkbenchModule;
import com.prirator.android.mt.parent.biz.main.workbench.IWorkbenchView;
import com.prirator.android.mt.parent.biz.main.workbench.WorkbenchPresenter;
import com.prirator.android.mt.parent.bridge.db.gen.Workbench;
import com.prirator.android.mt.parent.util.DensityUtil;
import com.prirator.android.mt.parent.util.ToastUtil;
import com.prirator.android.mt.parent.util.taskmanage.FTWorkbenchManager;
import com.prirator.android.mt.parent.view.gridview.GridViewInListView;

import java.util.List;
import java.util.Map;

/***
 * 我的运营界面
 */
public class WorkbenchFragment extends BaseFragment<WorkbenchPresenter> implements WorkBenchAdapter.AdapterCallBack, IWorkbenchView {
    private LinearLayout mWorkBenchContainer;
    private LayoutInflater mInflater;
    private ScrollView mScrollView;
    private TextView mEmptyTv;
    /**
     * Taken from the FTWorkbenchManager singleton in initData.
     */
    private FTWorkbenchManager mFTData;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_workbench;
    }

    @Override
    public void initViews(final Context context, View root, Bundle savedInstanceState) {
        mWorkBenchContainer = (LinearLayout) root.findViewById(R.id.container_workbench_ll);
        mInflater = LayoutInflater.from(getContext());
        mScrollView = (ScrollView) root.findViewById(R.id.scrollView);
        mEmptyTv = (TextView) root.findViewById(R.id.empty_tv);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        presenter = new WorkbenchPresenter(true);
        presenter.attachView(this);
        mFTData = FTWorkbenchManager.getInstance(getContext());
        //    首先登录后展示
        presenter.loadPageFromCache(true);
        // 在此进行未读数的更新，最初的数据为数据库数据
        presenter.processUnReadCount();
    }

    @Override
    public String getName() {
        return getString(R.string.operation);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Skipped while the presenter is still null, that is before initData has run.
        if (this.presenter != null) {
            this.presenter.startPage();
        }
    }

    @Override
    public void openUnsupportedFunction(String functionName) {
        // facade调用
        ToastUtil.showFocusToast(this.getContext(), getString(R.string.unsupported_function));
    }

    /**
     * 更新我的运营页面
     */
    @Override
    public void createOrRefreshOpePage(List<String> names, Map<String, List<Workbench>> dataMap) {
        // Returns at once when the fragment has no activity, since the spacing and the adapters
        // need it.
        if (getActivity() == null) {
            return;
        }
        //开始渲染页面
        mWorkBenchContainer.removeAllViews();
        // 首先初始化我的运营页面数据
        final float CLAZZ_ITEM_MARGIN_TOP_AND_BOTTOM = DensityUtil.dip2px(getContext(), 15); // dp15
        final float CLAZZ_ITEM_VERTICAL_SPACE = DensityUtil.dip2px(getContext(), 35);// dp35
        // Space left after two 15 dp margins and 240 dp, split three ways. If the screen is 1080
        // px wide and 15 dp and 240 dp come to 45 px and 720 px, the gap is (1080 − 90 − 720) / 3
        // = 90 px.
        final float CLAZZ_ITEM_HORIZONTAL_SPACE =
                (DensityUtil
                        .getXScreenpx(getActivity()) - 2 * CLAZZ_ITEM_MARGIN_TOP_AND_BOTTOM - DensityUtil.dip2px(getContext(), 240)) / 3;
        List<Workbench> gridWorkbenches;
        // A null or empty name list shows the blank page, whose add_clazz_tv click lands in
        // onClick.
        if (GeneralUtils.isNullOrZeroSize(names)) {
            // 空白运营界面
            View v = mInflater.inflate(R.layout.view_empty_workbench, null);
            TextView clazzTv = (TextView) v.findViewById(R.id.add_clazz_tv);
            clazzTv.setOnClickListener(this);
            mWorkBenchContainer.addView(v);
        } else {
            for (int i = 0; i < names.size(); i++) {
                String name = names.get(i);
                // A name with no map entry gives null, which WorkBenchAdapter turns into an empty
                // grid.
                gridWorkbenches = dataMap.get(name);

                View workBenchLayout = mInflater.inflate(R.layout.view_workbench_layout, null);

                TextView nameTv = (TextView) workBenchLayout.findViewById(R.id.workbench_name_tv);
                GridViewInListView listView = (GridViewInListView) workBenchLayout.findViewById(R.id.table_grid_workbench);

                nameTv.setText(name);
                listView.setAdapter(new WorkBenchAdapter(getActivity(), gridWorkbenches, this));
                listView.setVerticalSpacing((int) CLAZZ_ITEM_VERTICAL_SPACE);
                listView.setHorizontalSpacing((int) CLAZZ_ITEM_HORIZONTAL_SPACE);
                mWorkBenchContainer.addView(workBenchLayout);

                // 分组间增加10dp的间隔
                if (i < names.size() - 1) {
                    TextView tv = new TextView(getActivity());
                    tv.setHeight(DensityUtil.dip2px(getActivity(), 10));
                    tv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_list_bg_color));
                    tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    mWorkBenchContainer.addView(tv);
                }
            }
        }
    }

    /**
     * 页面数据重置
     */
    @Override
    public void refreshOpeUi() {
        // Reloads from cache, passing false where initData passes true.
        presenter.loadPageFromCache(false);
    }


    /**
     * 清空页面
     */
    public void showNullPage() {
        // Removes every group and adds no blank-page view in their place.
        mWorkBenchContainer.removeAllViews();
    }


    /**
     * 打开HtmlApp的界面
     *
     * @param serverURL       服务器地址
     * @param htmlApplication 跳转页面地址，所要跳转的页面
     * @param title           页面title
     */
    @Override
    public void openHtmlAppPage(String serverURL, String htmlApplication, String title) {
        // A null or empty page path opens nothing; otherwise the server address and path are
        // joined as given and opened for a result with request code 320.
        if (htmlApplication == null || htmlApplication.isEmpty()) {
            l.i(this.getName() + "unable to open openHtmlAppPage, url is empty");
        } else {
            Intent htmlAppActivity = new Intent(getContext(), HtmlAppActivity.class);
            htmlAppActivity.putExtra("htmlappUrl", serverURL + htmlApplication);
            htmlAppActivity.putExtra("htmlappTitle", title);
            startActivityForResult(htmlAppActivity, 320);
        }
    }

    /**
     * 打开原生界面
     *
     * @param workbenchModule workbenchModule
     * @param nativeName      nativeName
     */
    @Override
    public void openNativeActivity(WorkbenchModule workbenchModule, String nativeName) {
        // Modules with no case here open nothing.
        switch (workbenchModule) {
            // 跳转至作业列表界面
            case PARENT_WORK_LIST:
                startActivity(WorkListActivity.class, new Bundle());
                break;

            // 跳转通知列表界面
            case PARENT_NOTICE_LIST:
                startActivity(NoticeListActivity.class, new Bundle());
                break;

            // 跳转课程列表
            case PARENT_COURSE:
                startActivity(ChildCourseActivity.class, null);
                break;
            case INVITED:
                startActivity(InvitedRecordActivity.class,null);
                break;

            case LEAVE:
                startActivity(LeaveRecordActivity.class,null);
                break;

            case ATTENDANCEERROR:
                startActivity(SignRecordActivity.class,null);
                break;
            case ELECTRONMESSAGE:
                startActivity(ElectronMsgActivity.class,null);
                break;
            case COURSE_CHOICE_TEN:
                startActivity(SelectCourseActivity.class,null);
                break;
            case DYNAMIC:
                // 班级动态
                startActivity(DynamicListActivity.class, null);
                break;

            case CP_EXERCISE:
                // 课后补练列表页
                startActivity(CompensationPracticeListActivity.class, null);
                break;
            case MISTAKES:
                // 错题集列表
                startActivity(MistakeCollectionIndexActivity.class, null);
                break;
        }
    }

    @Override
    public void onItemClick(Workbench workbench) {
        presenter.skipTo(workbench);
    }

    @Override
    public void onClick(View v) {
        // Only the blank page's add-class link is handled; it opens class management for a result
        // with request code 19.
        switch (v.getId()) {
            case R.id.add_clazz_tv:
                startActivityForResult(ClazzManageActivity.class, 19, null);
                break;
        }
    }
}
