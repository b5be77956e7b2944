/*
 * Shows the user's saved entries in a list whose rows can be swiped left to reveal a delete
 * button. Pages of ten come from the store-list URL and accumulate in alllist, which the adapter
 * reads directly, so changes to that list appear after notifyDataSetChanged. The scroll listener
 * records whether the list sits at its top or bottom, and the touch listener uses those flags on
 * finger lift to request the next page. Deleting asks the server first and removes the row only on
 * success. Pausing the screen stops the adapter's media playback.
 */
package com.cyvivia.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.CollectAdapter;
import com.cyvivia.domain.AddStoreBean;
import com.cyvivia.domain.StoreListBean;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.LeftslipList.SwipeMenu;
import com.cyvivia.widget.LeftslipList.SwipeMenuCreator;
import com.cyvivia.widget.LeftslipList.SwipeMenuItem;
import com.cyvivia.widget.LeftslipList.SwipeMenuListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collect)
public class CollectActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;

    @ViewInject(R.id.collect_search_et)
    private EditText collect_search_et;

    @ViewInject(R.id.collect_search_pic_ll)
    private LinearLayout collect_search_pic_ll;

    @ViewInject(R.id.collect_lv)
    private SwipeMenuListView collect_lv;

    /**
     * Empty-state panel; hidden at start and shown by updateData when a load leaves no rows.
     */
    @ViewInject(R.id.collect_nodata_rl)
    private RelativeLayout collect_nodata_rl;
    /**
     * Row count as of the last updateData call.
     */
    private int count;

    /**
     * Created on the first non-empty load and reused after that; it holds alllist itself, so later
     * adds and removes reach the list view through notifyDataSetChanged.
     */
    CollectAdapter collectAdapter;
    View bottomView;

    // 声明一个成员变量 lastItem用于表示最后一条item的位置
    private int lastItem;
    /**
     * 判断级行是刷新还是加载更多数据。
     */
    private boolean isLastRow;
    /* 判断级行是刷新还是加载更多数据。*/
    private boolean isFirstRow;

    /**
     * Rows from every page loaded so far, shared by the adapter, the delete menu (which indexes it
     * by row position) and the paging callbacks.
     */
    List<StoreListBean.Data.VarList> alllist = new ArrayList<StoreListBean.Data.VarList>();
    /**
     * Page number of the last request; the touch listener raises it before a load-more call and
     * onError lowers it again.
     */
    private int pageno = 1;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0,
                UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        collect_lv.setOnTouchListener(new MyTouchListener());
        collect_lv.setOnScrollListener(new MyScrollListener());
        toolbar_title_tv.setText(R.string.shou_cang_jia);
        toolbar_left_ib.setOnClickListener(this);

        // A footer row is added but kept hidden; it sits after all data rows, so the data row
        // positions still match indexes in alllist.
        bottomView = getLayoutInflater().inflate(R.layout.refresh_footer, null);
        collect_lv.addFooterView(bottomView);
        bottomView.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {

        // Page one is fetched right away; the empty panel is hidden here and shown again only if
        // updateData finds no rows.
        store_list(SpUtils.getInstance(this).getUserId(),  "" + pageno, "10", AppConfig.Url.STORE_LIST);
        collect_nodata_rl.setVisibility(View.GONE);

        /*****************左滑删除************************/

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Builds each row's swipe menu with a single delete item, 90 dp wide (270 px at a
            // density factor of 3), which makes it menu index 0.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(230, 230,
                        230)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.mipmap.delete);
                // set a title
                deleteItem.setTitle(getString(R.string.del));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        //set MenuCreator
        collect_lv.setMenuCreator(creator);
        // step 2. listener item click event
        collect_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            // position is the swiped row and is used as an index into alllist; index 0 is the lone
            // delete item.
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                StoreListBean.Data.VarList item = alllist.get(position);
                switch (index) {
                    case 0:
                        cancel_store(item, AppConfig.Url.CANCEL_STORE);
                        break;
                }
            }
        });

        collect_search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search icon shows only while the box is empty and hides as soon as text is
                // typed.
                if (collect_search_et.getText().toString().length() == 0) {
                    collect_search_pic_ll.setVisibility(View.VISIBLE);
                } else {
                    collect_search_pic_ll.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // collectAdapter exists only after a non-empty page has loaded, hence the null check.
        if (collectAdapter != null) {
            collectAdapter.stopMediaPlayer();
        }
    }

    /**
     * Called only after the server confirms a delete; removes the first element equal to item and
     * redraws the list.
     */
    private void deleteData(StoreListBean.Data.VarList item) {
        alllist.remove(item);
        collectAdapter.notifyDataSetChanged();

    }

    /**
     * The adapter is created and bound lazily on the first non-empty load; an empty alllist shows
     * the no-data panel instead.
     */
    private void updateData() {
        count = alllist.size();
        if (alllist.size() != 0) {
            if (collectAdapter == null) {
                collectAdapter = new CollectAdapter(this, alllist);
                collect_lv.setAdapter(collectAdapter);
            }
            collectAdapter.notifyDataSetChanged();
        } else {
            collect_nodata_rl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_left_ib:
                finish();
                break;
        }
    }

    /**
     * Converts density-independent pixels to pixels with the screen's display metrics, dropping
     * any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    // 获取收藏列表
    private void store_list(String userid,String pageno, String pagesize,String url) {
        // Posts user id, page number and page size; the response either replaces alllist (page
        // one) or extends it.
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("pageno", pageno);
        params.addBodyParameter("pagesize", pagesize);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                StoreListBean bean = new Gson().fromJson(result, StoreListBean.class);
                if ("1".equals(bean.getResult())) {
                    // This pageno is the String argument, so only a page-one response clears
                    // earlier rows; a result other than "1" changes nothing and shows no message.
                    if ("1".equals(pageno)) alllist.removeAll(alllist);
                    List<StoreListBean.Data.VarList> varlist = bean.getData().getVarList();
                    alllist.addAll(varlist);
                    updateData();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //下一页加载失败：页码退回，下次重新加载这一页
                if (!"1".equals(pageno)) CollectActivity.this.pageno -= 1;
                Toast.makeText(CollectActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 删除收藏
     */
    private void cancel_store(final StoreListBean.Data.VarList item, String url) {
        final RequestParams params = new RequestParams(url);
        // The delete request names the entry by the user id and Id stored on the row itself.
        params.addBodyParameter("userid", item.getUserid());
        params.addBodyParameter("Id", item.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AddStoreBean bean = new Gson().fromJson(result, AddStoreBean.class);
                if ("1".equals(bean.getResult())) {
                    // The row is removed locally only after the server reports result "1", so a
                    // failure leaves the list as it was.
                    deleteData(item);
                }else {
                    Toast.makeText(CollectActivity.this,bean.getMsg(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Turns a finger lift at the bottom of the list into a load-more request; it returns false, so
     * the list still handles every touch for scrolling and swipe menus.
     */
    class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int y_dis = 0;
            float or_y = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // 滚动到底部时加载下一页
                    if (!isFirstRow && isLastRow) {
                        // Both flags come from MyScrollListener; a list that fits on one screen is
                        // at its top and bottom at once, so the first-row test keeps it from
                        // paging.
                        pageno += 1;
                        store_list(SpUtils.getInstance(CollectActivity.this).getUserId(),  "" + pageno, "10", AppConfig.Url.STORE_LIST);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    y_dis = (int) (or_y - event.getY());
                    if (isFirstRow && y_dis < 0 || !isLastRow || y_dis <= 0) {
                        break;
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Updates isFirstRow and isLastRow on every scroll callback; both stay false while the list
     * has no items.
     */
    class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisiableItem,
                             int visiableItemCount, int totalItemcount) {
            // 如果firstVisiableItem就是listView的第一个Item，且itemCount大于零。说明ListView滚动到了最上方
            if (firstVisiableItem == 0 && totalItemcount > 0) {
                isFirstRow = true;
            } else {
                isFirstRow = false;
            }
            // 如果firstVisiableItem与visiableItemCount的和就是listview中全部item的个数，且itemCount大于零
            // 说明listview滚动到了最后一个item
            if (firstVisiableItem + visiableItemCount == totalItemcount
                    && totalItemcount > 0) {
                // For example, 6 visible rows starting at 14 out of 20 gives 14 + 6 = 20, so the
                // list is at its end.
                isLastRow = true;
            } else {
                isLastRow = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
