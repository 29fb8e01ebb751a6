/*
 * Shows the photo folders passed in the "pic_folder_list" extra and opens NewPhotosActivity for
 * the folder the user picks, forwarding the selection limits this activity received. The result
 * from that screen decides what happens next: RESULT_OK hands the picked data back to this
 * activity's caller, 1 reloads the list, and 2 and 500 close the screen. Each close goes through
 * the overridden finish, which clears the list and releases NativeImageLoader on a background
 * task. A flag set in onStop while the app is in the background makes onRestart redraw the list.
 */
package com.prirator.android.mt.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.components.mt.sdk.util.TaskUtil;
import com.prirator.android.mt.parent.MTApplication;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.adapter.PhotoFolderAdapter;
import com.prirator.android.mt.parent.model.PhotoFolder;
import com.prirator.android.mt.parent.util.NativeImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoFolderActivity extends AbstractBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private final String TAG = PhotoFolderActivity.class.getSimpleName();
    private List<PhotoFolder> folderList;
    private PhotoFolderAdapter adapter;
    // 应用退到后台后再返回时需要刷新列表
    private boolean keyEventHome = false;

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photofolder);
        initTitleView();
        // Must run before initBodyView, which builds the adapter from folderList.
        getFolderData();
        initBodyView();
    }

    /**
     * Reads the folder list from the intent extras. With no extras or no list it falls back to an
     * empty list, so the adapter and item clicks get a non-null list.
     */
    private void getFolderData() {
        if (getIntent().getExtras() != null)
            folderList = getIntent().getExtras().getParcelableArrayList("pic_folder_list");
        if (folderList == null) {
            folderList = new ArrayList<PhotoFolder>();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Log.d(TAG, "onActivityResult, RESULT_OK");
                // Copies the child screen's extras onto this activity's own intent and returns
                // that intent, so the caller receives what NewPhotosActivity produced.
                Bundle bundle = data.getExtras();
                getIntent().putExtras(bundle);
                setResult(Activity.RESULT_OK, this.getIntent());
                finish();
                break;
            case 1:
                // Result 1 re-reads the list from this activity's intent and pushes it into the
                // existing adapter.
                getFolderData();
                refreshFolders();
                break;
            case 2:
                finish();
                break;
            case 500:
                Log.d(TAG, "onActivityResult, 500");
                // Passes 500 on unchanged so it reaches this activity's caller.
                setResult(500);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshFolders() {
        // Both checks guard against being called before initBodyView has created the adapter.
        if (adapter != null && folderList != null) {
            adapter.resetData(folderList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, NewPhotosActivity.class);
        intent.putExtra("pic_selector_type", 0);
        // Forwards the folder's bucket name plus the start source and counts from this intent; the
        // current count defaults to 0 and the maximum to 4 when absent.
        intent.putExtra("pic_selector_folder_name", folderList.get(position).getBucketName());
        intent.putExtra("pic_selector_start_from", getIntent().getStringExtra("pic_selector_start_from"));
        intent.putExtra("pic_selector_current_count", getIntent().getIntExtra("pic_selector_current_count", 0));
        intent.putExtra("pic_selector_max_count", getIntent().getIntExtra("pic_selector_max_count", 4));
        // 设置FLAG，避免Activity重复实例化
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        adapter.notifyDataSetInvalidated();
        // onActivityResult switches only on the result code, so request code 100 is not checked
        // there.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right: // 右按钮
                back();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (keyEventHome) {
            if (adapter != null) {
                adapter.notifyDataSetChanged(); // 强行刷一次图片
            }
            keyEventHome = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sets the flag only when MTApplication.isInBackground reports true for this activity.
        if (MTApplication.isInBackground(this)) {
            keyEventHome = true;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Empties folderList, tells the adapter its data is invalid, then releases NativeImageLoader
     * and requests garbage collection on a TaskUtil task, off the main thread.
     */
    private void recycle() {
        folderList.clear();
        adapter.notifyDataSetInvalidated();
        TaskUtil.execute(new Runnable() {
            @Override
            public void run() {
                NativeImageLoader.getInstance().release();
                System.gc();
            }
        });
    }

    private void back() {
        setResult(Activity.RESULT_CANCELED, this.getIntent());
        finish();
    }

    /**
     * Overridden so every close, including those in onActivityResult and back, runs recycle first.
     */
    @Override
    public void finish() {
        recycle();
        super.finish();
    }

    /**
     * The left back control is hidden, so only the right text button leaves this screen, through
     * back().
     */
    private void initTitleView() {
        ((LinearLayout) this.findViewById(R.id.ll_back)).setVisibility(View.INVISIBLE);// 左按钮
        ((TextView) this.findViewById(R.id.tv_title)).setText(R.string.personal_photo);// 标题
        TextView tv_right = (TextView) findViewById(R.id.tv_right);// 右按钮
        tv_right.setText(R.string.login_tv_dialog_left);
        tv_right.setOnClickListener(this);
    }

    private void initBodyView() {
        // 填充数据
        if (folderList != null) {
            Log.i(TAG, "Folder.size = " + String.valueOf(folderList.size()));
            ListView lv_folder = (ListView) findViewById(R.id.lv_folder);
            adapter = new PhotoFolderAdapter(this, folderList);
            lv_folder.setAdapter(adapter);
            lv_folder.setOnItemClickListener(this);
        }
    }

    @Override
    public String getName() {
        return getString(R.string.pictures_folder);
    }

}
