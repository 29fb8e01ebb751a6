/*
 * Shows a ListView of groups filled on creation with two fixed sample entries through
 * UserGroupAdapter.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.UserGroupAdapter;
import com.prirator.android.mt.parent.model.GroupIntro;

import java.util.ArrayList;

/**
 *
 * 我的群组列表
 *
 */
public class UserGroupActivity extends AbstractBaseActivity {

	private ListView lv_group;
	/**
	 * Reused across calls; initData clears it first so entries are never duplicated.
	 */
	private ArrayList<GroupIntro> list = new ArrayList<GroupIntro>();
	private void initData() {
		list.clear();//清空旧数据
		GroupIntro groupInfo = new GroupIntro();
		groupInfo.setGroupIcon(R.mipmap.ic_launcher);
		groupInfo.setGroupName("第一个测试群");
		list.add(groupInfo);
		GroupIntro groupInfo2 = new GroupIntro();
		groupInfo2.setGroupIcon(R.drawable.ic_launcher);
		groupInfo2.setGroupName("第二个测试群");
		list.add(groupInfo2);
		UserGroupAdapter adapter = new UserGroupAdapter(this, list);
		// A new adapter is built on each call.
		lv_group.setAdapter(adapter);


	}

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usergroup);

		  lv_group=(ListView)findViewById(R.id.lv_group);
		  // Must follow the findViewById above, since initData sets the adapter on lv_group.
		  initData();

	}
	

	@Override
	public String getName() {
		return "其他";
	}


}
