/*
 * Fixes the order of Activity setup: onCreate runs setNoTitle, then setContentView(layoutId()),
 * then initView, initData and start, so each subclass supplies only these five steps.
 */
package com.belretra.base.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNoTitle();
        setContentView(layoutId());
        initView();
        initData();
        start();
    }

    protected abstract void setNoTitle();

    protected abstract int layoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void start();
}
