/*
 * Sends the withdrawal, recharge-package and order requests through AmayaModel's submit. withDraw
 * reports back by posting events. The other three hand their callback to
 * AuthModel.callbackListener, which gives the parsed data object to result, and gives error 924
 * when the body does not parse. The single instance is built when the class loads.
 */
package com.ixvilia.dsjy.model;

import com.alibaba.fastjson.JSONObject;
import com.ixvilia.dsjy.util.JSONUtil;
import com.ixvilia.dsjy.util.MyLog;

import org.json.JSONException;

/**
 * description : 提现、充值套餐和下单
 */

public class PayModel extends AmayaModel {

    private static final String TAG = PayModel.class.getSimpleName();
    /**
     * Built eagerly and never replaced, so getInstance always returns this object; the private
     * constructor keeps other code from making a second one.
     */
    private static PayModel payModel = new PayModel();

    private PayModel() {
        super();
    }

    public static PayModel getInstance() {
        return payModel;
    }

    /**
     * Result of a package list or an order. An unpaid order reaches error with the server's code
     * and msg.
     */
    public interface PAY_CALLBACK extends AuthModel.AUTH_CALLBACK {
    }

    /**
     * 提现
     */
    public void withDraw() {
        // Both outcomes post an event, because each closes the caller's "提现中..." view.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                AmayaUrls.URL_POST_WITH_DRAW, new IAmayaListener<String>() {
            @Override
            public void onResponse(String data) {
                MyLog.i(TAG, "withDraw : " + data);
                JSONObject jsonObject = JSONUtil.parseObject(data);
                // A body that JSONUtil cannot parse still posts PAY_WITHDRAW_ERROR, with a fixed
                // message, so the caller's loading view is closed on every outcome.
                if (jsonObject != null) {
                    post(new AmayaEvent.PAY_WITHDRAW_SUCCESS(jsonObject));
                } else {
                    post(new AmayaEvent.PAY_WITHDRAW_ERROR("服务异常,请稍后重试"));
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                post(new AmayaEvent.PAY_WITHDRAW_ERROR(errorMessage));
            }

            @Override
            public String parseData(String data) throws JSONException {
                // Hands back the raw string unchanged, so parsing happens in onResponse, where a
                // failed parse becomes an event instead of a request failure.
                return data;
            }
        });
        submit(request);
    }

    /**
     * 愿望币充值套餐，data {packages:[{id, corn, price, desc}]}
     */
    public void getCornPackages(PAY_CALLBACK callback) {
        // Passes the shared AuthModel listener, so a package list whose data does not parse
        // reaches callback.error with code 924.
        submit(new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_PAY_CORN_PACKAGES_V3, AuthModel.callbackListener(callback)));
    }

    /**
     * 大叔(VIP)套餐，data {packages:[{id, level, price, desc}]}
     */
    public void getVipPackages(PAY_CALLBACK callback) {
        submit(new AmayaRequest<String>(true, true, true, AmayaUrls.URL_GET_PAY_VIP_PACKAGES_V2, AuthModel.callbackListener(callback)));
    }

    /**
     * 下单支付
     *
     * @param weixin true 微信支付，false 支付宝
     */
    public void order(boolean weixin, String packageId, PAY_CALLBACK callback) {
        // weixin true sends to the WEIXIN sign URL and false to the ALIPAY one; packageId is then
        // added as a form parameter of that POST.
        AmayaRequest<String> request = new AmayaRequest<String>(false, true, true,
                weixin ? AmayaUrls.URL_GET_PAY_SINGN_WEIXIN : AmayaUrls.URL_GET_PAY_SINGN_ALIPAY, AuthModel.callbackListener(callback));
        request.addParam("packageId", packageId);
        submit(request);
    }
}
