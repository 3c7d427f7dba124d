package com.teltezo.deleted.pro.recover.deleted.messages.e;

import android.content.Context;

/** SKELETON: placeholder so the tree compiles; replaced by the issue that owns it. */
public class ApiRequest {
    public enum Method { GET, POST }
    public ApiRequest(Context context, String url, Method method, ResponseListener responseListener, ErrorListener errorListener) { }
    public void addParam(String name, String value) { }
    public void execute() { }
}
