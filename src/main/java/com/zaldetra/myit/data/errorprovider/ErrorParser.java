package com.zaldetra.myit.data.errorprovider;

import com.zaldetra.myit.data.model.ErrorBody;

/**
 * Parses errors fields form Service Response
 *
 * @param <T> Type of errors body field in REST response
 */
public interface ErrorParser<T> {

    /**
     * May return null; RetrofitErrorParser does so whenever parsing fails.
     */
    ErrorBody parse(T serverErrorObject);

}
