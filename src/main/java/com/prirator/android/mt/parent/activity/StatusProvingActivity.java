/*
 * Declares a deprecated activity whose create and click handlers are empty; it does nothing except
 * report its name to the base class.
 */
package com.prirator.android.mt.parent.activity;

import android.os.Bundle;
import android.view.View;

import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;

/**
 * 用于身份验证
 * deprecated 废弃
 *
 */
@Deprecated
public class StatusProvingActivity extends AbstractBaseActivity implements View.OnClickListener{

    @Override
    public void createInit(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getName() {
        return "其他";
    }

}
