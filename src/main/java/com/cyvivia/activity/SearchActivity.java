/*
 * Runs the search screen. A SEARCHPAGE request keyed by the user id fills two tag boxes with the
 * user's own words and with hot words, and typing a term or tapping a tag runs a search. A radio
 * group picks theme mode (1) or user mode (2), swapping SearchContentFragment and
 * SearchUserFragment in content_frame by hiding and showing them so each keeps its state. A search
 * posts a ThemeSearchEvent or a UserSearchEvent on EventBus for the current mode and swaps the tag
 * area for the results area. fromFragment tracks the visible fragment, which switchContent needs
 * in order to hide it.
 */
package com.cyvivia.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.domain.SearchWord;
import com.cyvivia.event.ThemeSearchEvent;
import com.cyvivia.event.UserSearchEvent;
import com.cyvivia.fragment.BaseFragment;
import com.cyvivia.fragment.SearchContentFragment;
import com.cyvivia.fragment.SearchUserFragment;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.TagView.TagContainerLayout;
import com.cyvivia.widget.TagView.TagView;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {


    @ViewInject(R.id.toolbar_right_tv)
    private TextView toolbarRightTv;

    //主题：1,人物:2
    private int searchType = 1;

    /**
     * Last term passed to search.
     */
    private String wordStr = "";


    /**
     * Created on the first switch to user mode and reused afterwards.
     */
    private SearchUserFragment userFragment;


    //内容
    @ViewInject(R.id.fragment_top)
    private LinearLayout fragment_top;

    /**
     * Holds the two tag boxes; search hides it.
     */
    @ViewInject(R.id.ll_tag)
    private LinearLayout ll_tag;

    /**
     * Last parsed SEARCHPAGE response.
     */
    private SearchWord word;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.edit_word)
    private EditText editWord;

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;

    @ViewInject(R.id.tagcontainerLayout1)
    private TagContainerLayout mTagContainerLayout1;

    @ViewInject(R.id.tv_calean)
    private TextView tvCalean;


    @ViewInject(R.id.tagcontainerLayout2)
    private TagContainerLayout mTagContainerLayout2;


    private SearchContentFragment contentFragment;
    private FragmentManager fragmentManager;
    /**
     * Fragment currently shown; it starts as contentFragment and is updated after every
     * switchContent.
     */
    private BaseFragment fromFragment;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {

        fragmentManager = getSupportFragmentManager();
        contentFragment = new SearchContentFragment();
        fromFragment = contentFragment;
        // The content fragment is added at start so that theme mode, the default searchType 1, has
        // its fragment in place before any radio change.
        fragmentManager.beginTransaction().add(R.id.content_frame, contentFragment).commit();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });


        toolbarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a term made of spaces is searched as typed.
                if (editWord.getText().toString().isEmpty()) {
                    Toast.makeText(SearchActivity.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
                    return;
                }

                search(editWord.getText().toString());

            }
        });
        tvCalean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears only the tags on screen; no request is made to the server.
                mTagContainerLayout1.removeAllTags();
                mTagContainerLayout2.removeAllTags();
            }
        });

        // Both boxes get the same look: an opaque white background and border, with light gray tag
        // borders.
        mTagContainerLayout1.setBackgroundColor(Color.parseColor("#FFffffff"));
        mTagContainerLayout1.setBorderColor(Color.parseColor("#FFffffff"));
        mTagContainerLayout1.setTagBackgroundColor(Color.parseColor("#FFFFFFFF"));
        mTagContainerLayout1.setTagBorderColor(Color.parseColor("#FFDDDDDD"));
        mTagContainerLayout1.setTagBorderRadius(10);


        mTagContainerLayout2.setBackgroundColor(Color.parseColor("#FFffffff"));
        mTagContainerLayout2.setBorderColor(Color.parseColor("#FFffffff"));
        mTagContainerLayout2.setTagBackgroundColor(Color.parseColor("#FFFFFFFF"));
        mTagContainerLayout2.setTagBorderColor(Color.parseColor("#FFDDDDDD"));
        mTagContainerLayout2.setTagBorderRadius(10);

        //-----监听各个Radio切换-----------

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any id other than radio1 selects user mode, and the null check rebuilds
                // contentFragment only if it is missing.
                if (checkedId == R.id.radio1) {
                    LogUtils.d("========主题内容===========");
                    searchType = 1;
                    if (contentFragment == null) {
                        contentFragment = new SearchContentFragment();
                    }
                    // fromFragment must be updated right after the switch, or the next switch
                    // would hide the wrong fragment.
                    switchContent(fromFragment, contentFragment);
                    fromFragment = contentFragment;
                } else {
                    LogUtils.d("========人物===========");
                    searchType = 2;
                    if (userFragment == null)
                        userFragment = new SearchUserFragment();
                    switchContent(fromFragment, userFragment);
                    fromFragment = userFragment;
                }

            }
        });

        mTagContainerLayout1.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Tapping a tag searches its text in the current mode, just like typed input.
                search(text);
            }

            @Override
            public void onTagLongClick(final int position, final String text) {

            }
        });
        mTagContainerLayout2.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                search(text);
            }

            @Override
            public void onTagLongClick(final int position, final String text) {

            }
        });
    }

    /**
     * 搜索数据
     */
    private void search(String word) {
        // Example: with searchType 2 and the word "abc", a UserSearchEvent("abc") is posted, so
        // only subscribers to that event type react. Nothing in this class shows the tag area
        // again.
        fragment_top.setVisibility(View.VISIBLE);
        ll_tag.setVisibility(View.GONE);
        wordStr = word;
        if (searchType == 1) {
            EventBus.getDefault().post(new ThemeSearchEvent(word));
        } else {
            EventBus.getDefault().post(new UserSearchEvent(word));
        }
    }


    /**
     * Example: on the first switch to user mode userFragment is not added, so one transaction
     * hides content and adds user. Switching back finds content already added and just hides user
     * and shows content, so neither is rebuilt. fragmentManager must already be set by initView.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (!to.isAdded()) { // 先判断是否被add过
            fragmentManager.beginTransaction().hide(from).add(R.id.content_frame, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            fragmentManager.beginTransaction().hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
    }


    @Override
    protected void initData() {
        // The dialog shown here is dismissed in getData's onFinished after success or error.
        dialogProgress.show();
        getData();
    }

    private void getData() {

        RequestParams params = new RequestParams(AppConfig.Url.SEARCHPAGE);
        params.addBodyParameter("Id", SpUtils.getInstance(this).getUserId());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Gson mGson = new Gson();
                // Each word list is converted only when present, and its tags are set in the order
                // the server sent them.
                word = mGson.fromJson(s, SearchWord.class);
                if (word.getData().getUserword() != null) {
                    List<String> list = new ArrayList<>();
                    for (SearchWord.DataEntity.UserwordEntity item : word.getData().getUserword()) {
                        list.add(item.getWord());
                    }

                    mTagContainerLayout1.setTags(list);
                }
                if (word.getData().getHotword() != null) {
                    List<String> list = new ArrayList<>();
                    for (SearchWord.DataEntity.HotwordEntity item : word.getData().getHotword()) {
                        list.add(item.getWord());
                    }

                    mTagContainerLayout2.setTags(list);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors are only logged, and the tag boxes stay as they were.
                LogUtils.d("========onError========");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                if (dialogProgress.isShowing())
                    dialogProgress.dismiss();
            }
        });
    }
}
