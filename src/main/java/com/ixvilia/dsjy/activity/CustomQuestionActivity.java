/*
 * Lets the user write a question with two answers, mark one as correct, and send the texts back to
 * the calling screen. Saving posts the question with both answers joined by "#". The AddQuestion
 * event then sends the checked answer for the new question id. The SetAnswer event that follows
 * sets result 111 and finishes. The radio group keeps check at 0 for A or 1 for B, and it starts
 * at 0.
 */
package com.ixvilia.dsjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.QuestionModel;
import com.ixvilia.dsjy.model.beans.Question;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomQuestionActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private EditText answerA;
    private EditText answerB;
    private EditText question;
    private RadioButton radioButtonA;
    private RadioButton radioButtonB;
    private RadioGroup radioGroup;
    private String answerAS;
    private String answerBS;
    private String questionText;
    /**
     * Index into ansList; it stays 0 (answer A) until the radio group reports another choice.
     */
    private int check;
    private List<String> ansList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_questioncustomer);
        setTitle("问题设置");
        ImageButton backBtn = getButtonLeft();
        backBtn.setBackgroundResource(R.mipmap.icon_back_24);
        backBtn.setOnClickListener(this);
        EventBus.getDefault().register(this);
        Button saveBtn = getButtonRight();
        saveBtn.setText("保存");
        saveBtn.setPadding(10, 10, 10, 10);
        saveBtn.setOnClickListener(this);
        saveBtn.setGravity(Gravity.CENTER);
        answerA=(EditText)findViewById(R.id.answer_A);
        answerB=(EditText)findViewById(R.id.answer_B);
        question=(EditText)findViewById(R.id.my_question);
        radioButtonA=(RadioButton)findViewById(R.id.radio_answer_A);
        radioButtonB=(RadioButton)findViewById(R.id.radio_answer_B);
        radioGroup=(RadioGroup)findViewById(R.id.radio_answer_group);
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_button_left:
                finish();
                break;
            case R.id.base_title_text_right:
                 answerAS=answerA.getText().toString().trim();
                 answerBS=answerB.getText().toString().trim();
                 questionText=question.getText().toString().trim();
                // Each field is trimmed first, so input of only spaces counts as empty and only
                // shows a toast.
                if(answerBS.isEmpty()||answerAS.isEmpty()||questionText.isEmpty()){
                    Toast.makeText(this, "请输入问题和答案", Toast.LENGTH_SHORT).show();
                }else {
                    StringBuffer stringBuffer=new StringBuffer();
                    // Answers "Yes" and "No" are sent as "Yes#No", while ansList keeps them apart
                    // so the checked index can pick one.
                    stringBuffer.append(answerAS).append("#").append(answerBS);
                    ansList=new ArrayList<>();
                    ansList.add(answerAS);
                    ansList.add(answerBS);
                 QuestionModel.instance().PostQuestion(questionText,stringBuffer.toString());
                }
                break;
        }
    }

    public void onEventMainThread(AmayaEvent.AddQuestion data){
        // Reads the created question from the map under "question1". ansList is set only by a
        // successful save, so this handler relies on coming after one.
        Question addedQuestion=data.map.get("question1");
        int id=addedQuestion.getId();
        String currentAnswer=ansList.get(check);
        QuestionModel.instance().QuestionConfig(id,currentAnswer);
    }
    public void onEventMainThread(AmayaEvent.SetAnswer data){
       // Reuses the intent that started this screen to carry the result back.
       Intent intent=getIntent();
        intent.putExtra("answerA",answerAS);
        intent.putExtra("answerB",answerBS);
        intent.putExtra("question",questionText);
        // Result code 111 carries the typed texts. The "answer" extra is the checked answer, "A" or "B".
        intent.putExtra("answer",check == 0 ? "A" : "B");
        setResult(111,intent);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event arrives while the screen is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves check as it was.
        switch (checkedId){
            case R.id.radio_answer_A:
                check=0;
                break;
            case R.id.radio_answer_B:
                check=1;
                break;

        }
    }
}
