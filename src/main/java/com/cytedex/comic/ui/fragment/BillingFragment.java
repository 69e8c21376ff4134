/*
 * Offers three subscription options, one view each, and starts a purchase flow for the one tapped.
 * onCreate builds a BillingManager with a listener whose callbacks do nothing, and onDestroy
 * releases it. Each resume asks it to query purchases once it reports response code 0. Every tap
 * logs an analytics event through MobclickAgent, then passes a fixed product id and the type
 * "subs" to initiatePurchaseFlow.
 */
package com.cytedex.comic.ui.fragment;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.acgmonster.manga.R;
import com.android.billingclient.api.Purchase;
import com.umeng.analytics.MobclickAgent;
import com.cytedex.comic.billing.BillingManager;
import com.cytedex.comic.presenter.BasePresenter;

import java.util.List;

public class BillingFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.gz)
    View oneMonth;
    @BindView(R.id.h1)
    View six_month;
    @BindView(R.id.h3)
    View one_year;
    /**
     * Created in onCreate. onClick uses it without a null check, while onResume and onDestroy test
     * for null.
     */
    private BillingManager billingManager;

    @Override
    protected int getLayoutId() {
        return R.layout.bj;
    }

    @Override
    protected void initViews() {
        oneMonth.setOnClickListener(this);
        six_month.setOnClickListener(this);
        one_year.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view's id against the three bound ids. Any other id falls through
        // and does nothing.
        switch (view.getId()) {
            case R.id.h3: {
                MobclickAgent.onEvent(getContext(), "Action_Premium_one_year");
                billingManager.initiatePurchaseFlow("block_code_1_year_discont_2", "subs");
            }
            break;

            case R.id.gz: {
                MobclickAgent.onEvent(getContext(), "Action_Premium_one_month");
                billingManager.initiatePurchaseFlow("block_code_month", "subs");
            }
            break;

            case R.id.h1: {
                MobclickAgent.onEvent(getContext(), "Action_Premium_six_month");
                billingManager.initiatePurchaseFlow("block_code_6_month", "subs");
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = new BillingManager(getActivity(), new BillingManager.BillingListener() {

            @Override
            public void onBillingClientSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

            }
        });
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Purchases are queried only while the manager reports response code 0.
        if (billingManager != null && billingManager.getBillingClientResponseCode() == 0) {
            billingManager.queryPurchases();
        }
    }
}
