/*
 * Serializable holder for a liker, containing only a fixed serialVersionUID.
 */
package com.ixvilia.dsjy.model;

import java.io.Serializable;

/**
 * 寄语的点赞人
 */
public class LikerBean implements Serializable {

    public static final long serialVersionUID = 9527L;
}
