/*
 * Shows group members, each with an icon, a name and a checkbox, tracks which members are checked
 * and reports each check change to a Callback. getView recycles rows through a ViewHolder tag and
 * stores the current holder in a shared field. initData then fills that holder and initListener
 * binds its clicks, so both rely on getView having set holder first. Icon clicks open the contact
 * detail screen and name clicks show a toast.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.ContactDetailActivity;
import com.prirator.android.mt.parent.model.GroupMember;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * 添加选择群成员，继承BaseAdapter adapter使用(公用布局文件，功能部分扩展)
 *
 */
public class AddGroupMemberAdapter extends BaseAdapter {

	// Adapter适配器使用到的对象，这样如果可以给Activity传递多个数据，包括接口
	private Context context;
	private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
	private LayoutInflater inflater;
	private Callback mCallback;
	/**
	 * Holds only the row currently being bound and is valid only during one getView call.
	 */
	private ViewHolder holder= null;
	private int mSelector = 0;
	/**
	 * Compares members by identity, so two equal GroupMember objects are checked separately, and a
	 * new object for the same member starts unchecked.
	 */
	private Set<GroupMember> mChecked = Collections.newSetFromMap(new IdentityHashMap<GroupMember, Boolean>());
	
	/**
	 * 构造
	 * @param context
	 * @param list
	 * @param mCallback
	 */
	public AddGroupMemberAdapter(Context context,ArrayList<GroupMember> list,Callback mCallback) {
		this.context = context;
		this.list = list;
		this.mCallback = mCallback;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_addgroupmember, parent, false);
			//组件定义
			holder.iv_addgroupmember_icon = (CircleImageView) convertView.findViewById(R.id.iv_addgroupmember_icon);
			holder.tv_addgroupmember_name = (TextView) convertView.findViewById(R.id.tv_addgroupmember_name);
			holder.cb_addgroupmember = (CheckBox) convertView.findViewById(R.id.cb_addgroupmember);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//初始化Adapter相关的数据
		initData(position);
		//设置组件的Listener
		initListener(position);
		return convertView;
	}


	/**
	 * 初始化相关的数据
	 */
	private void initData(final int position) {
		GroupMember groupmember = list.get(position);
		holder.iv_addgroupmember_icon.setImageResource(groupmember.getMemberIcon());
		holder.tv_addgroupmember_name.setText(groupmember.getMemberName());
		// The old listener is removed before the checked state is restored; otherwise setChecked
		// on a recycled row would fire the previous row's listener and add or remove the wrong
		// member.
		holder.cb_addgroupmember.setOnCheckedChangeListener(null);
		holder.cb_addgroupmember.setChecked(mChecked.contains(groupmember));
	}

	/**
	 * 设置监听事件
	 */
	private void initListener(final int position) {
		// Captured at each binding, so the checkbox listener updates the member shown now, not the
		// one from the row's earlier use.
		final GroupMember member = list.get(position);
		holder.iv_addgroupmember_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//@描述这里实现Activity要处理的逻辑,一般为一个Activity跳转,首先我们用一个Toast代替所要完成的工作
				Toast.makeText(context, "进入联系人资料界面", Toast.LENGTH_SHORT).show();
				// Starts the detail screen with no extras that identify the member.
				Intent it = new Intent();
				it.setClass(context, ContactDetailActivity.class);
				context.startActivity(it);
			}
		});
		holder.tv_addgroupmember_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "打开聊天窗口", Toast.LENGTH_SHORT).show();
			}
		});
		holder.cb_addgroupmember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mChecked.add(member);
				} else {
					mChecked.remove(member);
				}
				// The callback runs after the checked set is updated, so it sees the new state.
				mCallback.click(buttonView,position,isChecked);

			}
		});

	
	}

	/**
	 * Implemented by the adapter's owner to react to checkbox changes, with the row position.
	 */
	public interface Callback{ 
		public void click(View v,int position,boolean isChecked); 
	} 
	
	/*
	 * 内部类型ViewHolder
	 */
	class ViewHolder {
		CircleImageView iv_addgroupmember_icon;
		TextView tv_addgroupmember_name;
		CheckBox cb_addgroupmember;
	}
}
