package com.duanqu.qupai.upload;

/**
 * Stand-in for Qupai's QupaiAuthListener (the spelling "Complte" is the SDK's).
 */
public interface QupaiAuthListener {

    void onAuthError(int errorCode, String message);

    void onAuthComplte(int responseCode, String responseMessage);
}
