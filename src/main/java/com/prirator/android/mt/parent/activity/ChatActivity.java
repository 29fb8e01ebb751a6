/*
 * Drives a chat screen: createInit binds the message list to a ChatItemAdapter, wires the input,
 * button and panel views, then builds the helper services that handle switching panels, emotions,
 * audio and list actions. onStart shows the current conversation's title, marks it active through
 * the SDK service and resets its unread count; onStop clears the in-memory messages and marks it
 * inactive. Clicks, text edits and camera or photo results are routed to those services. Events
 * delivered on the main thread refresh the list, end a pull-to-refresh and swap the recording
 * level images.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.bridge.tcp.MtSdkServiceManager;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseListActivity;
import com.prirator.android.mt.parent.adapter.ChatEmotionAdapter;
import com.prirator.android.mt.parent.adapter.ChatEmotionIndicatorsAdapter;
import com.prirator.android.mt.parent.adapter.ChatItemAdapter;
import com.prirator.android.mt.parent.biz.ChatActionService;
import com.prirator.android.mt.parent.biz.ChatAudioService;
import com.prirator.android.mt.parent.biz.ChatEmotionService;
import com.prirator.android.mt.parent.biz.ChatOpSwitchService;
import com.prirator.android.mt.parent.biz.ChatPicService;
import com.prirator.android.mt.parent.biz.ChatService;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.bean.IM.interfaces.IMConversation;
import com.prirator.android.mt.parent.view.toast.FreedomToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.taptwo.android.widget.ViewFlow;

public class ChatActivity extends AbstractBaseListActivity implements TextWatcher, View.OnClickListener {

    /**
     * Shared ChatService instance; the send button hands the typed text to it.
     */
    private static final ChatService CHAT_SERVICE = ChatService.getInstance();

    /**
     * These adapters belong to this instance; each createInit sets all three.
     */
    private ChatItemAdapter adapter;
    private ChatEmotionAdapter emotionAdapter;
    private ChatEmotionIndicatorsAdapter emotionIndicatorsAdapter;

    private GridView emotionViewForIndicator;
    private ViewFlow emotionViewForHorizontalSliding;
    private ViewGroup viewGroupEmotion;
    private ViewGroup viewGroupMultiMedia;



    private TextView chatName;
    private EditText inputText;
    private TextView inputAudio;

    private TextView opSetting;
    private TextView opSend;
    private View opBack;
    private View opCamera;
    private View opPhoto;

    private ImageView opAudio;
    private ImageView opMultiMedia;
    private ImageView opEmotion;

    private PtrFrameLayout opRefresh;

    private ChatOpSwitchService opSwitchService;
    private ChatEmotionService emotionService;
    private ChatAudioService audioService;
    private ChatActionService actionService;
    private ChatPicService chatPicService = ChatPicService.INSTANCE;

    /**
     * True while the send button replaces the audio button; afterTextChanged sets it and
     * resetInput clears it, so the swap runs once per message rather than on every keystroke.
     */
    private boolean sendEnable;

    private View audioPromptView;
    private ImageView audioPromptLeft;
    private ImageView audioPromptRight;

    /**
     * The init calls must keep their order: ChatEmotionService needs inputText from
     * initAboutInput, ChatOpSwitchService needs opMultiMedia and opEmotion from initAboutOp, and
     * initService uses opRefresh, also from initAboutOp.
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chat);
        adapter = ChatItemAdapter.getInstance(this);
        setListAdapter(adapter);

        chatName = (TextView) findViewById(R.id.chat_name);

        initAboutInput();
        initAboutOp();
        initAboutViewGroup();
        initService();

        // actionService only exists after initService, so this listener has to be set last.
        getListView().setOnItemClickListener(actionService);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit, even one leaving the field empty, shows the send button; only resetInput hides it
     * again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!sendEnable) {
            opAudio.setVisibility(View.GONE);
            opSend.setVisibility(View.VISIBLE);
            sendEnable = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IMConversation conversation = MTApplication.getModel().getCurrentConversation();
        chatName.setText(conversation.getTitleName());
        try {
            // If this remote call throws, resetUnread is skipped too, because both sit in the same
            // try block.
            MtSdkServiceManager.getSdkService().asyncActiveConversation(conversation.getType().name(), conversation.getContactId());
            conversation.resetUnread();
        } catch (RemoteException e) {
            // nothing to do
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The in-memory message list is cleared before the remote call, so it is cleared even when
        // that call throws.
        ChatService.getInstance().clearMemoryMessageList();
        try {
            IMConversation conversation = MTApplication.getModel().getCurrentConversation();
            MtSdkServiceManager.getSdkService().asyncInActiveConversation(conversation.getType().name(),
                    conversation.getContactId());
        } catch (RemoteException e) {
            // nothing to do
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int resourceId = v.getId();
        switch (resourceId) {
            case R.id.chat_op_back:
                opSwitchService.hiddenSoftKeyboard();
                finish();
                break;
            case R.id.chat_op_setting:
                Intent chatSetting = new Intent(this, ContactSettingActivity.class);
                startActivity(chatSetting);
                break;
            case R.id.chat_op_multi_media:
                opSwitchService.opMultiMedia();
                break;
            // Tapping the text field opens the keyboard only while the switch service reports text
            // mode.
            case R.id.chat_input_text:
                if (opSwitchService.isTextOp()) {
                    opSwitchService.openSoftKeyboard();
                }
                break;
            case R.id.chat_op_emotion:
                opSwitchService.opEmotion();
                break;
            case R.id.chat_op_audio:
                audioService.opAudio();
                break;
            // Sends the field's current text, then resetInput empties it and restores the audio
            // button.
            case R.id.chat_op_send:
                String message = getInputValue();
                CHAT_SERVICE.sendTextMessage(message);
                resetInput();
                break;
            // Request codes 0 and 1 here must match the cases in onActivityResult.
            case R.id.chat_op_camera:
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 0);
                break;
            case R.id.chat_op_pic:
                intent = new Intent();
                intent.setClass(this, PhotoFolderActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * After any result, including unknown request codes, this makes the same opMultiMedia call
     * that the multimedia button makes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                chatPicService.onCameraBack(resultCode, data);
                break;
            case 1:
                chatPicService.onPicFolderBack(resultCode, data);
                break;
            default:
                break;
        }
        opSwitchService.opMultiMedia();
    }

    private void initAboutViewGroup() {
        viewGroupMultiMedia = (ViewGroup) findViewById(R.id.chat_view_group_multi_media);
        viewGroupEmotion = (ViewGroup) findViewById(R.id.chat_view_group_emotion);

        initAboutViewEmotion();
    }

    private void initAboutViewEmotion() {

        emotionViewForHorizontalSliding = (ViewFlow) findViewById(R.id.emotion_viewflow);
        emotionViewForIndicator = (GridView) findViewById(R.id.emotion_indicators);

        emotionAdapter = ChatEmotionAdapter.getInstance(this);
        emotionViewForHorizontalSliding.setAdapter(emotionAdapter);

        // Both the indicator adapter and the grid's column count come from the emotion page count,
        // so with 3 pages the indicators form one row of 3 cells.
        emotionIndicatorsAdapter = ChatEmotionIndicatorsAdapter.getInstance(this,
                emotionAdapter.getPageCount());
        emotionViewForIndicator.setNumColumns(emotionAdapter.getPageCount());
        emotionViewForIndicator.setAdapter(emotionIndicatorsAdapter);

        emotionService = new ChatEmotionService(emotionIndicatorsAdapter, emotionAdapter, inputText);
        emotionService.initEmotionGrid();
        // emotionService receives the pager's view switches, which lets it keep the indicators in
        // step with the visible page.
        emotionViewForHorizontalSliding.setOnViewSwitchListener(emotionService);
    }

    private void initAboutOp() {
        opSend = (TextView) findViewById(R.id.chat_op_send);
        opMultiMedia = (ImageView) findViewById(R.id.chat_op_multi_media);
        opEmotion = (ImageView) findViewById(R.id.chat_op_emotion);
        opAudio = (ImageView) findViewById(R.id.chat_op_audio);
        opSetting = (TextView) findViewById(R.id.chat_op_setting);
        opCamera = findViewById(R.id.chat_op_camera);
        opPhoto = findViewById(R.id.chat_op_pic);
        opBack = findViewById(R.id.chat_op_back);
        opRefresh = (PtrFrameLayout) findViewById(R.id.chat_op_refresh);

        opSend.setOnClickListener(this);
        opMultiMedia.setOnClickListener(this);
        opEmotion.setOnClickListener(this);
        opAudio.setOnClickListener(this);
        opSetting.setOnClickListener(this);
        opCamera.setOnClickListener(this);
        opPhoto.setOnClickListener(this);
        opBack.setOnClickListener(this);

        // Only the pull-to-refresh header is set here; its handler is attached in initService once
        // actionService exists.
        opRefresh.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_chat_refresh, null));
    }

    private void initAboutInput() {
        inputText = (EditText) findViewById(R.id.chat_input_text);
        inputAudio = (TextView) findViewById(R.id.chat_input_audio);

        inputText.setOnClickListener(this);
        inputText.addTextChangedListener(this);
    }

    /**
     * ChatOpSwitchService is built first because ChatActionService takes it as an argument.
     */
    private void initService() {
        opSwitchService =
                new ChatOpSwitchService(inputText, viewGroupEmotion, viewGroupMultiMedia,
                        opMultiMedia, opEmotion, (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        actionService = new ChatActionService(adapter, this, opSwitchService, getListView());

        audioPromptView =
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chat_audio_prompt,
                        null);
        // The left and right images are kept in fields so the AUDIO_DB events can change them
        // while the prompt is shown.
        audioPromptLeft = (ImageView) audioPromptView.findViewById(R.id.chat_audio_left);
        audioPromptRight = (ImageView) audioPromptView.findViewById(R.id.chat_audio_right);

        FreedomToast toast =
                FreedomToast.makeView(getApplicationContext(), audioPromptView, 60, Gravity.CENTER);
        audioService =
                new ChatAudioService(inputText, opEmotion, inputAudio, opAudio, audioPromptView,
                        toast);
        // Touch and long-click on the audio input both go to audioService.
        inputAudio.setOnTouchListener(audioService);
        inputAudio.setOnLongClickListener(audioService);

        // actionService handles the pull-to-refresh; onEventMainThread ends the refresh when the
        // message list changes.
        opRefresh.setPtrHandler(actionService);
    }

    private void clearInput() {
        inputText.setText("");
    }

    private void resetInput() {
        // clearInput must run while sendEnable is still true, so the afterTextChanged it triggers
        // does not switch the send button back on.
        clearInput();
        opAudio.setVisibility(View.VISIBLE);
        opSend.setVisibility(View.GONE);
        sendEnable = false;
    }

    private String getInputValue() {
        return inputText.getText().toString();
    }

    /**
     * Handles events on the main thread and only touches views.
     */
    @Override
    public void onEventMainThread(Event event) {
        switch (event) {
            case CONVERSATION_MESSAGE_LIST_CHANGED:
                // Set only when this list change ends a pull-to-refresh, so resetSelection runs
                // after the adapter has the new data, and never on ordinary updates.
                boolean reset = false;
                if (opRefresh.isRefreshing()) {
                    opRefresh.refreshComplete();
                    reset = true;
                }
                adapter.notifyDataSetChanged();
                if (reset) {
                    actionService.resetSelection();
                }
                break;
            case FRIEND_INFO_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            case FRIEND_GROUPS_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            // Level 0 clears both images by passing resource 0; levels 1 to 3 pick the first,
            // second and third image pair.
            case AUDIO_DB_0:
                audioPromptLeft.setImageResource(0);
                audioPromptRight.setImageResource(0);
                break;
            case AUDIO_DB_1:
                audioPromptLeft.setImageResource(R.drawable.common_icon_vioce_play_toast_left_first);
                audioPromptRight.setImageResource(R.drawable.common_icon_vioce_play_toast_right_first);
                break;
            case AUDIO_DB_2:
                audioPromptLeft.setImageResource(R.drawable.common_icon_vioce_play_toast_left_second);
                audioPromptRight.setImageResource(R.drawable.common_icon_vioce_play_toast_right_second);
                break;
            case AUDIO_DB_3:
                audioPromptLeft.setImageResource(R.drawable.common_icon_vioce_play_toast_left_third);
                audioPromptRight.setImageResource(R.drawable.common_icon_vioce_play_toast_right_third);
                break;
            default:
                break;
        }
    }

    /**
     * Returns a fixed literal as the screen name.
     */
    @Override
    public String getName() {
        return "聊天";
    }

}
