/*
 * Lists the replies to one task, building each row for the kind of reply named by the transfer's
 * pubtype: a voice reply with an in-row player, a picture that opens a browser screen, or a video
 * that opens a player screen. setData must run before rows are drawn, because getView reads
 * mTransfer and the list without null checks. One MediaPlayer is shared by all rows, together with
 * lastVoiceImageView, so starting one voice resets the icon of the last one played.
 * stopMediaPlayer releases that player and the next voice click builds a new one.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.activity.PictureBrowseActivity;
import com.cyvivia.entities.TaskDetailEntity;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.event.SetTopEvent;
import com.cyvivia.fragment.TaskListFragment;
import com.cyvivia.popup.TaskDetailReplyPopup;
import com.cyvivia.record.video.LocalVideoPlayerActivity;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.RoundImage;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class TaskDetailReplyAdapter extends BaseAdapter {
    private List<VarListEntity> mVarList;
    private Context mContext;
    private TransferEntity mTransfer;
    /**
     * Any value other than 1 takes the my-reply path in getView, where the pin button may be
     * shown.
     */
    private int type = 1;    //1 是任务详情   2 是我的回复

    public TaskDetailReplyAdapter(Context ctx, int type) {
        this.mContext = ctx;
        this.type = type;
        // Created up front so the first voice click can use it; it can later be released and set
        // to null by stopMediaPlayer.
        mp = new MediaPlayer();
    }

    /**
     * Replaces both the transfer and the list together, so the layout choice and the rows stay in
     * step, then redraws.
     */
    public void setData(TaskDetailEntity taskDetailEntity) {
        this.mTransfer = taskDetailEntity.transfer;
        this.mVarList = taskDetailEntity.varList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mVarList != null && mVarList.size() > 0 ? mVarList.size() : 0;
    }

    @Override
    public VarListEntity getItem(int i) {
        // Returns null only for a null or empty list; otherwise an index out of range throws as
        // List.get does.
        return mVarList != null && mVarList.size() > 0 ? mVarList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return mVarList != null && mVarList.size() > 0 ? i : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            // The layout is chosen only when a new row is inflated; a recycled view is reused as
            // it is, which relies on every row of one data set sharing the single mTransfer
            // pubtype.
            switch (mTransfer.pubtype) {
                case 1:
                    viewHolder = new ViewHolder();
                    view = View.inflate(mContext, R.layout.item_task_detail_voice_reply, null);
                    viewHolder.ri_head_photo = (RoundImage) view.findViewById(R.id.ri_head_photo);
                    viewHolder.tv_nick = (TextView) view.findViewById(R.id.tv_username);
                    viewHolder.tv_pubtime = (TextView) view.findViewById(R.id.tv_pubitme);
                    viewHolder.ll_play_voice = (LinearLayout) view.findViewById(R.id.play_record_voice_layout);
                    viewHolder.iv_play_voice = (ImageView) view.findViewById(R.id.play_record_voice_iv);
                    viewHolder.tv_voice_duration = (TextView) view.findViewById(R.id.voice_duration_tv);
                    viewHolder.ib_zhi_ding = (ImageButton) view.findViewById(R.id.ib_zhi_ding);
                    viewHolder.ib_show_popup = (ImageButton) view.findViewById(R.id.ib_show_popup);
                    view.setTag(viewHolder);
                    break;
                case 2:
                    viewHolder = new ViewHolder();
                    view = View.inflate(mContext, R.layout.item_task_detail_picture_reply, null);
                    viewHolder.ri_head_photo = (RoundImage) view.findViewById(R.id.ri_head_photo);
                    viewHolder.tv_nick = (TextView) view.findViewById(R.id.tv_username);
                    viewHolder.tv_pubtime = (TextView) view.findViewById(R.id.item_pubtime_tv);
                    viewHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                    viewHolder.ib_zhi_ding = (ImageButton) view.findViewById(R.id.ib_zhi_ding);
                    viewHolder.ib_show_popup = (ImageButton) view.findViewById(R.id.ib_show_popup);
                    view.setTag(viewHolder);
                    break;
                case 3:
                    viewHolder = new ViewHolder();
                    view = View.inflate(mContext, R.layout.item_task_detail_video_reply, null);
                    viewHolder.ri_head_photo = (RoundImage) view.findViewById(R.id.ri_head_photo);
                    viewHolder.tv_nick = (TextView) view.findViewById(R.id.tv_username);
                    viewHolder.tv_pubtime = (TextView) view.findViewById(R.id.tv_pubitme);
                    viewHolder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                    viewHolder.iv_play_video = (ImageView) view.findViewById(R.id.iv_play_video);
                    viewHolder.ib_zhi_ding = (ImageButton) view.findViewById(R.id.ib_zhi_ding);
                    viewHolder.ib_show_popup = (ImageButton) view.findViewById(R.id.ib_show_popup);
                    view.setTag(viewHolder);
                    break;
            }
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The pin button shows only when type is not 1 and the static
        // TaskListFragment.mCurrentPosition is not 1.
        if (type == 1) {
            viewHolder.ib_zhi_ding.setVisibility(View.GONE);
        } else {
            if (TaskListFragment.mCurrentPosition == 1) {
                viewHolder.ib_zhi_ding.setVisibility(View.GONE);
            } else {
                viewHolder.ib_zhi_ding.setVisibility(View.VISIBLE);
            }
        }

        final VarListEntity varListEntity = mVarList.get(position);
        x.image().bind(viewHolder.ri_head_photo, varListEntity.avatar);
        switch (mTransfer.pubtype) {
            case 1:
                viewHolder.tv_nick.setText(varListEntity.nick);//复用的行也要换掉上一条的文字
                viewHolder.tv_pubtime.setText(varListEntity.getJointime());
                viewHolder.tv_voice_duration.setText(varListEntity.secends);
                // A final copy lets the click listener reach this row's holder.
                final ViewHolder finalViewHolder = viewHolder;
                viewHolder.ll_play_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the previous row's animation and puts back its static icon before
                        // a new voice starts.
                        if (lastVoiceImageView != null) {
                            lastVoiceImageView.clearAnimation();
                            lastVoiceImageView.setImageResource(R.mipmap.yuyin3);
                        }
                        // A reply with an empty attachment ignores the click.
                        if (!TextUtils.isEmpty(varListEntity.attachment)) {
                            finalViewHolder.iv_play_voice.clearAnimation();
                            finalViewHolder.iv_play_voice.setImageResource(R.mipmap.yuyin3);
                            // voice_play_anim replaces the static icon, and its drawable is
                            // started as an AnimationDrawable just below.
                            finalViewHolder.iv_play_voice.setImageResource(R.anim.voice_play_anim);
                            AnimationDrawable drawable = (AnimationDrawable) finalViewHolder.iv_play_voice
                                    .getDrawable();
                            drawable.start();
                            if (mp == null) {//页面暂停时已释放
                                mp = new MediaPlayer();
                            }
                            // Stops a voice still playing from this or another row, since one
                            // player serves every row.
                            if (mp.isPlaying()) {
                                mp.stop();
                            }
                            try {
                                // reset returns the player to its idle state so setDataSource is
                                // accepted whatever state it was in.
                                mp.reset();
                                mp.setDataSource(varListEntity.attachment);
                                mp.prepareAsync();//网络地址在后台准备，准备好后播放
                            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                                e.printStackTrace();
                                finalViewHolder.iv_play_voice.setImageResource(R.mipmap.yuyin3);
                                UIUtils.ToastMessage(mContext, "播放失败");
                            }
                            // The listeners are set again on each click, replacing those of an
                            // earlier row, so the callbacks change only the icon of the row
                            // clicked last.
                            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.start();
                                }
                            });
                            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not go on to call the completion listener.
                                    mp.reset();
                                    finalViewHolder.iv_play_voice.setImageResource(R.mipmap.yuyin3);
                                    UIUtils.ToastMessage(mContext, "播放失败");
                                    return true;
                                }
                            });
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Putting back yuyin3 drops the animation drawable, which
                                    // stops the playing look.
                                    mp.stop();
                                    finalViewHolder.iv_play_voice.setImageResource(R.mipmap.yuyin3);
                                }
                            });
                            // Remembered so the next click on any row can reset this icon.
                            lastVoiceImageView = finalViewHolder.iv_play_voice;
                        }
                    }
                });
                break;
            case 2:
                viewHolder.tv_nick.setText(varListEntity.nick);
                viewHolder.tv_pubtime.setText(varListEntity.getJointime());
                x.image().bind(viewHolder.iv_image, varListEntity.attachment);
                viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the list at click time rather than the captured entity, so the URL
                        // comes from whatever list the adapter holds when tapped.
                        mContext.startActivity(new Intent(mContext, PictureBrowseActivity.class).putExtra("URL",mVarList.get(position).attachment));
                        LogUtils.d("==============" + mVarList.get(position).attachment);
                    }
                });
                break;
            case 3:
                viewHolder.tv_nick.setText(varListEntity.nick);
                viewHolder.tv_pubtime.setText(varListEntity.getJointime());
                x.image().bind(viewHolder.ri_head_photo, varListEntity.avatar);
                // The thumb fills the preview image; the attachment itself is passed only to the
                // player screen.
                x.image().bind(viewHolder.iv_image, varListEntity.thumb);
                viewHolder.iv_play_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, LocalVideoPlayerActivity.class);
                        intent.putExtra("output", varListEntity.attachment);
                        mContext.startActivity(intent);
                    }
                });
                break;
        }
        viewHolder.ib_zhi_ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is already first, so tapping it does nothing; any other position is
                // shown in a toast and posted as a SetTopEvent carrying its index.
                if (position != 0) {
                    UIUtils.ToastMessage(mContext, "置顶！" + position);
                    EventBus.getDefault().post(new SetTopEvent(position));
                }

            }
        });

        viewHolder.ib_show_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built for each tap, bound to this row's entity.
                TaskDetailReplyPopup taskDetailReplyPopup = new TaskDetailReplyPopup(mContext, varListEntity);
                taskDetailReplyPopup.show(v);
            }
        });
        return view;
    }

    private MediaPlayer mp;

    /**
     * Holds one row's views; fields that the chosen layout lacks stay null, e.g. ll_play_voice in
     * picture rows.
     */
    class ViewHolder {
        RoundImage ri_head_photo;
        TextView tv_nick;
        TextView tv_pubtime;
        LinearLayout ll_play_voice;
        ImageView iv_play_voice;
        ImageView iv_play_video;
        TextView tv_voice_duration;
        ImageView iv_image;
        ImageButton ib_zhi_ding;
        ImageButton ib_show_popup;

    }

    /**
     * Replaces the contents while keeping the same list object; it does not call
     * notifyDataSetChanged or change mTransfer, so the caller must refresh the list.
     */
    public void addItem(List<VarListEntity> varList) {
        if (mVarList == null) {
            mVarList = new ArrayList<>();
        }
        mVarList.clear();
        mVarList.addAll(varList);
    }

    private ImageView lastVoiceImageView;

    /**
     * Frees the shared player and sets it to null, so the next voice click creates a fresh one.
     */
    public void stopMediaPlayer() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }
}
