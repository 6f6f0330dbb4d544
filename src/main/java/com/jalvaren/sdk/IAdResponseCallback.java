package com.jalvaren.sdk;

import com.jalvaren.sdk.logic.Request;
import com.jalvaren.sdk.logic.Response;

/**
 * 广告请求结果的回调
 */
public interface IAdResponseCallback {

    /**
     * 请求成功，response.model 为解析出的广告数据（可能为 null）
     *
     * @param request  发出的请求，可能为 null
     * @param response 请求结果，可能为 null
     */
    void onSuccess(Request request, Response response);

    /**
     * 请求失败
     *
     * @param request   发出的请求，可能为 null
     * @param errorCode 错误码，见 {@link HttpConstants}，或 HTTP 状态码
     * @param data      服务器返回的数据，可能为 null
     */
    void onFailure(Request request, int errorCode, String data);
}
