/*
 * Each shown query calls onSuccess with its result or, when the database throws, onFailure with
 * the message.
 */
package com.gauravk.bubblebarsample.OfflineFunctions;

/**
 * Callback through which QueryContract's queries report their result.
 */
public interface QueryResponse<T> {
    void onSuccess(T data);

    void onFailure(String message);
}
