/*
 * One custom question as the server returns it; QuestionModel parses add-question replies into
 * this class.
 */
package com.ixvilia.dsjy.model.beans;

/**
 * 自定义问题
 */
public class Question {

    /**
     * This is a primitive, so an id missing from the reply reads as 0.
     */
    private int id;

    private String question;

    /**
     * 答案，用"#"隔开
     */
    private String answers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }
}
