/*
 * Lists IM conversations through a ConversationListAdapter got from getInstance, and opens a chat
 * screen or a friend-request screen for the tapped row. onCreateView and onStart each fetch the
 * adapter and bind it to the list. Event bus notices about conversation, friend info or friend
 * group changes make the list redraw. A row position indexes straight into the application model's
 * conversation list.
 */
package com.prirator.android.mt.parent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.AddFriendProvingMessageActivity;
import com.prirator.android.mt.parent.activity.ChatActivity;
import com.prirator.android.mt.parent.adapter.ConversationListAdapter;
import com.prirator.android.mt.parent.biz.ChatService;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class IMFragment extends AbstractBaseListFragment implements AdapterView.OnItemClickListener{
    /**
     * The adapter of this instance; onCreateView and onStart set it.
     */
    private ConversationListAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = ConversationListAdapter.getInstance(container.getContext());
        setListAdapter(adapter);
        return inflater.inflate(R.layout.fragment_im_conversation_list,container,false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetched again with the activity as context and rebound each time the fragment starts.
        adapter = ConversationListAdapter.getInstance(getActivity());
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
        // Image loading pauses while the list scrolls or flings, which keeps scrolling smooth.
        getListView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no model the tap is ignored; the position is assumed to match the model's
        // conversation order.
        IMModel model  =  MTApplication.getModel();
        if (model != null) {
            IMConversation current = model.getConversations().get(position);
            // The current conversation is set and local messages are loaded before either screen
            // starts.
            model.setCurrentConversation(current);

            //载入对话列表
            ChatService.getInstance().loadLocalMessageList();
            // Non-system conversations open ChatActivity, and system ones open
            // AddFriendProvingMessageActivity.
            if(!current.getData().isSystem()){
                startActivity(new Intent(getActivity(), ChatActivity.class));
            }else{
                if(current.getData().isSystem()){
                    startActivity(new Intent(getActivity(), AddFriendProvingMessageActivity.class));
                }
            }
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        // All three change events redraw the whole list; other events are ignored.
        switch(event) {
            case CONVERSATION_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case FRIEND_INFO_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case FRIEND_GROUPS_CHANGED:
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public String getName() {
        return "聊天";
    }
}
