/*
 * Static helpers for the contact list screen: ordering friend groups, filtering them for search,
 * wiring the listeners, and loading friends' mobile numbers. sortFriendGroups reorders each group
 * in place and then calls getContactsPhone. That method sends every friend id in one GET and
 * writes the returned mobiles into the model's UserBase ext and the SDK. searchFriendGroups copies
 * the matching friends into a caller-supplied FriendGroups. setListViewOnListener ties these to
 * ContactListActivity: typing filters the list, a click opens chat or detail depending on the
 * search box, and pull-to-refresh re-sorts the groups after a one-second delay.
 */
package com.prirator.android.mt.parent.biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendBase;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroup;
import com.prirator.android.components.mt.sdk.android.service.pojo.friend.FriendGroups;
import com.prirator.android.components.mt.sdk.android.service.pojo.user.UserBase;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.activity.ChatActivity;
import com.prirator.android.mt.parent.activity.ContactDetailActivity;
import com.prirator.android.mt.parent.activity.ContactListActivity;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.conf.PinyinComparator;
import com.prirator.android.mt.parent.model.ContactPhone;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.prirator.android.mt.parent.bean.personcenter.UserExt;
import com.prirator.android.mt.parent.util.OkHttpClientRequest;
import com.prirator.android.mt.parent.view.ContactListView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class ContactListBiz {


    /**
     * 对好友分组排序并获取好友手机号码
     */
    public static void sortFriendGroups(FriendGroups friendGroups, PinyinComparator pinyinComparator) {
        // A null model makes this a no-op, so no phone request is sent either.
        IMModel model = MTApplication.getModel();
        if (model == null) {
            return;
        }
        //对数据源数据进行排序，并把数字开头的数据放到前面
        for (FriendGroup friendGroup : friendGroups.getFriendGroups()) {
            // Sorts with the comparator first, then moves numeric display names to the front.
            // Removing at i and inserting at 0 shifts earlier items right by one, so none are
            // skipped. Numeric names end up in reverse order: [a, 1, 2] becomes [1, a, 2] at i=1,
            // then [2, 1, a] at i=2.
            Collections.sort(friendGroup.getFriends(), pinyinComparator);
            int count = 0;
            List<FriendBase> friends = friendGroup.getFriends();
            for (int i = 0; i < friends.size(); i++) {
                FriendBase friendBase = friends.get(i);
                // getUser's result is dereferenced directly, so every friend id must have a user
                // in the model.
                if (isNumeric(model.getUser(friendBase.getFriendUserId()).getDisplayName())) {
                    friends.remove(i);
                    friends.add(0, friendBase);
                    count++;
                }
            }
        }

        //获取好友的手机号码
        getContactsPhone(friendGroups);
    }

    /**
     * 搜索栏搜索内容
     */
    public static void searchFriendGroups(String filterStr, FriendGroups friendSearch, FriendGroups friendGroups){
        // Matches are appended to friendSearch's existing groups, so the caller must pass an empty
        // container to avoid duplicates. Only groups with at least one match are added.
        if (friendGroups != null) {
            for (FriendGroup friendGroup : friendGroups.getFriendGroups()) {
                friendSearch.setUserId(friendGroups.getUserId());
                // Each group gets a new FriendGroup with the same id, name and type; the
                // FriendBase objects themselves are shared, not copied.
                FriendGroup tmpFriendGroup = new FriendGroup();
                tmpFriendGroup.setFriendGroupId(friendGroup.getFriendGroupId());
                tmpFriendGroup.setFriendGroupName(friendGroup.getFriendGroupName());
                tmpFriendGroup.setFriendGroupType(friendGroup.getFriendGroupType());
                List<FriendBase> listFriend = new ArrayList<>();
                for (FriendBase friendBase : friendGroup.getFriends()) {
                    UserBase userBase = null;
                    if (MTApplication.getModel() == null) {
                        userBase = null;
                    } else {
                        userBase = MTApplication.getModel().getUser(friendBase.getFriendUserId());
                    }
                    // Without a model, every field becomes "", and "".indexOf(filterStr) matches
                    // only an empty filter.
                    String name = userBase == null ? "" : userBase.getUserName();
                    String remark = userBase == null ? "" : friendBase.getRemark();
                    String nickName = userBase == null ? "" : userBase.getUserNickName();
                    String mobile = userBase == null ? "" :
                            userBase.getExt() == null ? "" :
                                    ((UserExt) userBase.getExt()).getMobile() == null ? "" : ((UserExt) userBase.getExt()).getMobile();
                    //这里的判断可以根据需求
                    if ((name != null && name.trim().toLowerCase().indexOf(filterStr.toString()) != -1) ||
                            (remark != null && remark.trim().toLowerCase().indexOf(filterStr.toString()) != -1) ||
                            (nickName != null && nickName.trim().toLowerCase().indexOf(filterStr.toString()) != -1) ||
                            (mobile != null && mobile.trim().toLowerCase().indexOf(filterStr.toString()) != -1)) {
                        listFriend.add(friendBase);
                    }
                }
                if (listFriend.size() > 0) {
                    tmpFriendGroup.setFriends(listFriend);
                    friendSearch.getFriendGroups().add(tmpFriendGroup);
                }
            }
        }
    }

    /**
     * 判断字符串是否为数字
     */
    public static boolean isNumeric(String str) {
        boolean result = false;
        if (str != null) {
            // matches() must cover the whole string. The unescaped dot accepts any single
            // character between two digit runs, so "123", "1.5" and "12a3" match, while "1." and
            // "" do not. Null gives false.
            Pattern pattern = Pattern.compile("[0-9]+(.[0-9]+)?");
            Matcher isNum = pattern.matcher(str);
            if (isNum.matches()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 列表Listeners监听
     *
     * @param activity
     * @param listview
     */
    public static void setListViewOnListener(final ContactListActivity activity,
                                             final ContactListView listview,
                                             final EditText contactEtSearch,
                                             final PinyinComparator pinyinComparator) {
        //列表item事件监听
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Positions index whichever data set is displayed: the search result while the box has
            // text, otherwise the model's full groups.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Intent intent = new Intent();
                String userId;
                // With search text, the click opens chat and sets the current conversation;
                // otherwise it opens the detail screen and passes userId as an extra.
                if (!contactEtSearch.getText().toString().trim().equals("")) {  //跳转到会话
                    intent.setClass(activity, ChatActivity.class);
                    userId = activity.getFriendSearch()
                            .getFriendBase(groupPosition, childPosition).getFriendUserId();
                    MTApplication.getModel().setCurrentConversation(userId);
                } else { //跳转到联系人详情界面
                    intent.setClass(activity, ContactDetailActivity.class);
                    userId = MTApplication.getModel().getFriendGroups()
                    .getFriendBase(groupPosition, childPosition).getFriendUserId();
                    intent.putExtra("userId", userId);
                }
                activity.startActivityForResult(intent, 1);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        //搜索栏文本框监听
        contactEtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes a lowercased, trimmed filter, which searchFriendGroups relies on.
                activity.filterData(s.toString().toLowerCase().trim());
            }
        });

        //下拉刷新监听
        listview.setonRefreshListener(new ContactListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The background step only sleeps for one second; all model reads and view updates
                // happen later in onPostExecute.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            //模拟下加载数据
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // This field is assigned and sorted on the UI thread, where the adapter
                        // reads it. sortFriendGroups here also starts a new phone request.
                        activity.friendGroups = MTApplication.getModel().getFriendGroups();
                        sortFriendGroups(activity.friendGroups, pinyinComparator);

                        // 判空需要使用trim()先去空格
                        if (!contactEtSearch.getText().toString().trim().equals("")) {
                            activity.filterData(contactEtSearch.getText().toString().toLowerCase().trim());
                        } else {
                            activity.classListAdapter
                                    .setDatas(activity.friendGroups);
                            activity.notifyExpandableList(
                                    activity.friendGroups);
                        }
                        // 通知UI线程更新ListView的数据，必须在onPostExecute里面才能操作UI
                        //加载完成后必须调用该方法，收起“下拉刷新”
                        listview.onRefreshComplete();
                    }

                }.execute(null, null, null);
            }
        });
    }

    /**
     * 获取此时用户好友的手机号码
     */
    public static void getContactsPhone(FriendGroups friendGroups) {
        List<BasicNameValuePair> params = new ArrayList<>();
        // One "userIds" pair is added per friend, so the query repeats that key once per id and
        // sends them all in one request.
        params.add(new BasicNameValuePair("token", MTApplication.getModel().getEduToken()));

        for (FriendGroup friendGroup : friendGroups.getFriendGroups()) {
            for (FriendBase friendBase : friendGroup.getFriends()) {
                params.add(new BasicNameValuePair("userIds", friendBase.getFriendUserId()));
            }
        }

        // Failures and non-"0" codes are ignored, so mobiles stay as they were. The callback runs
        // on OkHttp's worker thread.
        OkHttpClientRequest.requestGet(APPConfiguration.getAppUrlFriendsURL(), params, new Callback()  {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {

                if (response.isSuccessful()) {
                    String result = response.body().string();
                    com.alibaba.fastjson.JSONObject object;
                    try {
                        object = com.alibaba.fastjson.JSONObject.parseObject(result);
                    } catch (RuntimeException e) {
                        return;
                    }

                    if (object.getString("code").equals("0")) {
                        List<ContactPhone> contactPhones = com.alibaba.fastjson.JSONObject
                                .parseArray(object.getString("value"), ContactPhone.class);

                        for (ContactPhone contactPhone : contactPhones) {
                            // Matches are searched in the model's current groups, not the groups
                            // passed in, so results apply to whatever the model holds when the
                            // response arrives.
                            for (FriendGroup friendGroup : MTApplication.getModel().getFriendGroups().getFriendGroups()) {
                                for (FriendBase friendBase : friendGroup.getFriends()) {
                                    IMModel model = MTApplication.getModel();
                                    // A null model ends the whole callback, dropping any phone
                                    // numbers not yet applied.
                                    if (model == null) {
                                        return;
                                    }

                                    if (contactPhone.getUserId().equals(friendBase.getFriendUserId())) {
                                        // A new UserExt holding only the mobile replaces the
                                        // user's ext and is also sent to the SDK as JSON.
                                        UserExt userExt = new UserExt();
                                        userExt.setMobile(contactPhone.getMobile());
                                        model.getUser(friendBase.getFriendUserId()).setExt(userExt);

                                        try {
                                            MtSdkServiceManager.getSdkService().asyncUpdateLocalUserExt(JSONObject.toJSONString(userExt));
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }

                                        // Stops scanning the current group once its matching
                                        // friend is found; other groups are still scanned.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    response.body().close();
                }
            }
        });
    }

}
