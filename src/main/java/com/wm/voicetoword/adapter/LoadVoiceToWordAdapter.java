/*
 * Lists recorded User items with name, duration, date and size, and marks one row as playing with
 * a pause icon while the others show a play icon. The host screen drives playback: it receives row
 * and icon taps through LoadVoiceToWordListener, then calls notifyPlaying with the new state,
 * which redraws every row so the icons match. The list can be replaced through setmList or
 * notifyData, which behave alike.
 */
package com.wm.voicetoword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.User;

import java.util.List;

public class LoadVoiceToWordAdapter extends RecyclerView.Adapter<LoadVoiceToWordAdapter.ItemViewHolder> {

    private Context context;
    private List<User> musicList;
    private LoadVoiceToWordListener listener;
    /**
     * Playback state shared by all rows; playpos only matters while isPlaying is true.
     */
    private boolean isPlaying = false;
    private int playpos;


    public LoadVoiceToWordAdapter(Context context, List<User> musicList, LoadVoiceToWordListener listener) {
        this.context = context;
        this.musicList = musicList;
        this.listener = listener;
    }
    /**
     * Returns the live list the rows are drawn from, so callers can look up the User behind a
     * reported position.
     */
    public List<User> getMusicList() {
        return musicList;
    }

    public void setmList(List<User> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_loadvoicetoword_item, parent,
                        false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Each bound view gets fresh listeners that capture this User and position, so a tap
        // reports the item that was last bound to that view.
        User music = musicList.get(position);
        holder.nameText.setText(music.getMusicName());
        holder.timeText.setText(music.getDuration());
        holder.dateText.setText(music.getMusicDate());
        holder.sizeText.setText(music.getMusicSize());
        // The play or pause icon is its own tap target, separate from the whole-row tap below, and
        // is skipped when no listener was given.
        holder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.OnLeftImageClick(music, position);
                }
            }
        });
        // Worked case: after notifyPlaying(true, 2), row 2 gets the pause icon and rows 0, 1 and 3
        // get play; after notifyPlaying(false, 2) every row gets play. Every branch sets an icon,
        // so a recycled view never keeps a stale one.
        if (isPlaying) {
            if (playpos == position) {
                holder.leftImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_pause));
            } else {
                holder.leftImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_play));
            }
        } else {
            holder.leftImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_play));
        }
        // Unlike the icon tap, this calls the listener without a null check, so a listener is
        // needed before rows can be tapped.
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                listener.OnItemClick(music, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (musicList == null) {
            return 0;
        }
        return musicList.size();
    }

    /**
     * Redraws every row rather than just the old and new playing rows, because this adapter does
     * not record which row was playing before.
     */
    public void notifyPlaying(boolean play, int pos) {
        this.isPlaying = play;
        this.playpos = pos;
        notifyDataSetChanged();
    }

    /**
     * Same effect as setmList: replaces the list reference and redraws everything.
     */
    public void notifyData(List<User> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llMain;
        ImageView leftImage;
        TextView nameText;
        TextView dateText;
        TextView timeText;
        TextView sizeText;

        ItemViewHolder(View view) {
            super(view);
            leftImage = view.findViewById(R.id.selectMusicLeftImage);
            nameText = view.findViewById(R.id.selectMusicNameText);
            timeText = view.findViewById(R.id.selectMusicTimeText);
            dateText = view.findViewById(R.id.selectMusicDateText);
            sizeText = view.findViewById(R.id.selectMusicDateSize);
            llMain = view.findViewById(R.id.ll_main_loadvoicetoword_item);
        }
    }

    /**
     * Both callbacks receive the bound User and its adapter position; the icon tap and the row tap
     * are told apart only by which method runs.
     */
    public interface LoadVoiceToWordListener {
        void OnItemClick(User music, int pos);

        void OnLeftImageClick(User music, int pos);
    }
}
