/*
 * Lets the user report a task. On opening it fetches the list of report reasons and the current
 * user's lock state, and it reads the reported task id, task type and user id from the launching
 * Intent. The reason popup works from the fetched list and from the button that shows the chosen
 * reason. Submit posts the reason, the free text and the ids to ADD_REPORT and toasts the server's
 * message. The reasons request and the report request both dismiss the shared progress dialog when
 * they finish.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.domain.AddStoreBean;
import com.cyvivia.domain.ReporttitleBean;
import com.cyvivia.popup.ChooseResonPopup;
import com.cyvivia.record.video.ToastUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.DialogProgress;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.choose_reason_btn)
    private Button choose_reason_btn;

    @ViewInject(R.id.report_tijiao_but)
    private Button report_tijiao_but;

    @ViewInject(R.id.report_qita_et)
    private EditText report_qita_et;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mLeftBtn;

    /**
     * Reason titles from reporttitle; the list stays null until that request returns result "1".
     */
    private List<String> reptitleList;

    private String tasktype;
    private String userid;
    private String task_id;
    /**
     * Lock state from user_info. It is 0 until the answer arrives, so a failed or slow lookup
     * leaves submission open, while 3 blocks it.
     */
    private int islock;
    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        // This request runs without showing the progress dialog, though its onFinished dismisses
        // it.
        reporttitle(AppConfig.Url.REPORTTITLE);
        choose_reason_btn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        mTitle.setText(R.string.report);
        report_tijiao_but.setOnClickListener(this);

        // Ids of the item being reported; each is null when the launching Intent lacks that extra.
        Intent intent = getIntent();
        if (intent != null) {
            task_id = intent.getStringExtra("task_id");
            tasktype = intent.getStringExtra("tasktype");
            userid = intent.getStringExtra("userid");
        }
        // Uses the signed-in user's id from SpUtils to fetch their islock value.
        user_info(SpUtils.getInstance(this).getUserId(),
                AppConfig.Url.USER_INFO);
    }

    @Override
    protected void initData() {
        dialogProgress = new DialogProgress(this);
        dialogProgress.setMessage("加载中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
               finish();
                break;
            case R.id.choose_reason_btn:
                // The list is passed as it stands at tap time, so it is null if the reasons
                // request has not yet succeeded.
                ChooseResonPopup chooseResonPopup = new ChooseResonPopup(this, choose_reason_btn, reptitleList);
                chooseResonPopup.show(v);
                break;
            case R.id.report_tijiao_but:
                // On this screen 3 means the user is muted: the toast says so and nothing is sent.
                if(3==islock){
                    ToastUtils.showToast("用户已被禁言");
                }else {
                    // The reason is read back from the button's label, and the default label
                    // R.string.report_yuanyin counts as no reason. Example: an unchanged label
                    // with an empty text box gives the empty-content toast, while an unchanged
                    // label with text sends reason "" plus the text. The text is not trimmed, so
                    // spaces count as content.
                    String cause = choose_reason_btn.getText().toString();
                    String qita = report_qita_et.getText().toString();
                    if (choose_reason_btn.getText().toString().equals(getResources().getString(R.string.report_yuanyin))) {
                        cause = "";
                    }
                    if (TextUtils.isEmpty(cause) && TextUtils.isEmpty(qita)) {
                        ToastUtils.showToast("举报内容不能为空");
                    } else {
                        // Shown here and dismissed in add_report's onFinished, which runs after
                        // success or error.
                        dialogProgress.show();
                        add_report(task_id, tasktype, userid, SpUtils.getInstance(this).getUserId(), cause, qita,
                                AppConfig.Url.ADD_REPORT);
                    }
                }
                break;

        }
    }

    private void reporttitle(String url) {
        RequestParams params = new RequestParams(url);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson mGson = new Gson();
                ReporttitleBean reporttitleBean = mGson.fromJson(result, ReporttitleBean.class);
                // Only result "1" fills the list; other results and errors keep the previous
                // value.
                if ("1".equals(reporttitleBean.getResult())) {
                    reptitleList = reporttitleBean.getData().getReptitle();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialogProgress.dismiss();
            }
        });
    }

    /**
     * Posts the six values as form body fields, then toasts the server's msg on success or a fixed
     * failure text on error.
     */
    private void add_report(final String taskid, final String tasktype,
                            final String userid,final String informerid, final String reason, final String content,
                            String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("taskid",taskid);
        params.addBodyParameter("tasktype",tasktype);
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("informerid",informerid);
        params.addBodyParameter("reason",reason);
        params.addBodyParameter("content",content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson mGson = new Gson();
                AddStoreBean addStoreBean = mGson.fromJson(result, AddStoreBean.class);
                Toast.makeText(ReportActivity.this, addStoreBean.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ReportActivity.this, "举报失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dialogProgress.dismiss();
            }
        });
    }
    /**
     * Reads "result" and, when it is 1, takes data.islock; a parse failure is printed and islock
     * keeps its earlier value.
     */
    private void user_info(String Id, String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("Id", Id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    int code = jobj.optInt("result");
                    if (code == 1) {
                        JSONObject obj = jobj.optJSONObject("data");
                        islock = obj.optInt("islock");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }
}
