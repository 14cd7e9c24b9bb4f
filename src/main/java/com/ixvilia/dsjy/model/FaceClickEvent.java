/*
 * Event that carries the text of the clicked face, set once in the constructor.
 */
package com.ixvilia.dsjy.model;

/**
 * 表情被点击，msg 为表情资源id的文字，"100" 为删除
 */
public class FaceClickEvent {

    private String msg;

    public FaceClickEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
