package com.lannovio.parkplus.nethelper;

public interface ICallBack<T>
{
    /**
     * 成功回调
     * 
     * @param data
     */
    void onSuccess(T data);

    /**
     * 失败回调
     * 
     * @param error
     * @param msg
     */
    void onFailed(String error, String msg);

    /**
     * 执行完成 成功与否都会回调
     */
    void onFinish();
    
}
