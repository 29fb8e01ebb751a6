package com.prirator.android.mt.parent.biz.mistakecollection;

import com.prirator.android.mt.parent.bean.mistakecollection.MistakeIndex;
import com.prirator.android.mt.parent.biz.IMvpView;
import com.prirator.android.mt.parent.constant.Constants;

import java.util.List;

/**
 * @描述:错题本首页
 **/

public interface IMistakeCollectionIndexView extends IMvpView {
    /**
     * 显示前景
     * 
     * @param type
     * @param isForward
     */
     void setAndShowForeground(Constants.ForegroundType type, boolean isForward);

    /**
     * 显示头部子女信息
     * 
     * @param childId
     * @param childName
     */
     void onShowChildInfo(String childId, String childName);

    /**
     * 显示知识点容器
     * 
     * @param indexs
     */
     void showMistakeIndex(List<MistakeIndex> indexs);

    /**
     * 显示无服务
     */
     void showNoService();

    /**
     * 切换头部到正常状态
     */
     void retractHeader();
    
    /**
     * 是否可以选择儿女
     * @param isCanChoose 
     */
     void setTitleCanChoose(boolean isCanChoose);
}
