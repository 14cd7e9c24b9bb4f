/*
 * A database row mapped by xUtils annotations to the "user" table. It pairs a viewId with the
 * extend text column, and its int id is the primary key, which the database generates on insert.
 */
package com.ixvilia.dsjy.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用户表，extend 为 UserBrief 的JSON字符串
 */
@Table(name = "user")
public class UserBean {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;

    @Column(name = "view_id")
    private long viewId;

    @Column(name = "extend")
    private String extend;

    public UserBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
