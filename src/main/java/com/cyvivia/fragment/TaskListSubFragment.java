/*
 * Shows one tab of a paged task list. The tag from newInstance picks the query type (tag + 1) that
 * getData sends to TaskListController. Swipe-down reloads page one and pull-up loads the next
 * page. The controller answers through returnTaskListData or onFailure; both dismiss the progress
 * dialog, stop both refresh animations and show or hide the failure layout. pageno is shared by
 * all of these: it is advanced before a load-more, rolled back on failure and reset to 1 on
 * refresh, and lazyLoadData relies on the controller that initData creates.
 */
package com.cyvivia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.activity.TaskDetailActivity2;
import com.cyvivia.adapter.TaskAdapter;
import com.cyvivia.controller.TaskListController;
import com.cyvivia.entities.TransferListEntity;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.DialogProgress;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @Function: 任务列表 子界面
 */
@ContentView(R.layout.fragment_sub_fragment)
public class TaskListSubFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TaskListController.ITaskListView,
		AdapterView.OnItemClickListener {

	private static final String TAG = TaskListSubFragment.class.getSimpleName();
	@ViewInject(R.id.fragment_sub_list_lv)
	private PullToRefreshListView mListView;

	@ViewInject(R.id.load_failure_layout)
	private LinearLayout mLoadFailureLayout;

	@ViewInject(R.id.re_load_tv)
	private TextView mReLoadBtn;

	@ViewInject(R.id.fragment_sub_pull_down_layout)
	public SwipeRefreshLayout mPullDownRefreshLayout;

	private DialogProgress dialogProgress;

	//刷新间隔时间
	private int mRefreshTime = 3000;

	//页号标识，默认是显示第一页
	private int pageno = 1;

	//每页显示条数
	private int pagesize = 10;

	/**
	 * Tab index taken from the arguments; the query type sent to the server is tag + 1, so tag 0
	 * asks for type 1.
	 */
	private int tag;

	private TaskAdapter mTaskAdapter;
	private TaskListController taskListController;
	/**
	 * Set by an initial load or a reload and cleared by the next result, so only that first result
	 * can switch to the empty state.
	 */
	private boolean isFirstShow;

	/**
	 * Query type of the most recent response; onItemClick uses it to add the myjoin extra for type
	 * 2.
	 */
	private int tagtype;

	public static TaskListSubFragment newInstance(int tag) {
		TaskListSubFragment f = new TaskListSubFragment();
		Bundle args = new Bundle();
		args.putInt("tag", tag);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void initView() {
		// Requires arguments built by newInstance; a missing bundle or a missing "tag" key makes
		// this cast and unboxing throw.
		tag = (Integer) getArguments().get("tag");
		initEvent();
	}

	private void initEvent() {
		mReLoadBtn.setOnClickListener(this);
		mPullDownRefreshLayout.setOnRefreshListener(this);
		mPullDownRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));
		initRefreshListView();
	}

	private void initRefreshListView() {
		//只使用上拉加载模式
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		//设置上拉加载布局
		ILoadingLayout loadingLayoutProxy_up = mListView.getLoadingLayoutProxy(false, true);
		loadingLayoutProxy_up.setPullLabel("加载更多...");
		loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
		loadingLayoutProxy_up.setReleaseLabel("松开加载...");
		mListView.setOnRefreshListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Swipe-down refresh is enabled only while the first row is visible, so scrolling
				// back up inside the list does not start a reload.
				if (firstVisibleItem == 0) {
					mPullDownRefreshLayout.setEnabled(true);
				} else {
					mPullDownRefreshLayout.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void initData() {
		mTaskAdapter = new TaskAdapter(mActivity);
		mListView.setAdapter(mTaskAdapter);
		taskListController = new TaskListController(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void lazyLoadData() {
		dialogProgress = new DialogProgress(mActivity);
		dialogProgress.setMessage("加载中...");
		dialogProgress.show();
		getData();
		isFirstShow = true;
	}

	private void getData() {
		String userId = SpUtils.getInstance(mActivity).getUserId();
		if (!TextUtils.isEmpty(userId)) {
			// Sends the query type, the current page and the page size; the result comes back
			// through returnTaskListData or onFailure.
			taskListController.transferAndOwner(userId, tag + 1, pageno, pagesize);
		} else {
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
			// With no user id, a load-more's increment is undone so the same page is asked for
			// again; page 1 is never decremented below 1.
			if (pageno > 1) {
				pageno--;
			}
			mLoadFailureLayout.setVisibility(View.VISIBLE);
			mPullDownRefreshLayout.setRefreshing(false);
			mListView.onRefreshComplete();
		}
	}

	private void pullUpRefreshComlete() {
		UIUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, mRefreshTime);
		// Advanced before loading; onFailure and the missing-user branch of getData roll it back.
		pageno++;
		getData();
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		Log.d(TAG, "ListView上拉—>");
		pullUpRefreshComlete();
	}

	private void pullDownRefreshComlete() {
		UIUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, mRefreshTime);
		//执行下拉,重置页面为第一页
		pageno = 1;
		getData();
	}

	@Override
	public void onRefresh() {
		pullDownRefreshComlete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_load_tv:
			//重新加载
			String userId = SpUtils.getInstance(mActivity).getUserId();
			if (TextUtils.isEmpty(userId)) {
				// With no stored user id, the inherited alertDialog is shown instead of loading.
				alertDialog.show();
			} else {
				isFirstShow = true;
				mReLoadBtn.setText("重新加载");
				mLoadFailureLayout.setVisibility(View.GONE);
				// Posted, so the spinner is switched on after this handler returns, by which time
				// onRefresh below has already started the load.
				mPullDownRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						mPullDownRefreshLayout.setRefreshing(true);
					}
				});
				// Reuses the swipe-down path, which resets pageno to 1 and reloads.
				onRefresh();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift list positions, so they are subtracted to index the adapter; e.g. one
		// header and position 3 gives item 2.
		int headerViewsCount = mListView.getRefreshableView().getHeaderViewsCount();
		VarListEntity varListEntity = mTaskAdapter.getItem(position - headerViewsCount);
		Intent intent = new Intent(mActivity, TaskDetailActivity2.class);
		intent.putExtra("task_id", varListEntity.Id);
		if (tagtype == 2) {
			intent.putExtra("myjoin", "0");
		}
		startActivity(intent);
	}

	@Override
	public void returnTaskListData(int querytype, TransferListEntity data) {
		// Assumes the parent is a TaskListFragment, since the cast throws otherwise, and writes
		// data.listcount into the radio button for the returned type.
		TaskListFragment taskListFragment = (TaskListFragment) getParentFragment();
		tagtype = querytype;
		if (querytype == 1) {
			taskListFragment.mRadioButton.setText(String.format(UIUtils.getString(R.string.fa_chu_de_ren_wu), data.listcount));
		} else if (querytype == 2) {
			taskListFragment.mRadioButton1.setText(String.format(UIUtils.getString(R.string.can_yu_de_ren_wu), data.listcount));
		}
		if (isFirstShow) {
			// A first result with no items reuses the failure layout to show the no-data text.
			if (data.varList == null || data.varList.size() <= 0) {
				mLoadFailureLayout.setVisibility(View.VISIBLE);
				mReLoadBtn.setText("暂无数据");
			}
			isFirstShow = false;
		}
		// Any non-empty page hides the failure or empty layout, including one left from an earlier
		// load.
		if (data.varList != null && data.varList.size() > 0) {
			mLoadFailureLayout.setVisibility(View.GONE);
		}
		if (dialogProgress != null && dialogProgress.isShowing()) {
			dialogProgress.dismiss();
		}
		// Page 1 replaces the list contents, while later pages append to them.
		if (pageno == 1) {
			mTaskAdapter.clear();
		}
		// A response for another query type still updates the counts above but adds no rows to
		// this tab.
		if ((tag + 1) == querytype) {
			mTaskAdapter.addItem(data.varList);
		}
		/* 下拉刷新的布局需要关闭刷新动画.已经下拉刷到了,可以上拉刷新 */
		mPullDownRefreshLayout.setRefreshing(false);
		mListView.onRefreshComplete();
	}

	@Override
	public void onFailure(String failureMsg) {
		if (dialogProgress != null && dialogProgress.isShowing()) {
			dialogProgress.dismiss();
		}
		// Rolls back the load-more increment so the failed page is requested again on the next
		// pull-up.
		if (pageno > 1) {
			pageno--;
		}
		mLoadFailureLayout.setVisibility(View.VISIBLE);
		mPullDownRefreshLayout.setRefreshing(false);
		mListView.onRefreshComplete();
	}

}
