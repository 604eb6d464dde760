/*
 * The init endpoint, which Api implements as a form POST.
 */
package com.allemex.cygg.network.api.init;

import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public interface InitializeApi {
    void initialize(Map<String, Object> params, NetCallback callback);
}
