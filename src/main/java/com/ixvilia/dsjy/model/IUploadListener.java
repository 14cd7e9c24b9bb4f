package com.ixvilia.dsjy.model;

/**
 * 表单上传结果回调，在上传线程调用
 */
public interface IUploadListener {

    /**
     * @param result 服务器返回的内容
     */
    void onSuccess(String result);

    void onError(int code, String msg);
}
