/*
 * Shows the friend groups as an expandable list, sorted with a PinyinComparator, with a search box
 * inflated as the list's header. friendGroups holds the sorted groups from the app model.
 * friendSearch holds what is shown: the same object when the search text is empty, otherwise a new
 * FriendGroups that ContactListBiz.searchFriendGroups fills. Returning from the contact detail
 * screen with result 101 to 103, or receiving FRIEND_GROUPS_CHANGED, reloads the groups from the
 * model, sorts them again and reapplies any search text. notifyExpandableList pushes the data to
 * the adapter and expands every group.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseExpandableListActivity;
import com.prirator.android.mt.parent.adapter.ContactListAdapter;
import com.prirator.android.mt.parent.biz.ContactListBiz;
import com.prirator.android.mt.parent.conf.PinyinComparator;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.view.ContactListView;

/**
 *
 * Description: 联系人列表页面
 *
 */
public class ContactListActivity extends AbstractBaseExpandableListActivity implements View.OnClickListener {

    private LinearLayout leftMenuBtn;
    private TextView     headerTitle;
    private ImageView    cacleSearch;
    private EditText     contactEtSearch;

    private ContactListView           classItemList;
    /**
     * The search box layout is inflated with no parent and added as the list header, so its views
     * are found through it and not through the activity.
     */
    private View                      searchView;
    /**
     * The adapter of this screen; ContactListBiz's refresh reaches it through the screen.
     */
    public ContactListAdapter         classListAdapter;
    private PinyinComparator          pinyinComparator;
    public FriendGroups               friendGroups;
    /**
     * Either friendGroups itself or a filtered copy; it stays null until filterData first runs.
     */
    private FriendGroups              friendSearch;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contact_list);
        // The comparator is created before initViews, which passes it to ContactListBiz.
        pinyinComparator = new PinyinComparator();
        initViews();
        initDatas();
    }

    private void initViews() {
        classItemList = (ContactListView) findViewById(android.R.id.list);

        // 隐藏组头的展开折叠箭头
        classItemList.setGroupIndicator(null);

        searchView = LayoutInflater.from(this).inflate(R.layout.common_contact_search, null);

        cacleSearch = (ImageView) searchView.findViewById(R.id.cacle_search);
        contactEtSearch = (EditText) searchView.findViewById(R.id.contact_et_search);
        cacleSearch.setOnClickListener(this);

        leftMenuBtn = (LinearLayout) findViewById(R.id.left_back);
        leftMenuBtn.setOnClickListener(this);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.contact_list_title);
        // ContactListBiz wires up the listeners and receives this screen, the list, the search
        // field and the comparator.
        ContactListBiz.setListViewOnListener(this, classItemList, contactEtSearch, pinyinComparator);

    }

    public FriendGroups getFriendSearch() {
        return friendSearch;
    }

    // 根据输入框中的值来过滤数据并更新ListView
    public void filterData(String filterStr) {
        // Empty text shows the full groups again, restores the list title and hides the cancel
        // icon. Any other text fills a fresh FriendGroups, so friendGroups itself is never
        // replaced by search results.
        if (TextUtils.isEmpty(filterStr)) {
            friendSearch = friendGroups;
            headerTitle.setText(R.string.contact_list_title);
            cacleSearch.setVisibility(View.GONE);
        } else {
            cacleSearch.setVisibility(View.VISIBLE);
            headerTitle.setText(R.string.contact_search);
            friendSearch = new FriendGroups();
            ContactListBiz.searchFriendGroups(filterStr, friendSearch, friendGroups);
        }
        // notifyExpandableList sets the same data again before it notifies the list.
        classListAdapter.setDatas(friendSearch);
        notifyExpandableList(friendSearch);
    }

    private void initDatas() {
        friendGroups = MTApplication.getModel().getFriendGroups();
        ContactListBiz.sortFriendGroups(friendGroups, pinyinComparator);
        // The header is added before setAdapter, an order that ListView requires on older Android
        // versions.
        classItemList.addHeaderView(searchView);
        classListAdapter = new ContactListAdapter(this, friendGroups);
        classItemList.setAdapter(classListAdapter);
        // 默认展开分组列表
        try {
            // The group count is taken from the model, not from friendGroups. Any exception here
            // is swallowed, and the groups stay as they are.
            int count = MTApplication.getModel().getFriendGroups().size();
            for (int i = 0; i < count; i++) {
                classItemList.expandGroup(i);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cacle_search:
            // Only clears the field; the cancel icon is hidden again only when filterData runs
            // with empty text.
            contactEtSearch.setText("");
            break;
        case R.id.left_back:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. The codes 101, 102 and 103 are the ones
        // ContactDetailActivity sets, and each one leads to the same reload.
        switch (resultCode) {
        // 由联系人详情页返回
        case 101:
            getRefushData();
            break;
        // 由联系人详情页返回，移除联系人
        case 102:
            getRefushData();
            break;
        // 由联系人详情页返回，返回到加好友页面
        case 103:
            getRefushData();
            break;

        default:
            break;
        }
    }

    /**
     * 刷新联系人面板
     */
    public void notifyExpandableList(FriendGroups fgd) {

        classListAdapter.setDatas(fgd);
        ((BaseExpandableListAdapter) classItemList.getExpandableListAdapter()).notifyDataSetChanged();
        // 默认展开分组列表
        try {
            int count = fgd.getFriendGroups().size();
            for (int i = 0; i < count; i++) {
                classItemList.expandGroup(i);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reloads and sorts the model's groups again. A search text of " Ab " is reapplied as "ab";
     * blank text shows the full list.
     */
    private void getRefushData() {
        friendGroups = MTApplication.getModel().getFriendGroups();
        ContactListBiz.sortFriendGroups(friendGroups, pinyinComparator);
        if (!contactEtSearch.getText().toString().trim().equals("")) {
            filterData(contactEtSearch.getText().toString().toLowerCase().trim());
        } else {
            classListAdapter.setDatas(friendGroups);
            notifyExpandableList(friendGroups);
        }
    }

    @Override
    public void onEventMainThread(Event event) {

        switch (event) {
        // Runs the same steps as getRefushData: reload, sort, then filter or show everything.
        case FRIEND_GROUPS_CHANGED:
            friendGroups = MTApplication.getModel().getFriendGroups();
            ContactListBiz.sortFriendGroups(friendGroups, pinyinComparator);
            if (!contactEtSearch.getText().toString().trim().equals("")) {
                filterData(contactEtSearch.getText().toString().toLowerCase().trim());
            } else {
                classListAdapter.setDatas(friendGroups);
                notifyExpandableList(friendGroups);
            }
            break;

        default:
            break;
        }

    }

    @Override
    public String getName() {
        return "联系人列表";
    }

}
