/*
 * Shows scanned Music files with their name and mm:ss duration, marking selected ones with a
 * visible check icon and a highlight colour. A tap does not change selection here: it reports the
 * adapter's Type and the row position to ScaningListener, and the caller is expected to update the
 * Music selection flag and redraw. The Type given at construction tells the listener whether this
 * list is used for single or multiple choice.
 */
package com.wm.voicetoword.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.Music;

import java.util.List;
import java.util.Locale;

public class ScanningAdapter extends RecyclerView.Adapter<ScanningAdapter.ItemViewHolder> {

    private Context context;
    private List<Music> musicList;
    private ScaningListener scaningListener;
    /**
     * Set once in the constructor and passed back unchanged with every tap.
     */
    private Type type = Type.SINGLE;

    public ScanningAdapter(Context context, List<Music> musicList, Type type, ScaningListener scaningListener) {
        this.context = context;
        this.musicList = musicList;
        this.type = type;
        this.scaningListener = scaningListener;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_select_music_item, parent,
                        false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The list is read directly, so it must hold at least getItemCount entries by the time
        // rows are bound.
        final Music music = musicList.get(position);

        holder.nameText.setText(music.getFileName());
        // Duration is in milliseconds; integer division drops the fraction, so 125900 ms gives 125
        // s and "02:05". Minutes are not wrapped into hours, so 3725 s shows as "62:05".
        long proTime = music.getDuration() / 1000;
        String proMinuteSecond = String.format(Locale.getDefault(), "%02d:%02d", proTime / 60, proTime % 60);
        holder.timeText.setText(TextUtils.isEmpty(proMinuteSecond) ? "" : proMinuteSecond);
        // Visibility is set in both branches so a recycled view never shows a stale check mark.
        if (music.isSelected()) {
            holder.rightImage.setVisibility(View.VISIBLE);
        } else {
            holder.rightImage.setVisibility(View.GONE);
        }

        // Name and time share the selected colour but use different unselected greys.
        holder.nameText.setTextColor(music.isSelected() ? context.getResources().getColor(R.color.song_name_text_selected) : Color.parseColor("#222222"));
        holder.timeText.setTextColor(music.isSelected() ? context.getResources().getColor(R.color.song_name_text_selected) : Color.parseColor("#969696"));
        // The position is captured at bind time; the listener gets it with the Type and must look
        // up the Music itself.
        holder.selectMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (scaningListener != null) {
                    scaningListener.ItemOnClick(type, position);
                }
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

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout selectMusicLayout;
        ImageView leftImage;
        ImageView rightImage;
        TextView nameText;
        TextView timeText;

        ItemViewHolder(View view) {
            super(view);
            selectMusicLayout = view.findViewById(R.id.selectMusicLayout);
            leftImage = view.findViewById(R.id.selectMusicLeftImage);
            rightImage = view.findViewById(R.id.selectMusicRithtImage);
            nameText = view.findViewById(R.id.selectMusicNameText);
            timeText = view.findViewById(R.id.selectMusicTimeText);
        }
    }

    public interface ScaningListener {
        /**
         * Receives the adapter's Type and the tapped position.
         */
        void ItemOnClick(Type selectType, int pos);
    }

    /**
     * SINGLE is the default, but the constructor always replaces it with the caller's value.
     */
    public enum Type {
        SINGLE,
        MANY
    }
}
