/*
 * Shows a list of CopyBean items in a vertical RecyclerView. When the adapter reports a choice, it
 * opens WordtoVoiceActivity and passes the chosen bean as the serializable extra "bean". The list
 * is stored in the fragment arguments and read back in onCreateView, so it reaches the adapter
 * whether the fragment was built with a list or recreated empty.
 */
package com.wm.voicetoword.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wm.voicetoword.R;
import com.wm.voicetoword.adapter.CopyAdapter;
import com.wm.voicetoword.bean.CopyBean;
import com.wm.voicetoword.wordtovoice.WordtoVoiceActivity;

import java.util.ArrayList;
import java.util.List;

public class CopyFragment extends Fragment {

    private RecyclerView rec;
    private CopyAdapter adapter;
    private List<CopyBean> list = new ArrayList<>();

    /**
     * The system uses this one when it recreates the fragment; the list then comes from the
     * arguments.
     */
    public CopyFragment() {
    }

    /**
     * The list is also kept in the arguments, so a recreated fragment shows the same items.
     */
    public CopyFragment(List<CopyBean> list) {
        this.list = list;
        Bundle arguments = new Bundle();
        // onCreateView always prefers the arguments, so the adapter gets this copy, not the
        // caller's list. Changes the caller makes to its list afterwards are not shown.
        arguments.putSerializable("list", new ArrayList<>(list));
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_copy, container, false);
        if (getArguments() != null) {
            // Without arguments, the empty list from the field initializer is kept and the adapter
            // shows nothing.
            list = (List<CopyBean>) getArguments().getSerializable("list");
        }
        initView(view);
        initData();
        return view;
    }

    private void initData() {

    }

    private void initView(View view) {
        rec = view.findViewById(R.id.rec_copy_fragment);
        adapter = new CopyAdapter(getContext(), new CopyAdapter.CopyCallback() {
            @Override
            public void onChoice(CopyBean bean) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean",bean);
                //开始跳转活动
                Intent intent = new Intent(getActivity(), WordtoVoiceActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        adapter.setList(list);
        rec.setAdapter(adapter);
        rec.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
