/*
 * Stand-in for xUtils 2's http.ResponseInfo (xUtils is not served by any registry):
 * the answer of a request handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
