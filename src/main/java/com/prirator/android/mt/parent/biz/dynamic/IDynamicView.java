package com.prirator.android.mt.parent.biz.dynamic;

import com.prirator.android.mt.parent.bean.dynamic.DynamicBean;
import com.prirator.android.mt.parent.biz.IMvpView;

import java.util.List;

/**
 * 动态界面view接口
 */
public interface IDynamicView extends IMvpView {

    /**
     * 新的动态数据请求为空
     *
     * @param isLoadMore 是否上拉加载更多
     */
    void getDynamicListDataNull(boolean isLoadMore);

    /**
     * 成功获取到动态数据，下拉刷新
     *
     * @param dynamicBeanList List<DynamicBean>
     */
    void refreshDynamicListSuccess(List<DynamicBean> dynamicBeanList);

    /**
     * 下拉请求获取新数据失败
     */
    void refreshDynamicListFail();

    /**
     * 成功获取到动态数据，上拉加载更多
     *
     * @param dynamicBeanList List<DynamicBean>
     */
    void loadDynamicListSuccess(List<DynamicBean> dynamicBeanList);

    /**
     * 上拉请求获取数据失败
     */
    void loadDynamicListFail();

    /**
     * 清空本地旧数据，设置新数据
     *
     * @param dynamicBeanList 新数据
     */
    void clearLocalRefreshNewData(List<DynamicBean> dynamicBeanList);
}
