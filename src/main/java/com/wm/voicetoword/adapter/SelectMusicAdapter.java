/*
 * Lists Music files for picking, showing name, mm:ss duration, last-modified date, size and album
 * art, with a selected or normal icon and highlight colours following each item's selection flag.
 * A missing duration is read from the file's metadata during binding and written back into the
 * Music object. Row taps go to SelectMusicListener and taps on the selection icon go to
 * TransliterationListener; either may be absent. notifyData replaces the list and redraws every
 * row.
 */
package com.wm.voicetoword.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.Music;
import com.wm.voicetoword.utils.FileUtil;
import com.wm.voicetoword.utils.TimerUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectMusicAdapter extends RecyclerView.Adapter<SelectMusicAdapter.ItemViewHolder> {

    private Context context;
    private List<Music> musicList;
    private SelectMusicListener selectMusicListener;
    /**
     * Stays null when the three-argument constructor is used, in which case taps on the right-hand
     * icon do nothing.
     */
    private TransliterationListener transliterationListener;


    /**
     * Returns the live list, including any durations filled in during binding.
     */
    public List<Music> getMusicList() {
        return musicList;
    }

    public SelectMusicAdapter(Context context, List<Music> musicList, SelectMusicListener selectMusicListener) {
        this.context = context;
        this.musicList = musicList;
        this.selectMusicListener = selectMusicListener;
    }

    public SelectMusicAdapter(Context context, List<Music> musicList, SelectMusicListener selectMusicListener,
                              TransliterationListener transliterationListener) {
        this.context = context;
        this.musicList = musicList;
        this.selectMusicListener = selectMusicListener;
        this.transliterationListener = transliterationListener;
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
        final Music music = musicList.get(position);
        holder.nameText.setText(music.getFileName());
        // A duration of 0 triggers a metadata read on the UI thread. On success the value is
        // stored in the Music, so later binds skip this; on failure (an unreadable file, or a null
        // duration string making Long.valueOf throw) it stays 0 and the read is retried on every
        // bind.
        if (music.getDuration() == 0) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(music.getFilePath());
                music.setDuration(Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The retriever is released in every case, including when setDataSource failed; an
                // IOException from release is only logged.
                try {
                    mmr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Same mm:ss rule as the scanning list: 61000 ms gives "01:01".
        long proTime = music.getDuration() / 1000;
        String proMinuteSecond = String.format(Locale.getDefault(), "%02d:%02d", proTime / 60, proTime % 60);
        holder.timeText.setText(TextUtils.isEmpty(proMinuteSecond) ? "" : proMinuteSecond);
        // The date comes from the file on disk, not from the Music object; File.lastModified
        // returns 0 for a missing file, so such a row shows the epoch date as formatted by
        // TimerUtils.
        File file = new File(music.getFilePath());
        long modifiedMs = new Date(file.lastModified()).getTime();
        String time = TimerUtils.ms2DateOnlyDay(modifiedMs);
        holder.dateText.setText(time);
        // The play icon is both the placeholder while loading and the fallback when there is no
        // album art, so every row shows some image.
        Glide.with(context)
                .load(music.getAlbumUri())
                .asBitmap()
                .placeholder(R.mipmap.ic_media_play)
                .error(R.mipmap.ic_media_play)
                .into(holder.leftImage);
        // The icon is chosen on every bind, so a recycled view follows the current item's
        // selection.
        holder.rightImage.setImageResource(music.isSelected() ? R.mipmap.ic_selected : R.mipmap.ic_normal);
        // This tap goes to the transliteration listener, not the row listener, so picking by icon
        // and opening by row can be handled differently.
        holder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (transliterationListener != null) {
                    transliterationListener.OnViewClick(music, position);
                }
            }
        });
        // The name, time, date and size texts all switch to the same selected colour; unselected,
        // the name is darker than the other three.
        holder.nameText.setTextColor(music.isSelected() ? context.getResources().getColor(R.color.song_name_text_selected) : Color.parseColor("#222222"));
        holder.timeText.setTextColor(music.isSelected() ? context.getResources().getColor(R.color.song_name_text_selected) : Color.parseColor("#969696"));
        holder.dateText.setTextColor(music.isSelected() ? context.getResources().getColor(R.color.song_name_text_selected) : Color.parseColor("#969696"));
        holder.selectMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (selectMusicListener != null) {
                    selectMusicListener.OnItemClick(music, position);
                }
            }
        });
        // The byte count from the Music object is formatted by FileUtil.bytes2kb; the size text
        // takes the same colour rule as the other texts.
        holder.sizeText.setText(FileUtil.bytes2kb(music.getSize()));
        holder.sizeText.setTextColor(music.isSelected() ? context.getResources().getColor(R.color.song_name_text_selected) : Color.parseColor("#969696"));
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
        TextView dateText;
        TextView sizeText;

        ItemViewHolder(View view) {
            super(view);
            selectMusicLayout = view.findViewById(R.id.selectMusicLayout);
            leftImage = view.findViewById(R.id.selectMusicLeftImage);
            rightImage = view.findViewById(R.id.selectMusicRithtImage);
            nameText = view.findViewById(R.id.selectMusicNameText);
            timeText = view.findViewById(R.id.selectMusicTimeText);
            dateText = view.findViewById(R.id.selectMusicDateText);
            sizeText = view.findViewById(R.id.selectMusicDateSize);
        }
    }

    public interface SelectMusicListener {
        void OnItemClick(Music music, int pos);
    }

    public interface TransliterationListener {
        void OnViewClick(Music music, int pos);
    }

    /**
     * Keeps the caller's list reference, so later changes to that list only show after another
     * notify call.
     */
    public void notifyData(List<Music> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }
}
