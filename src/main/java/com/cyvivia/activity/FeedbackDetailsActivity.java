/*
 * Shows one feedback thread and lets the user post a reply to it. initView reads the thread id
 * from the "fbid" intent extra and posts it to the detail endpoint. On a "1" result the returned
 * entries replace the contents of alllist, and updateData reloads the adapter with them. initData
 * creates the adapter and adds a text watcher that swaps the hint row for the send button once the
 * input holds text. onClick sends the typed text with the stored user id and the same fbid, and a
 * successful reply is appended to the list locally rather than fetched again.
 */
package com.cyvivia.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.FeedbackdetailsAdapter;
import com.cyvivia.domain.AddFeedbackBean;
import com.cyvivia.domain.Feedback;
import com.cyvivia.domain.FeedbackDetailBean;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedbackdetails)
public class FeedbackDetailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created in initData; updateData and the reply callback both write into it.
     */
    FeedbackdetailsAdapter adapter;
    /**
     * Thread id taken from the launching intent; it is sent with the detail request and with every
     * reply, so replies attach to this thread.
     */
    private String fbid;

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;

    @ViewInject(R.id.myfeedback_edit_rl) private RelativeLayout myfeedback_edit_rl;
    @ViewInject(R.id.myfeedback_lv)
    private ListView myfeedback_lv;
    @ViewInject(R.id.myfeedback_but)
    private Button myfeedback_but;
    @ViewInject(R.id.myfeedback_text_et)
    private EditText myfeedback_text_et;
    @ViewInject(R.id.myfeedback_text_ll)
    private LinearLayout myfeedback_text_ll;

    String msgtype = null;

    /**
     * Entries from the most recent detail fetch; emptied and refilled on each successful fetch.
     */
    List<Feedback> alllist= new ArrayList<Feedback>();

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        fbid = getIntent().getStringExtra("fbid");
        // The request is asynchronous; its entries reach the screen later through alllist and
        // updateData.
        feedbackdetail(fbid,AppConfig.Url.FEEDBACKDETAIL );
        toolbar_title_tv.setText(R.string.feedback_details);
        toolbar_left_ib.setOnClickListener(this);
        myfeedback_but.setOnClickListener(this);
    }

    @Override
    protected void initData() {
          adapter = new FeedbackdetailsAdapter(this);
          myfeedback_lv.setAdapter(adapter);
          adapter.addItem(alllist);
          // The reply input row is made visible here.
          myfeedback_edit_rl.setVisibility(View.VISIBLE);
        myfeedback_text_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                System.out.println("///3333 afterTextChanged  监听输入的变化");
                // Example: typing "a" gives length 1, so the hint row hides and the send button
                // shows; deleting back to "" reverses it. The button only appears while there is
                // text.
                if (myfeedback_text_et.getText().toString().length()==0){
                         myfeedback_text_ll.setVisibility(View.VISIBLE);
                         myfeedback_but.setVisibility(View.GONE);
                     }else {
                         myfeedback_text_ll.setVisibility(View.GONE);
                         myfeedback_but.setVisibility(View.VISIBLE);
                     }
            }
        });
    }

    private void updateData() {
        // Clearing first stops a repeated fetch from showing the old entries twice.
        adapter.clear();
        adapter.addItem(alllist);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.myfeedback_but:
                String feedback = myfeedback_text_et.getText().toString();
                // TextUtils.isEmpty only rejects null or zero length, so whitespace-only text
                // passes and is sent.
                if (TextUtils.isEmpty(feedback)){

                    Toast.makeText(this, getResources().getString(R.string.feedback_not_null),Toast.LENGTH_SHORT).show();
                }else {
                    // Replies send the phone parameter as an empty string.
                    add_feedback(SpUtils.getInstance(this).getUserId(),feedback,"",fbid,AppConfig.Url.ADD_FEEDBACK );
                }

                break;

        }
    }
    /**
     * 反馈详情的请求
     * @param fbid
     * @param url
     */
    private void feedbackdetail(String fbid, String url)
    {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("fbid",fbid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                FeedbackDetailBean bean = new Gson().fromJson(result,FeedbackDetailBean.class);
                // Only the result code "1" counts as success; any other value shows the failure
                // toast and leaves the current list unchanged.
                if ("1".equals(bean.getResult())) {
                    // Calling removeAll with the list itself empties it, the same as clear().
                    alllist.removeAll(alllist);
                    List<Feedback> list = bean.getData().getFeedback();
                    alllist.addAll(list);
                    updateData();
                }else {
                    Toast.makeText(FeedbackDetailsActivity.this,"获取失败",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(FeedbackDetailsActivity.this,"获取失败",Toast.LENGTH_SHORT).show();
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
     *反馈列表的添加
     * @param userid 用户标识
     *@param content 内容
     * @param phone 联系方式
     * @param fbid 反馈标识
     */
    private void add_feedback(String userid, final String content, String phone, String fbid, String url){

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("content",content);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("fbid",fbid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AddFeedbackBean bean = new Gson().fromJson(result, AddFeedbackBean.class);
                if ("1".equals(bean.getResult())) {
                    // Built from the text just sent, with the four other constructor arguments as
                    // empty strings, so the appended row carries only the content.
                    Feedback feedback = new Feedback("", content,"","","");
                    adapter.addItem(feedback);
                    // A reply does not change alllist, so its size is the position just after the
                    // fetched entries; with 5 fetched entries, position 5 is requested.
                    myfeedback_lv.smoothScrollToPosition(alllist.size()); //平滑的移动到指定item
                    // Clearing the input fires the text watcher, which hides the send button
                    // again.
                    myfeedback_text_et.setText("");
                    Toast.makeText(FeedbackDetailsActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(FeedbackDetailsActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure shows the same toast as a rejected reply, and the typed text
                // stays in the field for another try.
                Toast.makeText(FeedbackDetailsActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
