/*
 * Lists the files of one teaching snapshot record for a child. setupViews reads the title, the
 * record id and the child id from the Intent extras and creates a FileExploreBiz bound to the
 * ListView, which performs the request and fills the list. The first onStart triggers the request.
 * After that, data is fetched again only when a REQUEST_COURSE_RES_FILE_AGAIN event arrives, and
 * it uses the same two ids.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.FileExploreBiz;
import com.prirator.android.mt.parent.bean.event.Event;

public class FileExploreActivity extends AbstractBaseActivity {

    private FileExploreBiz mBiz;
    private String childId;
    private String currentId;
    /**
     * Keeps later onStart calls, such as returning from another screen, from fetching the list
     * again.
     */
    private boolean hasInit=false;

    /*
     * (non-Javadoc)
     * @see com.prirator.android.mt.parent.activity.base.AbstractBaseActivity#createInit(android.os.Bundle)
     */
    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_open_file);
        setupViews();
        setupBack();
    }

    private void setupBack() {
        LinearLayout back = (LinearLayout) findViewById(R.id.ll_back);
        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling super, so system back and the back area behave the
        // same.
        finish();
    }

    private void setupViews() {
        TextView tvTitle=(TextView) findViewById(R.id.tv_title);
        ListView lvFile=(ListView) findViewById(R.id.lv_file);
        mBiz = new FileExploreBiz(this,lvFile);
        Bundle bundle=getIntent().getExtras();
        tvTitle.setText(bundle.getString("fileName"));
        currentId=bundle.getString("teachingSnapshotRecordId");
        childId=bundle.getString("childId");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first request is sent from onStart rather than createInit, after the ids have been
        // read by setupViews.
        if(!hasInit){
            requestData();
            hasInit = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.prirator.android.mt.parent.activity.base.AbstractBaseActivity#onEventMainThread(com.prirator.android.mt.parent.bean.event.Event)
     */
    @Override
    public void onEventMainThread(Event event) {
        switch(event){
            // Another component can post this event to make the screen reload its list with the
            // stored ids.
            case REQUEST_COURSE_RES_FILE_AGAIN:
                requestData();
                break;
            default:
                break;
        }
    }

    private void requestData() {
        mBiz.requestGetDetails(currentId,childId);

    }

    /*
     * (non-Javadoc)
     * @see com.prirator.android.mt.parent.activity.base.AbstractBaseActivity#getName()
     */
    @Override
    public String getName() {
        return null;
    }

}
