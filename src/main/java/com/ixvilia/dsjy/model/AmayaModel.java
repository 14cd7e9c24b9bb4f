/*
 * Base for model classes that start network work and report results as EventBus events rather than
 * return values. Every subclass shares one default EventBus and one cached thread pool, both held
 * in static fields. Volley requests go through AmayaVolley's queue, and their listener callbacks
 * turn each reply into an event through post. Multipart uploads run as Runnables on the thread
 * pool. AmayaVolley.init has to run before any request is submitted.
 */
package com.ixvilia.dsjy.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public abstract class AmayaModel {

    /**
     * Static, so events from every model instance reach subscribers registered on the default bus.
     */
    private static EventBus eventBus = EventBus.getDefault();

    // 线程池服务实例
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 发送事件
     */
    public void post(Object event) {
        eventBus.post(event);
    }

    /**
     * The bus keeps sticky events, so a subscriber that registers later still receives the last
     * one of that type.
     */
    public void postSticky(Object event) {
        eventBus.postSticky(event);
    }


    public void submit(AmayaRequest request) {
        AmayaVolley.submit(request);
    }

    public void submit(Runnable runnable) {
        executor.submit(runnable);
    }


    /**
     * Same as the five-argument form, with the form field name fixed to "images".
     */
    public void submit(final String url, final HashMap<String, String> files, final HashMap<String, String> params, final IUploadListener listener) {
        submit(url, "images", files, params, listener);

    }

    public void submit(final String url, final String imageKey, final HashMap<String, String> files, final HashMap<String, String> params, final IUploadListener listener) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so the upload blocks that thread rather than the caller;
                // url must be a path, since the host is prefixed here.
                HttpPostUploadUtil.formUploadFile("https://api.app.example" + url, imageKey, params, files, listener);
            }
        });
    }


    /**
     * Fetches an upload key and token. The tag is copied into the success or error event so a
     * subscriber can tell which call it answers; for example, two uploads started with tags 1 and
     * 2 each get their own event.
     */
    public void getQiNiuTokenWithTag(final int tag){
        AmayaRequest<String> request = new AmayaRequest<String>(true, true ,true, AmayaUrls.URL_GET_QINIU_TOKEN_KEY, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    // A null or malformed body throws inside this try and ends in the error event,
                    // and so does an empty key or token.
                    JSONObject jsonObject = JSON.parseObject(data);
                    String key = jsonObject.getString("key");
                    String token = jsonObject.getString("token");
                    if (StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(token)) {
                        post(new AmayaEvent.COMMON_QINIU_TOKEN_SUCCESS(tag,key,token ));
                    }else{
                        post(new AmayaEvent.COMMON_QINIU_TOKEN_ERROR(tag));
                    }
                } catch (Exception e) {
                    post(new AmayaEvent.COMMON_QINIU_TOKEN_ERROR(tag));
                }
            }

            @Override
            public void onErrorResponse(int code, String errorMsg) {
                // Network and server errors pass no code or message onward; only the tag is
                // reported.
                post(new AmayaEvent.COMMON_QINIU_TOKEN_ERROR(tag));

            }

            @Override
            public String parseData(String data) throws JSONException {
                // The string is passed through unchanged, so onResponse parses the JSON itself.
                return data;
            }
        });
        submit(request);
    }


    /**
     * Unlike the token call, nothing is posted when parsing fails or the request errors, so
     * subscribers see an event only on success.
     */
    public void getSharedInfo() {
        AmayaRequest<String> request = new AmayaRequest<String>(true, true ,true, AmayaUrls.URL_GET_SHARE_QQ_V3, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject != null) {
                        post(new AmayaEvent.COMMON_SHARE_SUCCESS(jsonObject));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onErrorResponse(int code, String errorMsg) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }


    /**
     * 获取弹窗信息
     */
    public void getPopupInfo() {
        // Same flow as getSharedInfo: a success event carrying the parsed object, or no event at
        // all.
        AmayaRequest<String> request = new AmayaRequest<String>(true, true ,true, AmayaUrls.URL_GET_POPUP_INFO_V3, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject != null) {
                        post(new AmayaEvent.COMMON_POPUP_SUCCESS(jsonObject));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onErrorResponse(int code, String errorMsg) {
            }

            @Override
            public String parseData(String data) throws JSONException {
                return data;
            }
        });
        submit(request);
    }

}
