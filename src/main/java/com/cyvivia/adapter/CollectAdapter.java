/*
 * Shows collected posts through a BaseAdapter that reuses row views, caching child views in a
 * ViewHolder kept in each row's tag. getView fills the publisher header, then uses the item's type
 * to show one content area: a voice bar that plays audio from a URL, an image that opens a picture
 * browser, a video thumbnail that opens a player, or a text footer. All voice rows share the one
 * MediaPlayer field and the lastVoiceImageView field. Starting a new clip therefore releases the
 * previous player and resets the previous row's icon. stopMediaPlayer is public so the host can
 * release the current player.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.R;
import com.cyvivia.activity.PictureBrowseActivity;
import com.cyvivia.domain.StoreListBean;
import com.cyvivia.record.video.LocalVideoPlayerActivity;

import java.io.IOException;
import java.util.List;

import org.xutils.x;

/**
 * 收藏的适配器
 */
public class CollectAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in. getCount and getItem read it directly, so changes made by
     * the caller show up on the next refresh.
     */
    private List<StoreListBean.Data.VarList> list;
    /**
     * One player shared by the whole adapter. It is replaced on each voice tap that has content
     * and released by stopMediaPlayer.
     */
    private MediaPlayer mp;
    private Context mContext;

    public CollectAdapter(Context context, List<StoreListBean.Data.VarList> collectlist) {
        super();
        this.list = collectlist;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the position and not the item when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StoreListBean.Data.VarList bean = list.get(position);
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a row is inflated and its
        // child views are cached once. Otherwise the holder is taken from the tag, and every view
        // below must be set again because a reused row still shows the previous item.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect_list, null, false);
            holder.head_photo_ri = (ImageView) convertView.findViewById(R.id.item_collect_head_photo_ri);
            holder.nickname_tv = (TextView) convertView.findViewById(R.id.item_collect_nickname_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.item_collect_time_tv);
            holder.bot_ll = (LinearLayout) convertView.findViewById(R.id.item_collect_bot_ll);
            holder.audio_ll = (LinearLayout) convertView.findViewById(R.id.item_collect_audio_ll);
            holder.audio_iv = (ImageView) convertView.findViewById(R.id.item_collect_audio_iv);
            holder.video_iv = (ImageView) convertView.findViewById(R.id.item_collect_video_iv);
            holder.pic_iv = (ImageView) convertView.findViewById(R.id.item_collect_pic_iv);
            holder.bot_ri = (ImageView) convertView.findViewById(R.id.item_collect_bot_ri);
            holder.bot_tv = (TextView) convertView.findViewById(R.id.item_collect_bot_tv);
            holder.audio_tv = (TextView) convertView.findViewById(R.id.item_collect_audio_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //发布人头像
        if ("".equals(bean.getAvatar())) {
            holder.head_photo_ri.setImageResource(R.mipmap.ic_launcher);
        } else {
            x.image().bind(holder.head_photo_ri, bean.getAvatar());
        }
        //发布人昵称
        holder.nickname_tv.setText(bean.getNick() == null ? bean.getUserid() : bean.getNick());
        //发布人发布时间
        holder.time_tv.setText(bean.getPubtime());

        //音频
        if (bean.getType() == 1) {
            holder.audio_ll.setVisibility(View.VISIBLE);
            holder.video_iv.setVisibility(View.GONE);
            holder.pic_iv.setVisibility(View.GONE);
            holder.bot_ll.setVisibility(View.GONE);
            //设置语音播放时长
            holder.audio_tv.setText(bean.getSecends());
            // A new listener is set on each bind, so a click always acts on the bean for the row's
            // current position.
            holder.audio_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //先停止上一个语音播放动画
                    if (null != lastVoiceImageView){
                        lastVoiceImageView.clearAnimation();
                        lastVoiceImageView.setImageResource(R.mipmap.yuyin3);
                    }
                    // With empty content nothing plays, the old player keeps running, and this row
                    // does not become the last voice view.
                    if (!TextUtils.isEmpty(bean.getContent())) {
                        //语音播放动画
                        holder.audio_iv.clearAnimation();
                        holder.audio_iv.setImageResource(R.mipmap.yuyin3);
                        holder.audio_iv.setImageResource(R.anim.voice_play_anim);
                        final AnimationDrawable drawable = (AnimationDrawable) holder.audio_iv.getDrawable();
                        drawable.start();
                        //先停止上一个语音
                        stopMediaPlayer();
                        mp = new MediaPlayer();
                        //播放失败：释放播放器，停止播放动画并提示
                        final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                mp.release();
                                holder.audio_iv.setImageResource(R.mipmap.yuyin3);
                                Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        };
                        mp.setOnErrorListener(errorListener);
                        // prepareAsync returns at once, and playback starts only when onPrepared
                        // fires.
                        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        // Exceptions thrown synchronously are routed through the same error
                        // listener with what and extra set to 0. This resets the icon and shows
                        // the toast just as an asynchronous failure would.
                        try {
                            mp.setDataSource(bean.getContent());
                            mp.prepareAsync();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            errorListener.onError(mp, 0, 0);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            errorListener.onError(mp, 0, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                            errorListener.onError(mp, 0, 0);
                        }

                        // When playback ends, the player is released and the animated icon is
                        // swapped back to the static frame.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                mp.release();
                                //播放完停止播放动画
                                holder.audio_iv.setImageResource(R.mipmap.yuyin3);
                            }
                        });
                        // Remembers this row's icon so that the next voice tap on any row can
                        // reset it.
                        lastVoiceImageView = holder.audio_iv;
                    }
                }
            });
        } else if (bean.getType() == 2) {
            //图片
            if (TextUtils.isEmpty(bean.getContent())) {
                holder.pic_iv.setImageResource(R.mipmap.ic_launcher);
            } else {
                //加载图片
                x.image().bind(holder.pic_iv, bean.getContent());
            }
            holder.pic_iv.setVisibility(View.VISIBLE);
            holder.audio_ll.setVisibility(View.GONE);
            holder.video_iv.setVisibility(View.GONE);
            holder.bot_ll.setVisibility(View.GONE);

            //缩略图点击
            holder.pic_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image URL is passed to PictureBrowseActivity under the extra key "URL".
                    mContext.startActivity(new Intent(mContext, PictureBrowseActivity.class)
                            .putExtra("URL", bean.getContent()));
                }
            });
        } else if (bean.getType() == 3) {
            //视频
            //加载视频缩略图
            holder.video_iv.setImageResource(R.mipmap.pt_video_c);
            holder.video_iv.setVisibility(View.VISIBLE);
            holder.audio_ll.setVisibility(View.GONE);
            holder.pic_iv.setVisibility(View.GONE);
            holder.bot_ll.setVisibility(View.GONE);
            //缩略图点击
            holder.video_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LocalVideoPlayerActivity.class);
                    // The video location from content is passed under the extra key "output".
                    intent.putExtra("output", bean.getContent());
                    mContext.startActivity(intent);
                }
            });
        } else {//文本
            // Type values other than 1, 2 and 3 land here. pubtype 1 picks the voice icon and 2
            // the picture icon. Any other value, including 3, gets the video icon.
            if (bean.getPubtype()==1){
                holder.bot_ri.setImageResource(R.mipmap.item_voice_v);
            }else if (bean.getPubtype()==2){
                holder.bot_ri.setImageResource(R.mipmap.item_pic_v);
            }else {
                holder.bot_ri.setImageResource(R.mipmap.item_video_v);
            }
            holder.video_iv.setVisibility(View.GONE);
            holder.audio_ll.setVisibility(View.GONE);
            holder.pic_iv.setVisibility(View.GONE);
            holder.bot_ll.setVisibility(View.VISIBLE);
            holder.bot_tv.setText(bean.getLogtime());
        }

        return convertView;
    }

    /**
     * 停止播放语音
     */
    public void stopMediaPlayer() {
        // Does nothing until a clip has been started, because mp stays null until then.
        if (null != mp){
            mp.release();
        }
    }

    //上一个走播放动画的ImageView  用于存储语音播放动画结束时控件置空
    private ImageView lastVoiceImageView;

    /**
     * Caches the child views found once per inflated row, so later binds skip findViewById.
     */
    class ViewHolder {

        ImageView head_photo_ri;//头像
        TextView nickname_tv;//昵称
        TextView time_tv;//时间

        /**
         * Footer group shown only for text items: a type icon and the log time.
         */
        LinearLayout bot_ll;
        ImageView bot_ri;
        TextView bot_tv;

        /**
         * Voice group: the clickable bar, the animated icon and the duration text.
         */
        LinearLayout audio_ll;
        ImageView audio_iv;
        TextView audio_tv;

        ImageView video_iv;

        ImageView pic_iv;


    }
}
