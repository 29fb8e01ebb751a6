/*
 * Base fragment that inflates its data-binding layout from getLayoutId, keeps the binding for
 * subclasses, runs initData and returns the root view. initData therefore runs before onCreateView
 * returns and can already use binding.
 */
package com.prirator.android.lib.page;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AppBaseFragment<T extends ViewDataBinding> extends Fragment implements AppPageInit {
    public final String TAG = getClass().getSimpleName();
    protected T binding;

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
    initData();
    return binding.getRoot();
  }
}
