/*
 * Collects a homework reply made of text, photos from a picker or the camera, and one voice
 * recording, and submits it. Each attachment is appended to replyFiles and handed to uploadBiz as
 * soon as it is added. Picker and camera results arrive in onActivityResult, while recordings and
 * deletions arrive as events in onEventMainThread; deletions carry the affected file through the
 * FocusTeachData singleton. Submitting goes through uploadBiz.commitClick when attachments exist,
 * after which commitPreparedInterface sends the request and handles success or failure. The static
 * photo and voice counters on WorkReplyBiz are reset in createInit. Layout listeners work out
 * whether the keyboard is open and whether attachments are showing, and that state drives the hint
 * text and the voice panel.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.WorkReplyPhotosAdapter;
import com.prirator.android.mt.parent.adapter.WorkReplyVoiceAdapter;
import com.prirator.android.mt.parent.biz.VoiceBiz;
import com.prirator.android.mt.parent.biz.WorkReplyBiz;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.FocusTeachData;
import com.prirator.android.mt.parent.model.ReplyFile;
import com.prirator.android.mt.parent.model.ResourceFile;
import com.prirator.android.mt.parent.upload.UploadBiz;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.EmojiFilter;
import com.prirator.android.mt.parent.util.ImageCompressUtil;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.NetWork;
import com.prirator.android.mt.parent.util.PhotoHelper;
import com.prirator.android.mt.parent.util.TurnMessageUtil;
import com.prirator.android.mt.parent.view.VoicePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 作业回复界面，可提交文字、图片（最多6张）和一段语音。
 */
public class WorkReplyActivity extends AbstractBaseActivity implements
        View.OnClickListener, View.OnLongClickListener {
    private LinearLayout                                  layout_root;
    private LinearLayout ll_back;
    private TextView                                      tv_title, tv_right, tv_toast;
    private LinearLayout                                  layout_text;
    private LinearLayout                                  layout_photo, layout_camera, layout_voice;
    private RelativeLayout                                layout_startvoice;
    private EditText                                      et_edit;
    private ImageButton                                   ib_photo, ib_camera, ib_voice;
    private Button                                        btn_startvoice;
    private LinearLayout layout_workreply_tools;
    private LinearLayout layout_tools_bootom;
    private LinearLayout layout_content;
    private com.prirator.android.mt.parent.adapter.WorkReplyPhotosAdapter photoAdapter;
    private com.prirator.android.mt.parent.adapter.WorkReplyVoiceAdapter voiceAdapter;
    private GridView                                      gv_photos;
    private ListView                                      lv_voices;
    /**
     * Holds every attachment, photos and the voice file alike, in the order they were added.
     * Upload, deletion, submit and finish all walk this same list, and the photo adapter is reset
     * from it.
     */
    private List<ReplyFile>                               replyFiles        = new ArrayList<ReplyFile>();
	private WorkReplyBiz mWorkReplyBiz;
	private UploadBiz uploadBiz;
    private VoicePopupWindow                              voiceWindow;
    /**
     * Stays "" when the launching intent has no extras. If the extras exist but lack "recId",
     * Bundle.getString yields null instead.
     */
    private String                                        recId = "";
    private int                                           replyType;
    /**
     * These flags are set only here and never reassigned in this class, so initView always asks
     * for the reply type with all three true.
     */
    private boolean                                       isHasPic          = true, isHasWord = true, isHasMedia = true;

    private long mVoiceTime = 0;

    /**
     * The sum of voiceCount and pictureCount, recomputed on every layout pass. Only whether it is
     * above zero matters: it decides whether the hints are blanked.
     */
    private int                                           replyCount        = 0;
    private int                                           voiceCount        = 0;
    private int pictureCount        = 0;

    /**
     * Backing lists for the voice adapter. Both are cleared before each add, so each holds at most
     * one entry.
     */
    private List<Long>timeList = new ArrayList<Long>();
    private List<ReplyFile> voiceFiles = new ArrayList<ReplyFile>();
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    if (photoAdapter == null) {
	                    // The picker reports the total selected count. With no adapter yet the
	                    // fallback is 0; otherwise it falls back to the number of items the photo
	                    // grid already shows.
	                    WorkReplyBiz.mPhotoCount = data.getIntExtra("pic_selector_current_count", 0);
                    } else {
	                    WorkReplyBiz.mPhotoCount = data.getIntExtra("pic_selector_current_count", photoAdapter.getCount());
                    }
                    
                    // The picker leaves its picks in the FocusTeachData singleton as a
                    // LinkedHashMap of ReplyFile values, so iteration keeps selection order. A
                    // non-map object here would throw ClassCastException.
                    LinkedHashMap<Object, Object> dataMap = (LinkedHashMap<Object, Object>) FocusTeachData.getInstance().get_Obj();
                    Set<Object> keySet = dataMap.keySet();
                    for (Object obj : keySet) {
                    	ReplyFile dataFile = (ReplyFile) dataMap.get(obj);
                    	
                    	replyFiles.add(dataFile);
                	}

                    // Runs only after the new picks are appended, so they are among the files
                    // handed to uploadBiz.
                    uploadAllFile();
                    
                    // Clearing the shared singleton afterwards keeps these entries from being read
                    // again by a later picker result or delete event.
                    FocusTeachData.getInstance().clearAllData();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
	                // Each camera result adds exactly one photo to the shared counter.
	                WorkReplyBiz.mPhotoCount++;
	                // The path was fixed by setCameraPhotoPath before the camera started, so this
	                // reads back the file the camera was told to write.
	                String cameraPhotoPath = mWorkReplyBiz.getCameraPhotoPath();
                    Log.i("WorkReplyActivity", String.valueOf(cameraPhotoPath));
                    PhotoHelper.insertNewPic(this, new File(cameraPhotoPath));
                    ImageCompressUtil.rotatePicture(cameraPhotoPath);
                    ReplyFile file = new ReplyFile();
	                // The current time in milliseconds serves as the task id; deletion later
	                // matches a file on both path and this id.
	                file.setTaskId(new Date().getTime());
	                file.setFileType(ReplyFile.TYPE_IMG);
	                file.setFilePath(cameraPhotoPath);

                    replyFiles.add(file);

                    uploadAllFile();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
        // This runs after every successful result, including request 3. At exactly 6 photos, the
        // limit passed to the picker, both buttons show their pressed image. For example, 5 picked
        // photos plus one camera shot gives 6 and switches both icons.
        if (resultCode == RESULT_OK) {
            if (WorkReplyBiz.mPhotoCount == 6) {
                ib_camera.setImageDrawable(getResources().getDrawable(R.drawable.common_bt_camera_inputbar_pressed));
                ib_photo.setImageDrawable(getResources().getDrawable(R.drawable.common_bt_photo_inputbar_pressed));
            } else {
                ib_camera.setImageDrawable(getResources().getDrawable(R.drawable.selector_button_tools_camera));
                ib_photo.setImageDrawable(getResources().getDrawable(R.drawable.selector_button_tools_photo));
            }
            initPhotoAdapter();
        }
    }

	/**
	 * Passes every entry of replyFiles, earlier ones included, to uploadBiz.upload. Callers invoke
	 * it only after appending their new files.
	 */
	private void uploadAllFile() {
		for (ReplyFile file : replyFiles) {
			uploadBiz.upload(file);
		}
	}

    /**
     * Written in onStop and consumed once in onRestart, then reset to null so a later restart
     * without a stop changes nothing.
     */
    private Bundle savedBundle = null;

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("MX___","onRestart");
        if(savedBundle!=null) {
            // If mWorkReplyBiz was null in onStop, the key is absent and getBoolean returns false,
            // so the keyboard is restored hidden.
            boolean keyBoard = savedBundle.getBoolean("keyBoard");
            if (keyBoard) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mWorkReplyBiz.setEditTextEnable(et_edit, true);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            // Reset to null so the keyboard state is restored only once per stop.
            savedBundle = null;
        }
    }

    @Override
    public void onBackPressed() {
       back();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether the keyboard was open when the screen left view, so onRestart can reopen
        // it.
        savedBundle = new Bundle();
        if(mWorkReplyBiz != null){
            if(mWorkReplyBiz.isOpenKeybord()){
                savedBundle.putBoolean("keyBoard",true);
            }else{
                savedBundle.putBoolean("keyBoard",false);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        TurnMessageUtil.hideTurnMessage();
        
        // Every file in replyFiles has its upload cancelled when the screen closes, whether it
        // closes after a successful submit or on back.
        for (ReplyFile file : replyFiles) {
        	uploadBiz.cancel(file);
		}
    }
    
    @Override
	public void createInit(Bundle savedInstanceState) {
        // The keyboard starts hidden. initView may switch it to visible for reply types 1 to 4.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mWorkReplyBiz = new WorkReplyBiz(this);
        uploadBiz = new UploadBiz(this);
		setContentView(R.layout.activity_workreply);
        // The counters are static fields on WorkReplyBiz and outlive an earlier instance of this
        // screen, so they are zeroed before any attachment can be added.
        WorkReplyBiz.mPhotoCount = 0;
        WorkReplyBiz.mVoiceCount = 0;

        layout_root = (LinearLayout) findViewById(R.id.layout_root);
        // Created after layout_root is looked up, since the popup is given that view.
        voiceWindow = new VoicePopupWindow(this, layout_root);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        layout_text = (LinearLayout) findViewById(R.id.layout_text);
        et_edit = (EditText) findViewById(R.id.et_edit);
        tv_toast = (TextView) findViewById(R.id.tv_toast);
        layout_tools_bootom = (LinearLayout) findViewById(R.id.layout_tools_bootom);
        layout_workreply_tools = (LinearLayout) findViewById(R.id.layout_workreply_tools);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        gv_photos = (GridView) findViewById(R.id.gv_reply_photos);
        lv_voices = (ListView) findViewById(R.id.lv_voices);

        layout_camera = (LinearLayout) findViewById(R.id.layout_camera);
        ib_camera = (ImageButton) findViewById(R.id.ib_camera);
        layout_photo = (LinearLayout) findViewById(R.id.layout_photo);
        ib_photo = (ImageButton) findViewById(R.id.ib_photo);
        layout_voice = (LinearLayout) findViewById(R.id.layout_voice);
        ib_voice = (ImageButton) findViewById(R.id.ib_voice);
        layout_startvoice = (RelativeLayout) findViewById(R.id.layout_startvoice);
        btn_startvoice = (Button) findViewById(R.id.btn_startvoice);

        initTitle();
        // 监听事件
        tv_right.setOnClickListener(this);
        ib_camera.setOnClickListener(this);
        ib_photo.setOnClickListener(this);
        ib_voice.setOnClickListener(this);
        layout_text.setOnClickListener(this);
        et_edit.setOnClickListener(this);
        btn_startvoice.setOnClickListener(this);
        btn_startvoice.setOnLongClickListener(this);
        // VoiceBiz handles the touch gestures on the record button. The long-click listener starts
        // recording, and the short click only shows a toast.
        btn_startvoice.setOnTouchListener(new VoiceBiz());
        et_edit.addTextChangedListener(new MyTextWatch());
        // Tag 2 tracks whether the photo grid takes up space and tag 1 does the same for the voice
        // list. initView may add a third listener, tag 3, that watches the keyboard.
        gv_photos.getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalLayoutListener(2));
        lv_voices.getViewTreeObserver().addOnGlobalLayoutListener(new MyGlobalLayoutListener(1));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
	        recId = extras.getString("recId");
        }
        // initView must run after the views and listeners are in place, because it changes
        // visibility and may register the keyboard listener.
        initView();
        initVoiceAdapter();
        initPhotoAdapter();

    }

    private void initTitle() {
        ll_back.setOnClickListener(this);
        tv_title.setText("作业回复");
        tv_right.setText("提交");
    }

    private void initView() {
	    // Called with all three flags true, so the type depends only on WorkReplyBiz.getReplyType.
	    replyType = mWorkReplyBiz.getReplyType(isHasWord, isHasPic, isHasMedia);
        // 设置提示信息
        tv_toast.setText(mWorkReplyBiz.getMessage(replyType));
        et_edit.setHint(mWorkReplyBiz.getMessage(replyType));
		// Type 0 keeps only the hints set above. Type 7 disables the text area, hides the tool row
		// and shows the record panel.
		if (replyType == 0 || replyType == 7) {
			switch (replyType) {
                case 7:
                    layout_text.setEnabled(false);
                    tv_toast.setText(mWorkReplyBiz.getMessage(7));
                    tv_toast.setVisibility(View.VISIBLE);
                    layout_workreply_tools.setVisibility(View.GONE);
                    layout_startvoice.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
			switch (replyType) {
                // Types 1 to 4 show the editor, open the keyboard and add the tag 3 listener, so
                // keyboard tracking exists only for these types. They differ in what they hide:
                // type 2 hides voice, type 3 hides camera and photo, and type 4 hides the whole
                // bottom tool row.
                case 1:
                    et_edit.setVisibility(View.VISIBLE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    mWorkReplyBiz.setEditTextEnable(et_edit, true);
                    showStartVoice();
                    gv_photos.getViewTreeObserver().addOnGlobalLayoutListener(
		                    new com.prirator.android.mt.parent.activity.WorkReplyActivity.MyGlobalLayoutListener(3));
                    break;
                case 2:
                    et_edit.setVisibility(View.VISIBLE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    mWorkReplyBiz.setEditTextEnable(et_edit, true);
                    layout_voice.setVisibility(View.GONE);
                    layout_startvoice.setVisibility(View.GONE);
                    gv_photos.getViewTreeObserver().addOnGlobalLayoutListener(
		                    new com.prirator.android.mt.parent.activity.WorkReplyActivity.MyGlobalLayoutListener(3));
                    break;
                case 3:
                    et_edit.setVisibility(View.VISIBLE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    mWorkReplyBiz.setEditTextEnable(et_edit, true);
                    layout_camera.setVisibility(View.GONE);
                    layout_photo.setVisibility(View.GONE);
                    showStartVoice();
                    gv_photos.getViewTreeObserver().addOnGlobalLayoutListener(
		                    new com.prirator.android.mt.parent.activity.WorkReplyActivity.MyGlobalLayoutListener(3));
                    break;
                case 4:
                    et_edit.setVisibility(View.VISIBLE);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    mWorkReplyBiz.setEditTextEnable(et_edit, true);
                    layout_tools_bootom.setVisibility(View.GONE);
                    gv_photos.getViewTreeObserver().addOnGlobalLayoutListener(
		                    new com.prirator.android.mt.parent.activity.WorkReplyActivity.MyGlobalLayoutListener(3));
                    break;
                // Types 5 and 6 disable the text area and show the toast text in place of the
                // editor, and type 6 also hides voice.
                case 5:
                    layout_text.setEnabled(false);
                    tv_toast.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    layout_text.setEnabled(false);
                    tv_toast.setVisibility(View.VISIBLE);
                    layout_voice.setVisibility(View.GONE);
                    layout_startvoice.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * The record panel and the keyboard alternate: the panel shows only while the keyboard is
     * closed.
     */
    private void showStartVoice() {
        if (mWorkReplyBiz.isOpenKeybord()) {
            layout_startvoice.setVisibility(View.GONE);
        } else {
            layout_startvoice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化照片适配器
     */
    private void initPhotoAdapter() {
        // The adapter is built once around the replyFiles list. Later calls reset it from the same
        // list so added or removed files appear.
        if (photoAdapter == null) {
            photoAdapter = new com.prirator.android.mt.parent.adapter.WorkReplyPhotosAdapter(this, replyFiles);
            gv_photos.setAdapter(photoAdapter);
        } else {
	        photoAdapter.resetData(replyFiles);
        }
    }

    /**
     * 初始化语音适配器
     */
    private void initVoiceAdapter() {
	    // The adapter is created once, and later calls pass it the refreshed timeList and
	    // voiceFiles.
	    if(voiceAdapter == null){
            voiceAdapter = new WorkReplyVoiceAdapter(this, timeList, voiceFiles);
		    lv_voices.setAdapter(voiceAdapter);
	    } else {
            voiceAdapter.resetData(timeList, voiceFiles);
	    }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_back:
                back();
                break;
            case R.id.tv_right:
	            // The network check comes first, so an offline tap leaves the button, editor and
	            // pending uploads untouched.
	            if (!NetWork.isNetworkAvailable(this)) {
		            DialogMessage.showToast(this, getResources().getString(R.string.common_net_error));
		            return;
	            }
	            
				if (mWorkReplyBiz.isAllowCommit(replyFiles, et_edit)) {
					// Playback stops before submitting. Disabling the button and the editor blocks
					// a second tap or edits while the request runs.
					voiceAdapter.stopPlayingVoice();
                    mWorkReplyBiz.setCommitEnable(tv_right, false);
                    mWorkReplyBiz.setEditTextEnable(et_edit, false);
                    TurnMessageUtil.showTurnMessage("提交中...", this);
                    Log.i("WorkReplyActivity", "提交中...");
                    // Armed for each attempt, so commitFail shows at most one failure toast per
                    // tap.
                    canToastFail = true;
                    
                    // With attachments, the upload layer finishes the files and calls back through
                    // commitPreparedInterface. With none, a text-only reply is sent directly with
                    // an empty resource list.
                    if (replyFiles.size() > 0) {
                        uploadBiz.commitClick(v, replyFiles);
                    } else {
                        if (et_edit.getText().length() > 0) {
	                        Log.i("WorkReplyActivity", "提交中..._requestWorkReply");
	                        mWorkReplyBiz.requestWorkReply(recId, new ArrayList<ResourceFile>(),
	                                et_edit.getText().toString());
                        } else {
                            DialogMessage.showToast(this, R.string.replyfile_null);
                        }
                    }
                } else {
                    DialogMessage.showToast(this, R.string.replyfile_null);
                }
                break;
            case R.id.layout_text:
                //还没开启软键盘
                if (!mWorkReplyBiz.isOpenKeybord()) {//设置输入框可以输入，点击语音不可点击
                    mWorkReplyBiz.setEditTextEnable(et_edit, true);
                    if (isHasMedia) {
                        layout_startvoice.setVisibility(View.GONE);
                    }
                } else {//点击已经打开的输入框，关闭软件盘
                    mWorkReplyBiz.setEditTextEnable(et_edit, false);
                }
                break;
            case R.id.ib_photo:
				// Any voice playback is stopped before leaving for the picker.
				if (voiceAdapter != null && !voiceAdapter.isEmpty()) {
					voiceAdapter.stopPlayingVoice();
				}
				layout_startvoice.setVisibility(View.GONE);
                if (mWorkReplyBiz.isAllowPhoto()) {
                    intent = new Intent();
                    // Request code 0 matches case 0 in onActivityResult. The picker receives the
                    // cap of 6 and the current count so it can limit further selection.
                    intent.putExtra("pic_selector_type", -1);
                    intent.putExtra("pic_selector_max_count", 6);
                    intent.putExtra("pic_selector_current_count", WorkReplyBiz.mPhotoCount);
                    intent.setClass(this,NewPhotosActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.ib_camera:
                Log.d("MX___","click camera");
	            if (voiceAdapter != null && !voiceAdapter.isEmpty()) {
		            voiceAdapter.stopPlayingVoice();
	            }
	            
                Log.i("camera","" + String.valueOf(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)));
                layout_startvoice.setVisibility(View.GONE);
                if (mWorkReplyBiz.isAllowCamera()) {
                    // A fresh output path is set before launching, so the camera result in
                    // onActivityResult reads this same path.
                    mWorkReplyBiz.setCameraPhotoPath();
                    try {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mWorkReplyBiz.getCameraPhotoPath())));
                        startActivityForResult(cameraIntent, 1);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        AlertUtil.alertOk(this, getString(R.string.take_camera_permission), new AlertUtil.AlertCallback() {
                            @Override
                            public void onOKClicked() {
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        });
                    }
                }
                break;
            case R.id.ib_voice:
                if (mWorkReplyBiz.isAllowVoice()) {
                    // Toggles the record panel. When the keyboard is open, it is closed first so
                    // the panel and the keyboard do not overlap.
                    if (layout_startvoice.getVisibility() == View.GONE) {
                        if (isHasWord && mWorkReplyBiz.isOpenKeybord()) { //已经打开了软件盘，语音和软件盘交替隐藏
                            mWorkReplyBiz.setEditTextEnable(et_edit, false);
                        }
                        layout_startvoice.setVisibility(View.VISIBLE);
                    } else {
                        layout_startvoice.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.et_edit:
                layout_startvoice.setVisibility(View.GONE);
                mWorkReplyBiz.setEditTextEnable(et_edit, true);
                break;
            case R.id.btn_startvoice:
                // Recording starts on a long press, so a plain tap only tells the user the press
                // was too short.
                DialogMessage.showToast(this, R.string.workreply_voice_short); //为了不响应短按事件
                break;
        }
    }

    /**
     * 文字输入监听
     */
    private class MyTextWatch implements TextWatcher {
        /**
         * Index of the first emoji found, used to put the cursor back after the text is rewritten.
         */
        private int start        = 0;
        private boolean isEmoji  = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit refreshes the hints, which stay blank once there is text or an attachment.
            showEditTextMessage();
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {// 有输入
	            for (int i = 0; i < s.length(); i++) {
		            if (EmojiFilter.isEmojiCharacter(s.charAt(i))) {
			            start = i;
			            isEmoji = true;
			            // setText triggers this watcher again with the rewritten text. That second
			            // pass finds no emoji, sees isEmoji set, and moves the cursor to the saved
			            // index. For example, an emoji typed at index 2 leaves the cursor at 2
			            // after the rewrite.
			            et_edit.setText(EmojiFilter.filterEmoji(s.toString()));
			            return;
		            }
	            }
	            if (isEmoji) {
		            Selection.setSelection(s, start);// 设置光标位置
		            isEmoji = false;
	            }
            } else {
	            isEmoji = false;
            }
        }
    }
    
    
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btn_startvoice:
			try {
				// If recording cannot start, the same toast as a cancelled recording is shown.
				VoiceBiz.startRecord();
			} catch (Exception e) {
				DialogMessage.showToast(this, R.string.task_voice_cancle);
			}
			break;
		}
		// Returning false does not consume the long click.
		return false;
	}
	
	@Override
	public String getName() {
		return getString(R.string.work_reply);
	}

    @Override
    public void onEventMainThread(Event event) {
		switch (event) {
		case WORKREPLY_VOICE_SDK_PREPAERD://录音开始
			Log.i("WorkReplyActivity", "录音开始");
			voiceWindow.show();
			break;
		case WORKREPLY_VOICE_TIME_SHORT:
			DialogMessage.showToast(this, R.string.workreply_voice_short);
			break;
		case WORKREPLY_VOICE_TAUCH_OK:// 录音成功
			Log.d("WorkReplyActivity", "WORKREPLY_VOICE_TAUCH_OK");
			synchronized (this) {
				// Only one voice reply is allowed. Once mVoiceCount reaches 1, further recordings
				// are ignored until the counter is reset.
				if (WorkReplyBiz.mVoiceCount < 1) {
					WorkReplyBiz.mVoiceCount++;
					// The voice lists are cleared before adding, so the adapter shows only the
					// newest recording.
					timeList.clear();
					voiceFiles.clear();
					
					mVoiceTime = VoiceBiz.getVoiceTime();
					timeList.add(mVoiceTime);
					ReplyFile voiceFile = WorkReplyBiz.setReplyVoice(VoiceBiz.getVoicePath());
					
					voiceFiles.add(voiceFile);
					initVoiceAdapter();
					
					// The voice file also joins replyFiles, so it is submitted, uploaded at once
					// and cancelled on finish like the photos.
					replyFiles.add(voiceFile);
					uploadBiz.upload(voiceFile);
				}
			}
			
			break;
		case WORKREPLY_VOICE_TAUCH_CANCLE:
			DialogMessage.showToast(this, R.string.task_voice_cancle);
			break;
		case WORKREPLY_VOICE_STOP:
			voiceWindow.dismiss();
			break;
		case WORKREPLY_VOICE_CANCLE_OK:
			voiceWindow.showMessage("松开手指，取消录制");
			break;
		case WORKREPLY_VOICE_CANCLE_FAIL:
			voiceWindow.showMessage("手指上滑，取消录制");
			break;
		case AUDIO_DB_0:
			// AUDIO_DB_0 to AUDIO_DB_3 switch the popup's side images according to the event
			// received. Zero passes 0 as the resource, and the others pick the first, second or
			// third image pair.
			voiceWindow.setLeftImageResource(0);
			voiceWindow.setRightImageResource(0);
			break;
		case AUDIO_DB_1:
			voiceWindow.setLeftImageResource(R.drawable.common_icon_vioce_play_toast_left_first);
			voiceWindow.setRightImageResource(R.drawable.common_icon_vioce_play_toast_right_first);
			break;
		case AUDIO_DB_2:
			voiceWindow.setLeftImageResource(R.drawable.common_icon_vioce_play_toast_left_second);
			voiceWindow.setRightImageResource(R.drawable.common_icon_vioce_play_toast_right_second);
			break;
		case AUDIO_DB_3:
			voiceWindow.setLeftImageResource(R.drawable.common_icon_vioce_play_toast_left_third);
			voiceWindow.setRightImageResource(R.drawable.common_icon_vioce_play_toast_right_third);
			break;
		case WORKREPLY_VOICE_NOPERMISSION:
                AlertUtil.alertOk(this, "焦点家校需要使用录音功能，请您先完成本机授权。", new AlertUtil.AlertCallback() {
                    @Override
                    public void onOKClicked() {
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
			break;
		case WORKREPLY_FILE_DELETE:
			try {
				// The deleted file is passed through the FocusTeachData singleton. A file matches
				// only when both its path and its task id agree.
				ReplyFile deleleFile = (ReplyFile) FocusTeachData.getInstance().get_Obj();
				for (Object element : replyFiles) {
					ReplyFile file = (ReplyFile) element;
					if (file.getFilePath().equals(deleleFile.getFilePath()) && file.getTaskId() == deleleFile.getTaskId()) {
						synchronized (replyFiles) {
							// The file is removed and its upload cancelled. Photos also lower the
							// shared count and refresh the grid and the button images.
							replyFiles.remove(file);
							uploadBiz.cancel(file);
							
							if (file.getFileType() == ReplyFile.TYPE_IMG) {
								WorkReplyBiz.mPhotoCount--;
								initPhotoAdapter();
								if (WorkReplyBiz.mPhotoCount == 6) {
									ib_camera.setImageDrawable(getResources().getDrawable(R.drawable.common_bt_camera_inputbar_pressed));
									ib_photo.setImageDrawable(getResources().getDrawable(R.drawable.common_bt_photo_inputbar_pressed));
								} else {
									ib_camera.setImageDrawable(getResources().getDrawable(R.drawable.selector_button_tools_camera));
									ib_photo.setImageDrawable(getResources().getDrawable(R.drawable.selector_button_tools_photo));
								}
							}
						}
						
						// Leaving the for-each right after the remove avoids a
						// ConcurrentModificationException from continuing to iterate the modified
						// list.
						break;
					}
				}
			} catch (ClassCastException e) {
				// Anything other than a ReplyFile in the singleton is logged and ignored.
				LogUtils.LOGE("FocusTeachData occur a ClassCastException on WorkReplyActivity(WORKREPLY_FILE_DELETE)");
			} finally {
				// The singleton is cleared in every case, so a stale object cannot be taken for a
				// later deletion.
				FocusTeachData.getInstance().clearAllData();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (voiceAdapter != null) {
			// Key presses are offered to the voice adapter first, then the default handling still
			// runs.
			voiceAdapter.addVolumeListener(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Asks for confirmation only when isAllowCommit reports something to lose. Confirming
		// clears the text and finishes with RESULT_CANCELED.
		if (mWorkReplyBiz != null && mWorkReplyBiz.isAllowCommit(replyFiles, et_edit)) {
            AlertUtil.alertOKAndCancel(this, "退出本次作业回复？", "退出", "取消", true, new AlertUtil.AlertCallback() {
                @Override
                public void onOKClicked() {
                    et_edit.setText("");
                    setResultTo(RESULT_CANCELED);
                }

                @Override
                public void onCancelClicked() {
                }
            }, null);
        } else {
            setResultTo(RESULT_CANCELED);
        }
	}
	
	/**
	 * Every exit path goes through here, so finish also cancels the pending uploads.
	 */
	private void setResultTo(int code) {
		setResult(code);
		finish();
	}
	
	private class MyGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		int tag;
		public MyGlobalLayoutListener(int tag) {
			this.tag = tag;
		}

		@Override
		public void onGlobalLayout() {
			switch (tag) {
			case 1://语音
				int voiceHeight = lv_voices.getHeight();
				if (voiceHeight > 0) {
					ib_voice.setImageResource(R.drawable.common_bt_vioce_inputbar_pressed);
					voiceCount ++;
				} else {
					ib_voice.setImageDrawable(getResources().getDrawable(R.drawable.selector_button_tools_vioce));
					voiceCount = 0;
				}
				
				checkCanRecordVoice();
				break;
			case 2://图片
				int photoHeight = gv_photos.getHeight();
				if (photoHeight > 0) {
					pictureCount ++;
				} else {
					pictureCount = 0;
				}
				break;
			case 3:
				// 根视图比布局高出100以上时视为软键盘已打开
				int heightDiff = layout_root.getRootView().getHeight() - layout_root.getHeight();
				if (heightDiff > 100) {
					mWorkReplyBiz.setOpenKeybord(true);
				} else {
					mWorkReplyBiz.setOpenKeybord(false);
				}
				break;
			}
			
			// Recomputed after every tag, so the hints follow any listener.
			replyCount = voiceCount + pictureCount;
			showEditTextMessage();
		}
	}
	
	private void showEditTextMessage() {
		// Hints are blanked while attachments show. They are restored only when the text is also
		// empty, because a typed text already hides the hint.
		if (replyCount > 0) {
			tv_toast.setText("");
			et_edit.setHint("");
		} else {
			if (et_edit.getText().length() <= 0) {
				tv_toast.setText(mWorkReplyBiz.getMessage(replyType));
				et_edit.setHint(mWorkReplyBiz.getMessage(replyType));
			}
		}
	}
	
	private void checkCanRecordVoice() {
		// A visible recording hides the record panel. With none, the panel is shown only when the
		// tool row is gone, as in reply type 7.
		if (voiceCount > 0) {
			layout_startvoice.setVisibility(View.GONE);
		} else {
			if (layout_workreply_tools.getVisibility() == View.GONE) {
				layout_startvoice.setVisibility(View.VISIBLE);
			}
		}
	}

    private final int HIDE_MESSAGE = 325;
    /**
     * Set on each submit tap and cleared after the first failure toast, so repeated failure
     * callbacks show a single toast and re-enable the button once.
     */
    private boolean canToastFail = false;

    public WorkReplyBiz.WorkReplyInterface commitPreparedInterface = new WorkReplyBiz.WorkReplyInterface() {

		@Override
		public void onPrepared(List<ResourceFile> resourceFiles) {
			// With resource files, the reply request is sent with the current text. With none,
			// only the progress message is hidden, on the UI thread.
			if (resourceFiles.size() > 0) {
				mWorkReplyBiz.requestWorkReply(recId, resourceFiles, et_edit.getText().toString());
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TurnMessageUtil.hideTurnMessage();
					}
				});
			}
		}
		
		@Override
		public void commitOk() {
			// Hides the progress, confirms success, re-enables the button and finishes with
			// RESULT_OK, which also cancels the uploads of replyFiles.
			TurnMessageUtil.hideTurnMessage();
			DialogMessage.showToastOK(WorkReplyActivity.this, R.string.replyfile_commit_success);
			mWorkReplyBiz.setCommitEnable(tv_right, true);
			setResultTo(RESULT_OK);
		}

		@Override
		public void commitFail() {
            // The work is posted to the UI thread; the failure toast and re-enabling the button
            // depend on canToastFail.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TurnMessageUtil.hideTurnMessage();
                    if (canToastFail) {
                        DialogMessage.showToast(WorkReplyActivity.this, R.string.work_commit_fail);
                        canToastFail = false;
                        mWorkReplyBiz.setCommitEnable(tv_right, true);
                    }
                }
            });
		}

	};

}
