/*
 * Gives fragments one creation order: inflate the layout, bind views with ButterKnife, create the
 * presenter, then run initViews and loadData. Views are therefore bound and the presenter exists
 * before either of those runs. onDestroyView destroys the presenter, if there is one, and unbinds
 * the views. Subclasses supply the four abstract parts, and createPresenter may return null.
 */
package com.cytedex.comic.ui.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cytedex.comic.presenter.BasePresenter;

/**
 * Inflates {@link #getLayoutId()}, binds its views, creates the presenter, then calls {@link #initViews()} and
 * {@link #loadData()}.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;
    private Unbinder unbinder;
    private BasePresenter basePresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        basePresenter = createPresenter();
        initViews();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != basePresenter) {
            basePresenter.destroy();
        }
        unbinder.unbind();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(@IdRes int id) {
        // The cast is unchecked: the caller's target type must match the view, or a
        // ClassCastException is thrown where the result is assigned.
        return (T) rootView.findViewById(id);
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void loadData();

    protected abstract BasePresenter createPresenter();
}
