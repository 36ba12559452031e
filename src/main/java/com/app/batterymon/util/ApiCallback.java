package com.app.batterymon.util;

/**
 * Result of a helper call: exactly one of onResponse or onError is called.
 */
public interface ApiCallback<T> {
    /** Failure without a more specific cause, e.g. an unusable server reply. */
    int ERR_UNKNOWN = -1;
    /** The request could not be made or did not complete. */
    int ERROR_NET_FAIL = -2;

    void onResponse(T response);

    void onError(int code, String msg);
}
