/*
 * Shows a list of User items as rows with a name, date, size and duration, plus a play/pause icon
 * and a button whose clicks are passed to a VoiceTypeChangeCallback with the item and its
 * position. Which row shows the pause icon is shared state set through notifyPlaying. That call
 * and setmList both rebind every row with notifyDataSetChanged. The three-argument constructor
 * supplies the Context used both for inflating rows and for loading the icons.
 */
package com.wm.voicetoword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.User;

import java.util.ArrayList;
import java.util.List;

public class VoiceTypeChangeAdapter extends RecyclerView.Adapter<VoiceTypeChangeAdapter.ViewHolder> {
    private List<User> list = new ArrayList<>();
    private Context context;
    private VoiceTypeChangeCallback voiceTypeChangeCallback;
    /**
     * isPlaying and playpos together pick the single row that shows the pause icon; playpos has no
     * effect while isPlaying is false.
     */
    private boolean isPlaying = false;
    private int playpos;


    public VoiceTypeChangeAdapter() {
    }

    public VoiceTypeChangeAdapter(List<User> list, Context context, VoiceTypeChangeCallback voiceTypeChangeCallback) {
        this.list = list;
        this.context = context;
        this.voiceTypeChangeCallback = voiceTypeChangeCallback;
    }

    public List<User> getList() {
        return list;
    }

    public void setmList(List<User> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_voicetypechange_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvName.setText(list.get(position).getMusicName());
        holder.tvDate.setText(list.get(position).getMusicDate());
        holder.tvSize.setText(list.get(position).getMusicSize());
        holder.tvDuration.setText(list.get(position).getDuration());

        // The listener keeps the position from this bind. Every data or play-state change shown
        // here rebinds all rows, so the position it reports stays in step with the list.
        holder.ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (voiceTypeChangeCallback != null) {
                    voiceTypeChangeCallback.leftClick(list.get(position), position);
                }
            }
        });

        // Example: after notifyPlaying(true, 3), row 3 shows the pause icon and every other row
        // the play icon; after notifyPlaying(false, 3), every row shows play.
        if (isPlaying && position == playpos) {
            holder.ivLeft.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_pause));
        } else {
            holder.ivLeft.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_media_play));
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (voiceTypeChangeCallback != null) {
                    voiceTypeChangeCallback.changeClick(list.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, passed through the constructor or setmList, gives zero rows instead of
        // failing.
        return null == list ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLeft;
        TextView tvName, tvDate, tvSize, tvDuration;
        Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            ivLeft = itemView.findViewById(R.id.iv_left_voicetypechange);
            tvName = itemView.findViewById(R.id.tv_name_voicetypechange);
            tvDate = itemView.findViewById(R.id.tv_date_voicetypechange);
            tvSize = itemView.findViewById(R.id.tv_size_voicetypechange);
            tvDuration = itemView.findViewById(R.id.tv_duration_voicetypechange);
            button = itemView.findViewById(R.id.bt_change_voicetypechange);
        }
    }

    /**
     * Redraws all rows rather than just the old and new playing positions.
     */
    public void notifyPlaying(boolean isPlaying, int playpos) {
        this.isPlaying = isPlaying;
        this.playpos = playpos;
        notifyDataSetChanged();
    }

    /**
     * 转换回调
     */
    public interface VoiceTypeChangeCallback {
        /**
         * Fired by the button in a row, and only when a callback was given.
         */
        void changeClick(User userModel, int position);

        /**
         * Fired by the play/pause icon. The adapter does not change its own state here, so the
         * owner must call notifyPlaying for the icon to switch.
         */
        void leftClick(User userModel, int position);
    }
}
