/*
 * Serializable holder for a comment, containing only a fixed serialVersionUID.
 */
package com.ixvilia.dsjy.model;

import java.io.Serializable;

/**
 * 寄语的评论
 */
public class CommentBean implements Serializable {

    public static final long serialVersionUID = 9527L;
}
