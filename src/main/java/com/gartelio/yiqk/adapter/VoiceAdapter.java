/*
 * Lists recorded voice clips in swipeable rows that can be deleted or tapped to play, with one
 * MediaPlayer shared by all rows. Tapping a row stops a clip playing in another row, then toggles
 * playback of its own file. While a clip plays, a Timer steps frame through 1, 2, 3 every 200 ms
 * and posts it to a Handler. The Handler swaps the icon in the first child of curll, the row being
 * played. Completion, a second tap or a failure returns frame to 0, which shows the idle icon.
 */
package com.gartelio.yiqk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartelio.yiqk.R;
import com.gartelio.yiqk.model.VoiceBean;
import com.gartelio.yiqk.view.swipe.BaseSwipeAdapter;
import com.gartelio.yiqk.view.swipe.ZSwipeItem;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceAdapter extends BaseSwipeAdapter {
    private Context mContext;
    private List<VoiceBean> mList;

    private MediaPlayer mediaPlayer;
    private Timer timer;           // 定时更新界面
    private Handler handler;
    /**
     * Written by the timer thread and by the click and completion callbacks. Values 1 to 3 pick an
     * animation frame, and 0 picks the idle icon.
     */
    private int frame = 0;
    /**
     * The row layout whose icon the handler animates; it stays null until the first tap.
     */
    private LinearLayout curll = null;

    public VoiceAdapter(List<VoiceBean> dates, Context context) {
        mList = dates;
        mContext = context;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.pause();
                mediaPlayer.stop();
                timer.cancel();
                frame = 0;
                handler.sendEmptyMessage(frame);
            }
        });

        // The no-argument Handler binds to the looper of the thread that builds the adapter. That
        // thread must therefore have a looper, such as the main thread, for the icon updates to
        // run on it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 更新界面
                ImageView iv = (ImageView) curll.getChildAt(0);
                if (msg.what == 1)
                    iv.setImageResource(R.drawable.ad1);
                else if (msg.what == 2)
                    iv.setImageResource(R.drawable.ad2);
                else if (msg.what == 3)
                    iv.setImageResource(R.drawable.ad3);
                else
                    iv.setImageResource(R.drawable.ad0);
            }
        };
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.voice_swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // 渲染该layout
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_voice_item, parent, false);
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void fillValues(final int position, final View convertView) {
        final ZSwipeItem swipeLayout = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
        LinearLayout delete = (LinearLayout) convertView.findViewById(R.id.voice_delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除数据
                VoiceBean voiceBean = mList.get(position);
                File file = new File(voiceBean.getPath());
                file.delete();

                mList.remove(position);
                swipeLayout.close();
                notifyDataSetChanged();
            }
        });

        // 设置内容
        TextView time = (TextView) convertView.findViewById(R.id.voice_tv);
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.voice_ll);
        time.setText(mList.get(position).getTime());

        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Switching rows resets the old row's icon and stops its playback first. The
                    // isPlaying check below is then false, so the newly tapped row starts playing.
                    if (curll == null) {
                        curll = (LinearLayout) v;
                    } else if (curll != v) {
                        ImageView iv = (ImageView) curll.getChildAt(0);
                        iv.setImageResource(R.drawable.ad0);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            mediaPlayer.stop();
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                        curll = (LinearLayout) v;
                    }

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        mediaPlayer.stop();
                        timer.cancel();
                        frame = 0;
                        handler.sendEmptyMessage(frame);

                    } else {
                        // 开始播放初始化
                        mediaPlayer.reset();
                        // reset puts the player back in the idle state, the only state in which
                        // setDataSource is allowed, which matters after stop or completion.
                        // prepare then loads the file synchronously on the click thread.
                        mediaPlayer.setDataSource(mList.get(position).getPath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        // 定时
                        timer = new Timer();
                        frame = 0;
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                // Runs on the timer thread, where frame goes 1, 2, 3, 1 and so on
                                // because 3 is set to 0 before the increment. The handler carries
                                // each value to its looper thread.
                                if (frame == 3) {
                                    frame = 0;
                                }
                                ++frame;
                                // 更新界面
                                handler.sendEmptyMessage(frame);
                            }
                        }, 0, 200);
                    }
                } catch (Exception e) {
                    // Bad paths or unreadable files end here; the player, timer and row icon are
                    // returned to idle.
                    e.printStackTrace();
                    mediaPlayer.reset();
                    if (timer != null) {
                        timer.cancel();
                    }
                    frame = 0;
                    handler.sendEmptyMessage(frame);
                }

            }
        });

    }

    /**
     * Stops the frame timer and frees the player; the screen calls it when it is destroyed.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        // After release the player cannot be used again, so rows must not be tapped to play once
        // this has been called.
        mediaPlayer.release();
    }

}
