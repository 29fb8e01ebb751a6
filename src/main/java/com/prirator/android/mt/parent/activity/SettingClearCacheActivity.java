/*
 * Shows a confirm-or-cancel screen for clearing the app cache and starts the cleaning once the
 * user confirms. Confirming swaps the prompt for a progress area and hands the progress bar and
 * its label to a new CleanCacheManagerBiz, which runs the job. Cancel stays visible while
 * cleaning, and it sets a static flag on CleanCacheManagerBiz before closing the screen.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.CleanCacheManagerBiz;

public class SettingClearCacheActivity extends AbstractBaseActivity implements View.OnClickListener {

    private TextView settingClearCacheDetail;
    private RelativeLayout settingClearCacheRl;
    private TextView settingClearCacheCacle;
    private TextView settingClearCacheOk;
    private TextView settingClearCacheDivider;
    private ProgressBar settingClearCachePbar;
    private TextView settingClearCachePtxt;
    
    @Override
    public String getName() {
        return "清理缓存";
    }

    @Override
    public void createInit(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_clear_cache);
        initViews();
    }
    
    private void initViews(){
        settingClearCacheDetail = (TextView)findViewById(R.id.setting_clear_cache_detail);
        settingClearCacheRl = (RelativeLayout)findViewById(R.id.setting_clear_cache_rl);
        
        settingClearCacheCacle = (TextView)findViewById(R.id.setting_clear_cache_cancel);
        settingClearCacheOk = (TextView)findViewById(R.id.setting_clear_cache_ok);
        settingClearCacheDivider = (TextView)findViewById(R.id.setting_clear_cache_divider);
        
        settingClearCachePbar = (ProgressBar)findViewById(R.id.setting_clear_cache_pbar);
        settingClearCachePtxt = (TextView)findViewById(R.id.setting_clear_cache_ptxt);
        
        settingClearCacheOk.setOnClickListener(this);
        settingClearCacheCacle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_clear_cache_cancel:
            // The flag is static, so any CleanCacheManagerBiz instance can read it, including one
            // already started from this screen; it is set before finish().
            CleanCacheManagerBiz.cacleClearCache=true;
            finish();
            break;
        case R.id.setting_clear_cache_ok:
            // Hiding the confirm button after the first tap stops a second tap from starting
            // another biz.
            settingClearCacheOk.setVisibility(View.GONE);
            settingClearCacheDivider.setVisibility(View.GONE);
            settingClearCacheDetail.setVisibility(View.GONE);
            settingClearCacheRl.setVisibility(View.VISIBLE);
            // Cancel becomes the only button left, so its background is swapped to a different
            // drawable.
            settingClearCacheCacle.setBackgroundResource(R.drawable.selector_lrbradius_click);
            // The biz receives the progress bar and text so it can show its progress in the area
            // that was just revealed.
            CleanCacheManagerBiz mCleanCacheManagerBiz = new CleanCacheManagerBiz(this,settingClearCachePbar,settingClearCachePtxt);
            mCleanCacheManagerBiz.startBiz();
            break;
        default:
            break;
        }
    }

}
