/*
 * Feedback form under the shared title bar. The right button is relabeled as submit; it sends the
 * trimmed, non-empty text through MyModel.FeelBack and closes without waiting for the outcome.
 */
package com.ixvilia.dsjy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.model.MyModel;

/**
 * 意见反馈，提交后不等结果。
 */
public class FeelBackActivity extends BaseActivity {
    private EditText msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        setContentLayout(R.layout.activity_feelback);
        msgText = (EditText) findViewById(R.id.feelback_msg);
        Button submitBtn = getButtonRight();
        submitBtn.setText("提交");
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super keeps the left button's finish. The right button reaches this listener only
        // because onCreate wired it.
        super.onClick(v);
        if (v.getId() == R.id.base_title_text_right) {
            String msg = msgText.getText().toString().trim();
            // trim makes whitespace-only input count as empty, so nothing is sent and the screen
            // stays open.
            if (msg.isEmpty()) {
                Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                return;
            }
            MyModel.instance().FeelBack("意见反馈", msg, "");
            Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
