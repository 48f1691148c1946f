/*
 * Gives every ICallBack method an empty body, so a subclass overrides only what it needs.
 * MyHttpRequest also calls the two-argument onSuccess for result code "0" and onError for any
 * other code.
 */
package com.lannovio.parkplus.nethelper;

public abstract class MyCallBack<T> implements ICallBack<MyResponse<T>>
{

    @Override
    public void onSuccess(MyResponse<T> data)
    {

    }

    /**
     * 接口返回成功码时回调
     */
    public void onSuccess(T data, String msg)
    {
    };
    
    /**
     * 接口返回错误码
     */
    public void onError(String error, String msg)
    {
    };

    @Override
    public void onFailed(String error, String msg)
    {
    };

    @Override
    public void onFinish()
    {

    }
    
    

}
