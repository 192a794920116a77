package com.zaldetra.myit.data;

/**
 * @param <ReturnType> the type of the data to be returned on success.
 */
public interface DataListener<ReturnType> {
    /**
     * Called with the parsed payload when the request succeeds.
     */
    void onSuccess(ReturnType data);
    /**
     * The failure path passes only a code and no message text.
     */
    void onError(ErrorCode errorCode);
}
