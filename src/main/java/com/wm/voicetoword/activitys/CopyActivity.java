/*
 * Shows five tabs of copywriting samples, each a CopyFragment over its own list of twelve
 * generated CopyBean entries, paged by a ViewPager linked to a TabLayout. initView must run before
 * initData, which wires the back button, builds the fragments and attaches the adapter.
 */
package com.wm.voicetoword.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.CopyBean;
import com.wm.voicetoword.fragment.CopyFragment;

import java.util.ArrayList;
import java.util.List;

public class CopyActivity extends AppCompatActivity {



    private ImageView ivBack;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<CopyFragment> fragments = new ArrayList<>();
    /**
     * getPageTitle indexes this array by position, so it needs at least as many entries as
     * fragments.
     */
    private String [] titles = {"文案素材1","文案素材2","文案素材3","文案素材4","文案素材5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy);

        initView();
        initData();

    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back_copy);
        tabLayout = findViewById(R.id.tab_title_copy);
        viewPager = findViewById(R.id.vp_pager_copy);
    }

    private void initData() {


        //返回按钮
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                finish();
            }
        });

        // Each fragment gets a fresh list from initCopyBean, so the five pages hold equal but
        // separate data.
        fragments.add(new CopyFragment(initCopyBean()));
        fragments.add(new CopyFragment(initCopyBean()));
        fragments.add(new CopyFragment(initCopyBean()));
        fragments.add(new CopyFragment(initCopyBean()));
        fragments.add(new CopyFragment(initCopyBean()));

        // The adapter hands back the prebuilt instances instead of creating a fragment per
        // position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        // Tabs take their labels from getPageTitle, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);

    }

    private List<CopyBean> initCopyBean() {
        List<CopyBean> list = new ArrayList<>();

        // Titles run from 文案0标题 to 文案11标题, each with the same body text.
        for (int i=0;i<12;i++){
            list.add(new CopyBean("文案"+i+"标题","文案内容文案内容文案内容。文案内容文案内容文案内容。文案内容文案内容文案。内容文案内容文案内容"));
        }

        return list;
    }

}
