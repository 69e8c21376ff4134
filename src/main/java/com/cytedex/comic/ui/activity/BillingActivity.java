/*
 * Hosts BillingFragment in a layout whose floating button and app bar are hidden, so only the
 * fragment is shown. The fragment is added in onCreate, with the saved state passed to
 * showFragment.
 */
package com.cytedex.comic.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.cytedex.comic.ui.fragment.BillingFragment;

public class BillingActivity extends BaseActivity {

    @BindView(R.id.ef)
    View fab;
    @BindView(R.id.eg)
    View appbar;

    @Override
    protected int getLayoutId() {
        return R.layout.an;
    }

    @Override
    protected void initViews() {
        super.initViews();
        fab.setVisibility(View.GONE);
        appbar.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(BillingFragment.class, savedInstanceState);
    }
}
