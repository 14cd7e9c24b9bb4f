/*
 * Collects a report reason and submits it, together with the ids from the launching intent,
 * through MyModel.Repost. The right title button triggers the submit, and the screen closes only
 * when a ReportSuccess event comes back.
 */
package com.ixvilia.dsjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.MyModel;

import de.greenrobot.event.EventBus;

/**
 * 举报：extras "type"、"fromUserid"、"toUserid"、"reportId" 连同填写的原因交给 MyModel.Repost。
 */
public class ReportActivity extends BaseActivity {
    private EditText reasonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("举报");
        setContentLayout(R.layout.activity_report);
        reasonText = (EditText) findViewById(R.id.report_reason);
        Button submitBtn = getButtonRight();
        submitBtn.setText("提交");
        // The activity itself is the listener, so onClick below tells the submit button apart by
        // its id.
        submitBtn.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.base_title_text_right) {
            String content = reasonText.getText().toString().trim();
            // The reason is trimmed first, so one made only of spaces is refused and nothing is
            // sent.
            if (content.isEmpty()) {
                Toast.makeText(this, "请填写举报原因", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent in = getIntent();
            // Missing extras fall back to type 1 and ids of 0.
            MyModel.instance().Repost(in.getIntExtra("type", 1), in.getLongExtra("fromUserid", 0),
                    in.getLongExtra("toUserid", 0), in.getLongExtra("reportId", 0), content);
        }
    }

    // ReportSuccess 由工作线程发出
    public void onEventMainThread(AmayaEvent.ReportSuccess reportSuccess) {
        // Only this event closes the screen after a submit.
        Toast.makeText(this, "举报成功，我们会尽快处理", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
