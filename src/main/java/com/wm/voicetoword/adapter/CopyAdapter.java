/*
 * Shows each CopyBean as a row with its title and text, opening the full item in CopyInfoActivity
 * when the row is tapped and handing the bean to a CopyCallback when the row's button is pressed.
 * The list is swapped in wholesale through setList, which redraws every row; rows read the bean at
 * bind time, so the list must stay in place while rows are visible.
 */
package com.wm.voicetoword.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.activitys.CopyInfoActivity;
import com.wm.voicetoword.bean.CopyBean;

import java.util.ArrayList;
import java.util.List;

public class CopyAdapter extends RecyclerView.Adapter<CopyAdapter.ViewHolder> {

    /**
     * Starts empty rather than null so that no rows show before setList is first called.
     */
    private List<CopyBean> list = new ArrayList<>();
    private Context context;
    private CopyCallback copyCallback;

    public CopyAdapter(Context context, CopyCallback copyCallback) {
        this.context = context;
        this.copyCallback = copyCallback;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list only
     * show after another notify call.
     */
    public void setList(List<CopyBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setCopyCallback(CopyCallback copyCallback) {
        this.copyCallback = copyCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_copy_item, null);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Title and text are read from the same bean that the two click handlers look up by this
        // position.
        viewHolder.title.setText(list.get(position).getmTitle());
        viewHolder.info.setText(list.get(position).getmInfo());
        // Tapping the row opens the sample's full text in CopyInfoActivity.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                context.startActivity(new Intent(context, CopyInfoActivity.class).putExtra("bean", list.get(position)));
            }
        });
        // The choice button bypasses the detail screen and reports the bean straight to the
        // callback, which must be non-null by then because it is called without a check.
        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                copyCallback.onChoice(list.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setList(null), yields zero rows instead of a crash.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, info;
        Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title_copy_item);
            info = itemView.findViewById(R.id.tv_info_copy_item);
            button = itemView.findViewById(R.id.bt_choice_copy);
        }
    }

    public interface CopyCallback {
        void onChoice(CopyBean copyBean);
    }

}
