/*
 * Shows and edits the signed-in user's profile: nickname, birthday, phone, spoken languages and
 * avatar, plus entries for password change and logout. initData posts the user id to the profile
 * endpoint and fills the text views from the JSON reply. Each edit dialog or returned activity
 * result updates its text view at once, shows dialogProgress and calls UpadeUserInfo with one
 * field name and value. UpadeUserInfo sends that single field, caches the returned profile in the
 * "CDI_CONFIG" preferences on success, and its onFinished dismisses the progress dialog that the
 * caller showed. The avatar flow chains a photo source, a crop step and a background Base64
 * encoding before upload.
 */
package com.cyvivia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.dialog.ActionSheetDialog;
import com.cyvivia.dialog.CustomDialog;
import com.cyvivia.dialog.TimePickerDialog;
import com.cyvivia.domain.Lanuage;
import com.cyvivia.utils.FileUtils;
import com.cyvivia.utils.ImageUtils;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.PhotoUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.RoundImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rl_head_photo)
    private RelativeLayout rlHeadPhoto;//显示拍照或者选择图片对话框
    @ViewInject(R.id.rl_edit_username)
    private RelativeLayout rlSetUserName;//修改用户名
    @ViewInject(R.id.rl_sex)
    private RelativeLayout selectSex;//选择性别
    @ViewInject(R.id.rl_lanuage)
    private RelativeLayout rlLanuage;//选择语种
    @ViewInject(R.id.rl_modifyePwd)
    private RelativeLayout modifyPwd;//修改密码
    @ViewInject(R.id.rl_birthday)
    private RelativeLayout selectBir;//选择生日
    @ViewInject(R.id.rl_changePhone)
    private RelativeLayout changePhone;//修改手机号码
    @ViewInject(R.id.toolbar_right_tv)
    private TextView saveUserInfo;//保存
    @ViewInject(R.id.tv_username)
    private TextView tvUsername;
    @ViewInject(R.id.tv_sex)
    private TextView tvSex;
    @ViewInject(R.id.tv_lanuage)
    private TextView tvLanuage;
    @ViewInject(R.id.tv_bir)
    private TextView tvBir;
    @ViewInject(R.id.tv_phone)
    private TextView tvPhone;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;//返回
    @ViewInject(R.id.rl_loginout)
    private RelativeLayout rl_loginout;//退出登录
    @ViewInject(R.id.item_head_photo_ri)
    private RoundImage headPhoto;//头像
    /**
     * Languages parsed from the profile reply in initData; each entry holds the Id and name from
     * one element of the "voice" array.
     */
    private ArrayList<Lanuage> lanuageList = new ArrayList<>();
    /**
     * Returned by PhotoUtils.takePicture and read back when request code 1 returns;
     * onActivityResult sets it to null after that case, whatever the result.
     */
    private String mCameraImagePath;//拍照路径
    /**
     * Display text and id handed back by SelectLanuageActivity; only the id is sent to the server.
     */
    private String lanuageStr = "";//语种名字
    private String lanuageId = "";//语种Id

    /**
     * Request code for SelectLanuageActivity; onActivityResult matches the same constant, so the
     * two must stay equal.
     */
    private final int SELECT_LANUAGE = 4;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);

    }

    @Override
    protected void initView() {
        // Stays visible until initData's request reaches onFinished, which dismisses it whether
        // the call succeeds, fails or is cancelled.
        dialogProgress.show();
        back.setOnClickListener(this);
        rlHeadPhoto.setOnClickListener(this);
        rlSetUserName.setOnClickListener(this);
        selectSex.setOnClickListener(this);
        rlLanuage.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        selectBir.setOnClickListener(this);
        changePhone.setOnClickListener(this);
        saveUserInfo.setOnClickListener(this);
        rl_loginout.setOnClickListener(this);

    }

    /**
     * 获取用户信息
     */
    @Override
    protected void initData() {
        RequestParams params = new RequestParams(AppConfig.Url.USER_INFO);
        params.addBodyParameter("Id", SpUtils.getInstance(this).getUserId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("======获取用户信息======"+result);
                try {
                    JSONObject jobj=new JSONObject(result);
                    // Only a reply with result 1 fills the views; any other value leaves them as
                    // they are, and malformed JSON is only printed.
                    if(jobj.optInt("result")==1){
                        JSONObject obj = jobj.optJSONObject("data");
                        tvUsername.setText(obj.optString("nick",""));
                        // A missing "sex" defaults to 1 and so shows the first label; any value
                        // other than 1 shows the second.
                        tvSex.setText(obj.optInt("sex",1)==1?"男":"女");
                        tvBir.setText(obj.optString("birthday",""));
                        tvPhone.setText(obj.optString("bindphone",""));
                        JSONArray array=obj.optJSONArray("voice");
                        // Starts with one tab and adds a tab before each name, so names "A" and
                        // "B" give "\t\tA\tB".
                        String lunStr="\t";
                        for(int i=0;i<array.length();i++){
                            JSONObject o=array.optJSONObject(i);
                            Lanuage luange=new Lanuage();
                            luange.setId( o.optInt("Id"));
                            luange.setName(o.optString("name",""));
                            lanuageList.add(luange);
                            lunStr+="\t"+o.optString("name","");
                        }
                        tvLanuage.setText(lunStr);
                        String	avatar = obj.optString("avatar", "");
                        // xUtils loads the avatar address asynchronously into the round image
                        // view.
                        x.image().bind(headPhoto,avatar);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=====onError========="+ex.getMessage());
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
     * 设置用户名
     */
    private void setUserName() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.modify_nickname));

        // The positive slot carries the cancel label and only closes the dialog; the negative slot
        // below carries the modify label and submits.
        builder.setPositiveButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.modify), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label changes before the server replies, so it shows the new nickname even
                // if the update then fails.
                tvUsername.setText(builder.getContent());
                dialog.dismiss();
                dialogProgress.setMessage("更新中...");
                dialogProgress.show();
                UpadeUserInfo("nick", builder.getContent());
            }
        });
        builder.create().show();

        // Prefills the input with the nickname currently shown; this runs after create().show() on
        // the same builder.
        builder.setContent(tvUsername.getText().toString());
        builder.setInputType(1);
    }

    /**
     * 设置生日
     */
    private void setSelectBir() {
        final TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_bir));

        builder.setPositiveButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.modify), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Like the nickname flow, the label takes the picked date before the upload result
                // is known; builder.getTime() supplies both the label and the "birthday" value.
                tvBir.setText(builder.getTime());
                //上传生日
                dialogProgress.setMessage("更新中...");
                dialogProgress.show();
                UpadeUserInfo("birthday", builder.getTime());
            }
        });
        builder.create().show();

    }

    /**
     * 上传头像
     */
    private void showDialog() {
        ActionSheetDialog.Builder builder = new ActionSheetDialog.Builder(this, this);
        builder.setPositiveButton(getResources().getString(R.string.upload_pictures), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Keeps the path of the photo to be taken so the request code 1 branch of
                // onActivityResult can crop it.
                mCameraImagePath = PhotoUtils.takePicture(UserInfoActivity.this);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.select_photos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PhotoUtils.selectPhoto(UserInfoActivity.this);
            }
        });
        builder.create().show();
    }

    /**
     * 选择性别
     */
    private void selectSex() {
        ActionSheetDialog.Builder builder = new ActionSheetDialog.Builder(this, this);
        builder.setPositiveButton(getResources().getString(R.string.man), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the label changes here; this dialog sends nothing to the server.
                tvSex.setText(getResources().getString(R.string.man));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.female), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tvSex.setText(getResources().getString(R.string.female));
            }
        });
        builder.create().show();


    }

    /**
     * 修改手机号码
     */
    private void changePhone() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.modify_phone));
        builder.setPositiveButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Submits the typed number as the "phone" field; the label changes first, then the
        // progress dialog shows, and the dialog closes last.
        builder.setNegativeButton(getResources().getString(R.string.modify), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tvPhone.setText(builder.getContent());
                //上传电话号码
                dialogProgress.setMessage("更新中...");
                dialogProgress.show();
                UpadeUserInfo("phone", builder.getContent());
                dialog.dismiss();

            }
        });
        builder.create().show();
        // Prefills with the shown number; onClick only opens this dialog while that number is
        // empty, so the input starts blank.
        builder.setContent(tvPhone.getText().toString());
        builder.setInputType(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0, 1 and 2 form the avatar chain: 0 and 1 each hand an image to
        // PhotoUtils.cropPhoto, and 2 receives the cropped file path and uploads it.
        switch (requestCode) {
            case 0:
                // Code 0 expects a content Uri in the result Intent; a cancelled pick or a missing
                // Uri is ignored.
                if (data != null && resultCode == RESULT_OK && data.getData() != null) {
                    // Cropping is skipped with a toast when FileUtils reports no SD card.
                    if (!FileUtils.isSDCardAvailable()) {
                        Toast.makeText(this, "SD卡不可用,请检查", Toast.LENGTH_SHORT).show();
                    } else {
                        Uri uri = data.getData();
                        PhotoUtils.cropPhoto(this, this, uri, null);
                    }

                }
                break;

            case 1:
                // Code 1 carries no data; it relies on the path stored by showDialog, passed as
                // the file argument with a null Uri.
                if (resultCode == RESULT_OK && mCameraImagePath != null) {
                    LogUtils.d("=======拍照========="+mCameraImagePath);
                    PhotoUtils.cropPhoto(this, this, null, mCameraImagePath);
                }
                // Cleared on every code 1 result, success or not, so a later result cannot reuse
                // an old photo path.
                mCameraImagePath = null;
                break;

            case 2:
                if (data != null && resultCode == RESULT_OK && data.getStringExtra("path") != null) {
                    LogUtils.d("========裁剪========="+data.getStringExtra("path"));
                    // Stored in a field because the anonymous Runnable below reads it after this
                    // method returns.
                    imagePath = data.getStringExtra("path");
                    // Shows the cropped image right away, before the upload has finished.
                    x.image().bind(headPhoto,imagePath);
                    dialogProgress.setMessage("更新中...");
                    dialogProgress.show();
                    // Decoding and Base64-encoding the bitmap runs on a new thread; UpadeUserInfo
                    // is then called from that thread and starts its own asynchronous post.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String base64Str= ImageUtils.bitmap2Base64(PhotoUtils.getBitmapFromFile(imagePath), 50);
                            UpadeUserInfo("avatar", base64Str);
                            LogUtils.d("======Base64=======》"+base64Str);
                        }
                    }).start();

                }
                break;

            case SELECT_LANUAGE:
                // Both extras must be non-empty; otherwise the language label and the server stay
                // unchanged.
                if (data != null && resultCode == RESULT_OK&&!data.getStringExtra("lanuageStr").isEmpty()&&!data.getStringExtra("lanuageId").isEmpty()) {
                    lanuageId = data.getStringExtra("lanuageId");
                    lanuageStr = data.getStringExtra("lanuageStr");
                    tvLanuage.setText(lanuageStr);
                    dialogProgress.setMessage("更新中...");
                    dialogProgress.show();
                    UpadeUserInfo("voice",lanuageId);
                    LogUtils.d("======Id======="+lanuageId);
                    LogUtils.d("======Str======="+lanuageStr);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Path of the last cropped avatar, written on request code 2 and read by the upload thread.
     */
    private String imagePath="";
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.rl_head_photo:
                showDialog();
                break;
            case R.id.rl_edit_username:
                setUserName();
                break;
            // Sex cannot be edited from here; a tap only shows a toast.
            case R.id.rl_sex:
                //不能修改性别
                Toast.makeText(this, "性别选定之后不能修改！", Toast.LENGTH_LONG).show();
                break;
            case R.id.rl_birthday:
                setSelectBir();
                break;
            case R.id.rl_lanuage:
                //跳转页面
                startActivityForResult(new Intent(this, SelectLanuageActivity.class), SELECT_LANUAGE);
                break;
            case R.id.rl_changePhone:
                //没有号码时才能修改
                if(tvPhone.getText().toString().isEmpty()){
                    changePhone();
                }else{
                    Toast.makeText(this, "手机号不能更换！", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.rl_modifyePwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            //退出
            case R.id.rl_loginout:
                LogUtils.d("=========退出登录===========");
                // Clears the stored preferences first and then sets the first-install flag, so
                // that flag is written after the clear and survives it.
                SpUtils.getInstance(this).clear();
                SpUtils.getInstance(this).setFirstInstall(false);
                startActivity(new Intent(this, LoginActivity.class));
                // Closing this screen after starting LoginActivity removes it from the back stack.
                finish();
                break;
            default:
                break;

        }
    }


    /**
     * Posts the stored user id plus one key/value pair to the update endpoint, e.g. ("nick",
     * "Tom") or ("voice", languageId). On result 1 it shows a success toast, copies phone, Id,
     * nick, money, avatar, sex and storesum from the reply into "CDI_CONFIG" and calls
     * PhotoUtils.deleteImageFile. Any other result or a network error shows a failure toast.
     * onFinished dismisses dialogProgress, so every caller shows it before calling.
     */
    private void UpadeUserInfo(String key,String value) {
        RequestParams params = new RequestParams(AppConfig.Url.UPDATE_USER);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        params.addBodyParameter(key,value);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LogUtils.d("=======onSuccess======="+result);
                try {
                    JSONObject jobj=new JSONObject(result);
                    if(jobj.optInt("result")==1){
                        LogUtils.d("=======onSuccess======="+jobj.toString());
                        Toast.makeText(UserInfoActivity.this, "修改成功！", Toast.LENGTH_LONG).show();
                        JSONObject obj=jobj.optJSONObject("data");
                        SharedPreferences sp = getSharedPreferences("CDI_CONFIG", MODE_PRIVATE);
                        SharedPreferences.Editor mEdit = sp.edit();
                        mEdit.putString("phone", obj.optString("phone"));
                        mEdit.putString("Id", obj.optString("Id"));
                        mEdit.putString("nick", obj.optString("nick"));
                        mEdit.putString("money", obj.optString("money") + "");
                        mEdit.putString("avatar", obj.optString("avatar"));
                        mEdit.putInt("sex", obj.optInt("sex"));
                        // storesum is read as an int and stored as a string, so 3 is saved as "3";
                        // sex above is stored as an int.
                        mEdit.putString("storesum", obj.optInt("storesum") + "");
                        // commit writes synchronously, so the values are on disk before the cached
                        // image is removed.
                        mEdit.commit();
                        //删除缓存图片
                        PhotoUtils.deleteImageFile();
                    }else{
                        Toast.makeText(UserInfoActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=====onError=======");
                Toast.makeText(UserInfoActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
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
}
