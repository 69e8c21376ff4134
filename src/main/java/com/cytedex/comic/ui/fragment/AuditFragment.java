/*
 * Shows one button whose label counts down the taps still needed, starting at five. Each tap
 * lowers the count and relabels the button. The tap that reaches zero finishes the host activity
 * and stores the audit-passed flag in AppPreferences. There is no presenter and nothing is loaded.
 */
package com.cytedex.comic.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.cytedex.comic.presenter.BasePresenter;
import com.cytedex.comic.util.AppPreferences;

public class AuditFragment extends BaseFragment {
    @BindView(R.id.e6)
    Button btn;

    int remainingTaps = 5;

    @Override
    protected int getLayoutId() {
        return R.layout.a2;
    }

    @Override
    protected void initViews() {
        String label = String.format(getString(R.string.e4), remainingTaps);
        btn.setText(label);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                remainingTaps--;
                // Tested after the decrement, so the fifth tap ends it. The label goes 5, 4, 3, 2,
                // 1 and never shows 0.
                if (remainingTaps == 0) {
                    getActivity().finish();
                    AppPreferences.getInstance(getActivity()).setAuditPassed(true);
                    return;
                }
                String label = String.format(getString(R.string.e4), remainingTaps);
                btn.setText(label);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
