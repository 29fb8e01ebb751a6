/*
 * Lists the user's groups, each row showing a group's icon and name from a GroupIntro list.
 * getView binds a new or recycled row and stores its holder in the shared holder field. initData
 * and initListener then both work on that field, so they must run right after getView sets it.
 * Tapping the icon shows a toast and opens GroupInfoActivity, while tapping the row area only
 * shows a toast.
 */
package com.prirator.android.mt.parent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.GroupInfoActivity;
import com.prirator.android.mt.parent.model.GroupIntro;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserGroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<GroupIntro> list = new ArrayList<GroupIntro>();
    /**
     * Holder of the row currently being bound; every getView call overwrites it, so it is only
     * meaningful during that call.
     */
    private ViewHolder holder = null;
    private Context context;
    
    public UserGroupAdapter(Context context, ArrayList<GroupIntro> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }
    

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the GroupIntro at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();  
            // Inflating against the parent without attaching gives the row layout params suited to
            // the list.
            convertView = inflater.inflate(R.layout.item_usergroup, parent, false);
            holder.iv_group_icon = (CircleImageView)convertView.findViewById(R.id.iv_group_icon);
            holder.layout_group = (RelativeLayout) convertView.findViewById(R.id.layout_group);
            holder.tv_group_name = (TextView)convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Order matters: both helpers read the holder field assigned just above, and the data must
        // be bound for this position before its listeners are set.
        initData(position);
        initListener();
        
        return convertView;
     } 
    
    class ViewHolder {
        CircleImageView iv_group_icon;
        RelativeLayout layout_group;
        TextView tv_group_name;
    }
    
    private void initData(int position) {
        // getGroupIcon supplies a drawable resource id, not a URL or a bitmap.
        holder.iv_group_icon.setImageResource(list.get(position).getGroupIcon());
        holder.tv_group_name.setText(list.get(position).getGroupName());
    }
    
    private void initListener() {
        // Listeners are replaced on every bind, so a recycled row drops those of its previous
        // position. Neither listener uses the position, so every icon leads to the same screen.
        holder.iv_group_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "进入群资料界面", Toast.LENGTH_SHORT).show();
                // An explicit intent with no extras, so GroupInfoActivity receives nothing from
                // the tapped row.
                Intent it = new Intent();
                it.setClass(context, GroupInfoActivity.class);
                context.startActivity(it);
            }
        });
        
        holder.layout_group.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "打开聊天窗口", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
