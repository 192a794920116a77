package com.zaldetra.myit.data.errorprovider;

import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ErrorBody;

/**
 * Stored server errors are consumed on read in RetrofitErrorProvider, so call setError before
 * getError for the same code.
 */
public interface ErrorProvider {

    /**
     * Provide user friendly description of error with specific error code
     *
     * @param errorCode error code
     * @return error description
     */
    String getError(ErrorCode errorCode);

    /**
     * Store server error description for error with specific error code
     *
     * @param errorCode error code
     * @param body      ErrorBody object that provides parsed representation
     *                  of server error response
     */
    void setError(ErrorCode errorCode, ErrorBody body);

}
