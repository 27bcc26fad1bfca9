/*
 * Shows the body text of one CopyBean taken from the launching Intent under the key "bean". Its
 * button forwards the same bean to WordtoVoiceActivity under the same key.
 */
package com.wm.voicetoword.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.applog.tracker.Tracker;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.CopyBean;
import com.wm.voicetoword.wordtovoice.WordtoVoiceActivity;

public class CopyInfoActivity extends AppCompatActivity {



    private ImageView ivBack;
    private TextView tvInfo;
    private Button bt;

    private CopyBean copyBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_info);
        // Expects the extras to carry a Serializable CopyBean under "bean". It is read before
        // initData displays it.
        copyBean = (CopyBean) getIntent().getExtras().getSerializable("bean");
        initView();
        initData();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back_copyinfo);
        tvInfo = findViewById(R.id.tv_info_copyinfo);
        bt = findViewById(R.id.bt_choice_copyinfo);
    }

    private void initData() {
        // Only the bean's info text is shown here.
        tvInfo.setText(copyBean.getmInfo());
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                Intent intent = new Intent(CopyInfoActivity.this, WordtoVoiceActivity.class);
                Bundle bundle = new Bundle();
                // The bean travels on to WordtoVoiceActivity as a Serializable under the same
                // "bean" key.
                bundle.putSerializable("bean", copyBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }


}
