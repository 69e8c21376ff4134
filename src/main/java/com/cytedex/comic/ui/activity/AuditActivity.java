/*
 * Hosts AuditFragment, shown with no arguments, inside the layout returned by getLayoutId.
 */
package com.cytedex.comic.ui.activity;

import com.acgmonster.manga.R;
import com.cytedex.comic.ui.fragment.AuditFragment;

/**
 * The audit gate MainActivity opens until the audit is passed: hosts AuditFragment.
 */
public class AuditActivity extends BaseActivity {

    @Override
    protected void initViews() {
        showFragment(AuditFragment.class, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.an;
    }
}
