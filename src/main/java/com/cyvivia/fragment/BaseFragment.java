/*
 * Base class for fragments. xUtils injects the layout and views. onViewCreated then builds a login
 * prompt, calls the subclass's initView and initData, and marks the view as ready. lazyLoadData
 * runs at most once per view lifetime: the first time the fragment is ready, visible to the user
 * and not hidden. That moment can come from creation, a ViewPager page switch or a show/hide
 * change. When a fragment becomes visible, it also triggers lazy loading in its child fragments.
 */
package com.cyvivia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivia.activity.LoginActivity;
import com.cyvivia.widget.AlertDialog;

import org.xutils.x;

import java.util.List;

/**
 * Fragment基类:xUtils注入、登录提示框、可见回调、懒加载
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Taken from getActivity at attach time, next to the context.
     */
    protected Activity mActivity;
    protected Context mContext;
    /**
     * Login prompt built in onViewCreated; null before that.
     */
    protected AlertDialog alertDialog;

    /**
     * Both flags are reset in onDestroyView, so a recreated view loads again.
     */
    private boolean isPrepared; // 视图已创建
    private boolean isLoaded;   // 已懒加载

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void lazyLoadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout declared on the subclass and binds its annotated views.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is built before initView so subclasses can use it there. isPrepared is set
        // only after initData, so lazyLoad never runs before setup has finished.
        initAlertDialog();
        initView();
        initData();
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图重建后需重新加载
        isPrepared = false;
        // For example, a ViewPager page that drops its view and rebuilds it later loads its data
        // again.
        isLoaded = false;
    }

    /**
     * ViewPager中的页面切换
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists. In that case isPrepared is false, and
        // loading waits for onViewCreated.
        if (isVisibleToUser && isPrepared) {
            onVisible();
            lazyLoad();
        }
    }

    /**
     * show/hide切换
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isPrepared) {
            onVisible();
            lazyLoad();
        }
    }

    /**
     * 对用户可见时回调(子类调用super)
     * 已创建视图但未加载的子页面先加载,因为它们会收到可见时发出的刷新事件
     */
    protected void onVisible() {
        List<Fragment> children = getChildFragmentManager().getFragments();
        // The support FragmentManager can return null when no child fragment was ever added.
        if (children == null) {
            return;
        }
        for (Fragment f : children) {
            if (f instanceof BaseFragment) {
                BaseFragment child = (BaseFragment) f;
                // The child needs a view and must not have loaded yet. Its own visibility is not
                // checked, so off-screen or hidden children are loaded too. The flag is set before
                // the call so the load is never repeated.
                if (child.isPrepared && !child.isLoaded) {
                    child.isLoaded = true;
                    child.lazyLoadData();
                }
            }
        }
    }

    private void lazyLoad() {
        // All four conditions must hold. For example, a ViewPager page created off-screen with the
        // hint false waits until it is swiped into view.
        if (isPrepared && !isLoaded && getUserVisibleHint() && !isHidden()) {
            isLoaded = true;
            lazyLoadData();
        }
    }

    /**
     * 初始化登录提示框
     */
    private void initAlertDialog() {
        alertDialog = new AlertDialog(mActivity).builder();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMsg("您还没登录,请先登录!");
        // A null listener here means the cancel button only closes the prompt, assuming the
        // AlertDialog wrapper handles null that way.
        alertDialog.setNegativeButton("取消", null);
        alertDialog.setPositiveButton("去登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
            }
        });
    }
}
