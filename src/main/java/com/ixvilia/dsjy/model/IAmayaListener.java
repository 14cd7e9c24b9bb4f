package com.ixvilia.dsjy.model;

import org.json.JSONException;

/**
 * AmayaRequest 的回调。parseData 在工作线程解析 data，onResponse 与 onErrorResponse 在主线程
 */
public interface IAmayaListener<T> {

    void onResponse(T data);

    void onErrorResponse(int code, String msg);

    T parseData(String data) throws JSONException;
}
