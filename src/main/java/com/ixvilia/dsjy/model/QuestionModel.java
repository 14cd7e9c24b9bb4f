/*
 * Sends requests for custom questions: adding a new question with its answers, and setting the
 * answer to an existing question. Both methods build an AmayaRequest whose parseData passes the
 * reply through unchanged, then submit it. Results are posted as events from onResponse.
 * onErrorResponse is empty in both, so a failure posts no event.
 */
package com.ixvilia.dsjy.model;

import com.ixvilia.dsjy.model.beans.Question;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;

import java.util.HashMap;

import org.json.JSONException;

/**
 * description : 自定义问题相关服务和Event
 */

public class QuestionModel extends AmayaModel {

    /**
     * Created eagerly when the class loads. instance() always returns this one instance.
     */
    private static QuestionModel questionModelInstance = new QuestionModel();

    private QuestionModel() {
        super();
    }

    public static QuestionModel instance() {
        return questionModelInstance;
    }

    private static final String TAG = QuestionModel.class.getSimpleName();

    /**
     * 添加问题
     *
     * @param answers 两个答案用"#"隔开
     */
    public void PostQuestion(String question, String answers) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_QUESTION, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "PostQuestion : " + data);
                // The new question is posted under the key "question1". A reply that does not
                // parse posts nothing.
                Question question = JSONUtil.parse(data, Question.class);
                if (question != null) {
                    // Capacity 2 is enough for the single entry.
                    HashMap<String, Question> map = new HashMap<>(2);
                    map.put("question1", question);
                    post(new AmayaEvent.AddQuestion(map));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        request.addParam("question", question);
        request.addParam("answers", answers);
        submit(request);
    }

    /**
     * 设置问题的答案
     */
    public void QuestionConfig(int questionId, String answer) {
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_QUESTION_CONFIG, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                // SetAnswer carries nothing from the reply; any successful response posts it.
                post(new AmayaEvent.SetAnswer());
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        // questionId is added as an int, and answer is the chosen answer text.
        request.addParam("questionId", questionId);
        request.addParam("answer", answer);
        submit(request);
    }
}
