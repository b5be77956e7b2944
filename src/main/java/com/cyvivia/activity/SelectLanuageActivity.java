/*
 * Loads a list of voices from the server into a grid, then on leaving the screen returns the
 * selected entries to the caller. `initData` fills `lanuageList`, and both exits read the
 * `isSelect` flags of those same objects: the toolbar back button and the system back key. Each
 * exit builds a tab-separated name string and a comma-terminated id string and sets `RESULT_OK`,
 * even when nothing is selected.
 */
package com.cyvivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.SelectLanuageAdapter;
import com.cyvivia.domain.Lanuage;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_select_lanuage)
public class SelectLanuageActivity extends BaseActivity {
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;
    @ViewInject(R.id.mGridView)
    private GridView mGridView;
    private SelectLanuageAdapter mAdapter;
    /**
     * Filled once by `initData` and read again on exit to find the selected entries.
     */
    private ArrayList<Lanuage> lanuageList = new ArrayList<>();

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lanuageStr = "";
                String lanuageid = "";
                for (Lanuage lu : lanuageList) {
                    if (lu.isSelect()) {
                        LogUtils.d("=====选中口音======" + lu.getName());
                        // Each name is prefixed with a tab and each id is followed by a comma.
                        // Selecting "A" (id 3) and "B" (id 7) gives "\tA\tB" and "3,7,". With no
                        // selection, both strings stay empty.
                        lanuageStr += ("\t" + lu.getName());
                        lanuageid = lanuageid + lu.getId() + ",";
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("lanuageStr", lanuageStr);
                intent.putExtra("lanuageId", lanuageid);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mAdapter = new SelectLanuageAdapter(this);
        mGridView.setAdapter(mAdapter);

        // Shown here and dismissed in `initData`'s `onFinished`, whether the request succeeds or
        // fails.
        dialogProgress.setMessage("加载中...");
        dialogProgress.show();
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams(AppConfig.Url.GET_VOICE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d("======获取用户信息======" + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    // Only a result of 1 fills the grid; any other result leaves it empty with no
                    // message.
                    if (jobj.optInt("result") == 1) {

                        JSONArray array = jobj.optJSONObject("data").optJSONArray("voices");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.optJSONObject(i);
                            Lanuage luange = new Lanuage();
                            // Reads the id from key "Id" with a capital I; the name defaults to an
                            // empty string.
                            luange.setId(o.optInt("Id"));
                            luange.setName(o.optString("name", ""));
                            lanuageList.add(luange);
                        }

                        mAdapter.addItem(lanuageList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=====onError========="+ex.getMessage());
                UIUtils.ToastMessage(SelectLanuageActivity.this, "加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    @Override
    public void onBackPressed() {

        String lanuageStr = "";
        String lanuageid = "";
        for (Lanuage lu : lanuageList) {
            if (lu.isSelect()) {
                LogUtils.d("=====选中口音======" + lu.getName());
                lanuageStr += ("\t" + lu.getName());
                lanuageid = lanuageid + lu.getId() + ",";
            }
        }

        Intent intent = new Intent();
        intent.putExtra("lanuageStr", lanuageStr);
        intent.putExtra("lanuageId", lanuageid);
        // The result is set before `super.onBackPressed` finishes the activity, so the caller
        // receives it.
        setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
    }
}
