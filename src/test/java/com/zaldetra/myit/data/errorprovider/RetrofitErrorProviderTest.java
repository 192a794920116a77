/*
 * Feeds a JSON error body through RetrofitErrorParser, maps its server code with
 * ServerErrorCode.convert, stores the result in RetrofitErrorProvider and reads the message back
 * twice. A second test checks that a body that is not JSON parses to null.
 */
package com.zaldetra.myit.data.errorprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.error.ServerErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * A server error body is parsed, its server code mapped to the app's error, and the message is
 * given out once.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitErrorProviderTest {

    @Test
    public void serverErrorIsParsedMappedAndConsumed() {
        ErrorBody body = new RetrofitErrorParser().parse(ResponseBody.create(MediaType.parse("application/json"),
                "{\"errorCode\":1006,\"defaultMessage\":\"Login failed\"}"));
        // 1006 maps to AUTHENTICATION_FAILED; REQUEST_FAILED is the fallback given to convert.
        ErrorCode code = ServerErrorCode.convert(body, ErrorCode.REQUEST_FAILED);
        assertEquals(ErrorCode.AUTHENTICATION_FAILED, code);

        RetrofitErrorProvider provider = new RetrofitErrorProvider(RuntimeEnvironment.getApplication());
        provider.setError(code, body);
        // The message is defaultMessage followed by the server code in brackets: "Login failed"
        // and 1006 give "Login failed (1006)". The second read returns null because the first one
        // consumes the stored error.
        assertEquals("Login failed (1006)", provider.getError(code));
        assertNull(provider.getError(code));
    }

    @Test
    public void bodyThatIsNoJsonGivesNull() {
        assertNull(new RetrofitErrorParser().parse(ResponseBody.create(MediaType.parse("text/html"), "<html>")));
    }
}
