/*
 * Drives the home screen list of User recordings, showing name, date, size and duration and
 * routing taps on the row, the left icon and the more button to a SelectMusicListener. The row
 * whose id equals the float stored under "islast" in SPUtil gets a highlighted name colour. Play
 * and pause icons follow the state set through notifyPlaying unless index mode is on. A non-zero
 * count caps the rows shown once the list has more than five items.
 */
package com.wm.voicetoword.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.common.util.SPUtil;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.User;

import java.util.List;

/**
 * 首页列表适配器
 */

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ItemViewHolder> {

    private Context context;
    private List<User> musicList;
    private SelectMusicListener selectMusicListener;
    private boolean isPlaying = false;
    /**
     * When true, binding leaves the left icon alone, so whatever icon a recycled view already had
     * stays in place.
     */
    private boolean isIndex = false;
    private int playpos;
    /**
     * Row cap; 0 means no cap.
     */
    private int count;

    public MainAdapter(Context context, List<User> musicList, SelectMusicListener selectMusicListener, int count) {
        this.context = context;
        this.musicList = musicList;
        this.selectMusicListener = selectMusicListener;
        this.count = count;
    }

    /**
     * Does not redraw by itself; the next notify call or bind applies the change.
     */
    public void setIndex(boolean index) {
        isIndex = index;
    }

    public List<User> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<User> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_main_item, parent,
                        false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // With a null list getItemCount returns 0, so this guard is only reached while the list
        // exists; it skips the texts and listeners but still runs the icon logic below.
        if (null != this.musicList) {
            final User music = this.musicList.get(position);
            holder.nameText.setText(music.getMusicName());
            // Read again on every bind, so a new value shows once the rows are redrawn. The int id
            // widens to float for the comparison: a stored 7.0 matches a User with id 7.
            float islast = SPUtil.getFloat("islast", 0);
            if (islast == music.getId()) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.waveform_selected));
            } else {
                // Black is set explicitly in the non-matching case so a recycled view does not
                // keep the highlight from an earlier row.
                holder.nameText.setTextColor(Color.parseColor("#000000"));
            }
            holder.dateText.setText(music.getMusicDate());
            holder.sizeText.setText(music.getMusicSize());
            holder.durationText.setText(music.getDuration());
            // Each of the three tap targets checks for a listener, so a null listener simply makes
            // the rows inert.
            holder.leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (selectMusicListener != null) {
                        selectMusicListener.OnLeftImageClick(music, position);
                    }
                }
            });
            holder.selectMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (selectMusicListener != null) {
                        selectMusicListener.OnItemClick(music, position);
                    }
                }
            });
            holder.rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (selectMusicListener != null) {
                        selectMusicListener.OnMoreClick(music, position);
                    }

                }
            });
        }
        // Worked case: index mode off and notifyPlaying(true, 3) gives row 3 the pause icon and
        // every other row play; with isPlaying false all rows show play.
        if (!isIndex) {
            if (isPlaying) {
                if (position == playpos) {
                    holder.leftImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_pause));
                } else {
                    holder.leftImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_play));
                }
            } else {
                holder.leftImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_play));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null == this.musicList) {
            return 0;
        }
        // Worked case with count 3: a 10-item list shows 3 rows, a 5-item list shows all 5 because
        // the cap applies only above five, and a 4-item list shows 4.
        if (count != 0 && musicList.size() > 5) {
            return count;
        } else {
            return this.musicList.size();
        }
    }

    /**
     * Redraws all rows so both the previously playing row and the new one get the right icon.
     */
    public void notifyPlaying(boolean play, int pos) {
        this.isPlaying = play;
        this.playpos = pos;
        notifyDataSetChanged();
    }

    /**
     * Same effect as setMusicList.
     */
    public void notifyData(List<User> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout selectMusicLayout;
        ImageView leftImage;
        ImageView rightImage;
        TextView nameText, timeText, dateText, sizeText, durationText;

        ItemViewHolder(View view) {
            super(view);
            selectMusicLayout = view.findViewById(R.id.selectMusicLayout);
            leftImage = view.findViewById(R.id.selectMusicLeftImage);
            rightImage = view.findViewById(R.id.selectMusicRithtImage);
            nameText = view.findViewById(R.id.selectMusicNameText);
            dateText = view.findViewById(R.id.selectMusicDateText);
            sizeText = view.findViewById(R.id.selectMusicDateSize);
            durationText = view.findViewById(R.id.selectMusicDurationText);
        }
    }

    /**
     * OnMoreClick comes from the right-hand image, OnLeftImageClick from the play icon and
     * OnItemClick from the rest of the row layout.
     */
    public interface SelectMusicListener {
        void OnItemClick(User music, int pos);

        void OnLeftImageClick(User music, int pos);

        void OnMoreClick(User music, int pos);

    }

}
