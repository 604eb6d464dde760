/*
 * The shape every HttpNetwork request answers with. HttpNetwork.post always calls it on the main
 * thread.
 */
package com.allemex.cygg.struct.callback;

import com.alibaba.fastjson.JSONObject;

/**
 * A server answer: code 0 is success with its data, any other code (or no answer, -1) a failure.
 */
public interface NetCallback {
    void success(String msg, JSONObject data);

    void failed(int code, String msg);
}
