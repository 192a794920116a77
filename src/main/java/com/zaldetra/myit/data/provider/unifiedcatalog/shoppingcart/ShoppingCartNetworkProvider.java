/*
 * Performs each cart operation as an asynchronous Retrofit call taken from the
 * RestApiServiceManager singleton, and turns the HTTP outcome into a DataListener success value or
 * an ErrorCode. Before any call is built, most methods return silently on a null listener and
 * report INVALID_INPUT_PARAMETERS for an empty id or a null payload. Every transport failure in
 * onFailure maps to REQUEST_FAILED. Most unsuccessful statuses also map to REQUEST_FAILED, but
 * request, alterRequest and alterBundleRequest choose the code from the status. The two alter
 * methods also parse the error body and hand it to the shared ErrorProvider. shoppingCartItems is
 * not supported here.
 */
package com.zaldetra.myit.data.provider.unifiedcatalog.shoppingcart;

import android.text.TextUtils;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.errorprovider.ErrorParser;
import com.zaldetra.myit.data.errorprovider.ErrorProvider;
import com.zaldetra.myit.data.errorprovider.ErrorProviderFactory;
import com.zaldetra.myit.data.errorprovider.RetrofitErrorParser;
import com.zaldetra.myit.data.model.ErrorBody;
import com.zaldetra.myit.data.model.request.AlterRequest;
import com.zaldetra.myit.data.model.response.AlterRequestResponse;
import com.zaldetra.myit.data.network.RestApiServiceManager;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.Request;
import com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCart;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartSbeItemData;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.ShoppingCartWrapperItem;
import com.zaldetra.myit.spice.model.unifiedcatalog.shoppingcart.UpdateCartResponse;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoppingCartNetworkProvider implements ShoppingCartProvider {

    /**
     * Turns a Retrofit error body into an ErrorBody; only the two alter methods use it.
     */
    private ErrorParser mErrorParser;
    /**
     * Receives parsed error bodies, each with an ErrorCode, from the alter methods.
     */
    private ErrorProvider mErrorProvider;

    public ShoppingCartNetworkProvider() {
        mErrorParser = new RetrofitErrorParser();
        mErrorProvider = ErrorProviderFactory.create();
    }

    @Override
    public void shoppingCarts(final DataListener<ShoppingCart[]> listener) {
        // A null listener ends the call silently, before any request is built.
        if (listener == null) {
            return;
        }
        Call<ShoppingCart[]> call = RestApiServiceManager.getInstance().shoppingCarts();
        call.enqueue(new Callback<ShoppingCart[]>() {
            @Override
            public void onResponse(Call<ShoppingCart[]> call, Response<ShoppingCart[]> response) {
                // A null response is reported as INVALID_RESPONSE; any non-2xx status as
                // REQUEST_FAILED.
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                // The body is passed on as it is and may be null.
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ShoppingCart[]> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    /**
     * Item lists come from ShoppingCartManager, which joins shoppingCart with catalog profiles.
     */
    @Override
    public void shoppingCartItems(final DataListener<List<ShoppingCartItem>> listener) {
        // not implemented here
        throw new UnsupportedOperationException();
    }

    @Override
    public void shoppingCart(final DataListener<ShoppingCart> listener) {
        // The listener must be non-null here: there is no early return, and the callbacks use it
        // directly.
        Call<ShoppingCart> call = RestApiServiceManager.getInstance().shoppingCart();
        call.enqueue(new Callback<ShoppingCart>() {
            @Override
            public void onResponse(Call<ShoppingCart> call, Response<ShoppingCart> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<ShoppingCart> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void deleteShoppingCart(final DataListener<Void> listener) {
        if (listener == null) {
            return;
        }
        Call<Void> call = RestApiServiceManager.getInstance().deleteShoppingCart();
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                // For Void responses, success carries a null value.
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void deleteShoppingCartItem(final DataListener<Void> listener, String id) {
        if (listener == null) {
            return;
        }
        // TextUtils.isEmpty is true for both null and "", so neither reaches the network.
        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        Call<Void> call = RestApiServiceManager.getInstance().deleteShoppingCartItem(id);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void addShoppingCartItem(final DataListener<String> listener, ShoppingCartSbeItemData data) {
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        Call<ShoppingCartWrapperItem> call = RestApiServiceManager.getInstance().addShoppingCartItem(data);
        call.enqueue(new Callback<ShoppingCartWrapperItem>() {
            @Override
            public void onResponse(Call<ShoppingCartWrapperItem> call, Response<ShoppingCartWrapperItem> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                // Only the new entry's id is delivered, so a success without a body is treated as
                // an invalid response.
                if (response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body().getId());
            }

            @Override
            public void onFailure(Call<ShoppingCartWrapperItem> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void updateShoppingCartItem(final DataListener<UpdateCartResponse> listener, String id, ShoppingCartSbeItemData data) {
        if (listener == null) {
            return;
        }
        // The id and the payload are both checked before the request is made, and each one fails
        // with INVALID_INPUT_PARAMETERS.
        if (TextUtils.isEmpty(id)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        if (data == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        Call<UpdateCartResponse> call = RestApiServiceManager.getInstance().updateShoppingCartItem(id, data);
        call.enqueue(new Callback<UpdateCartResponse>() {
            @Override
            public void onResponse(Call<UpdateCartResponse> call, Response<UpdateCartResponse> response) {
                if (response == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                if (!response.isSuccessful()) {
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<UpdateCartResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void request(final DataListener<RequestResponse> listener, Request requestBody) {
        if (listener == null) {
            return;
        }
        if (requestBody == null) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }
        Call<RequestResponse> call = RestApiServiceManager.getInstance().request(requestBody);
        call.enqueue(new Callback<com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse>() {
            @Override
            public void onResponse(Call<RequestResponse> call, Response<com.zaldetra.myit.spice.model.unifiedcatalog.sbe.RequestResponse> response) {
                if (response == null) {
                    // Unlike the other methods, a null response here maps to REQUEST_FAILED.
                    listener.onError(ErrorCode.REQUEST_FAILED);
                    return;
                }
                if (!response.isSuccessful()) {
                    // Status mapping: 400 gives FORBIDDEN, and any other failing status, such as
                    // 404 or 500, gives SERVICE_UNAVAILABLE.
                    ErrorCode errorCode = ErrorCode.SERVICE_UNAVAILABLE;
                    switch (response.code()) {
                        case 400:
                            errorCode = ErrorCode.FORBIDDEN;
                            break;
                    }
                    listener.onError(errorCode);
                    return;
                }
                // A success with no body is reported as INVALID_RESPONSE.
                if (response.body() == null) {
                    listener.onError(ErrorCode.INVALID_RESPONSE);
                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<RequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }


    @Override
    public void alterRequest(final DataListener<AlterRequestResponse> listener, String requestId, AlterRequest alterRequest) {
        if (listener == null) {
            return;
        }
        // Only the id is checked; alterRequest is sent as given.
        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<AlterRequestResponse> call = RestApiServiceManager.getInstance().alterRequest(requestId, alterRequest);
        call.enqueue(new Callback<AlterRequestResponse>() {
            @Override
            public void onResponse(Call<AlterRequestResponse> call, Response<AlterRequestResponse> response) {
                if (!response.isSuccessful()) {
                    ErrorCode errorCode;
                    // With an error body, the listener gets FORBIDDEN for 400 and REQUEST_FAILED
                    // otherwise, while the parsed body is always recorded under
                    // ALTER_QUANTITY_FAILED; a 409 with a body thus gives REQUEST_FAILED to the
                    // listener and ALTER_QUANTITY_FAILED to the error provider.
                    if (response.errorBody() != null) {
                        if (response.code() == 400) {
                            errorCode = ErrorCode.FORBIDDEN;
                        } else {
                            errorCode = ErrorCode.REQUEST_FAILED;
                        }

                        ErrorBody errorBody = mErrorParser.parse(response.errorBody());
                        mErrorProvider.setError(ErrorCode.ALTER_QUANTITY_FAILED, errorBody);
                    } else {
                        // Without an error body, nothing is recorded.
                        errorCode = ErrorCode.REQUEST_FAILED;
                    }
                    listener.onError(errorCode);
                    return;
                }
                // The success body is passed on as it is and may be null.
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<AlterRequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }

    @Override
    public void alterBundleRequest(final DataListener<AlterRequestResponse> listener, String requestId, AlterRequest alterBundleRequest) {
        if (listener == null) {
            return;
        }
        // As in alterRequest, only the id is checked before sending.
        if (TextUtils.isEmpty(requestId)) {
            listener.onError(ErrorCode.INVALID_INPUT_PARAMETERS);
            return;
        }

        Call<AlterRequestResponse> call = RestApiServiceManager.getInstance().alterBundleRequest(requestId, alterBundleRequest);
        call.enqueue(new Callback<AlterRequestResponse>() {
            @Override
            public void onResponse(Call<AlterRequestResponse> call, Response<AlterRequestResponse> response) {
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        // Here the parsed body is recorded under the same code the listener
                        // receives, for example FORBIDDEN for a 400.
                        ErrorCode errorCode = ErrorCode.REQUEST_FAILED;
                        if (response.code() == 400) {
                            errorCode = ErrorCode.FORBIDDEN;
                        }
                        ErrorBody errorBody = mErrorParser.parse(response.errorBody());
                        mErrorProvider.setError(errorCode, errorBody);

                        listener.onError(errorCode);
                    } else {
                        // With no error body the result is REQUEST_FAILED and nothing is recorded.
                        listener.onError(ErrorCode.REQUEST_FAILED);
                    }

                    return;
                }
                listener.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<AlterRequestResponse> call, Throwable t) {
                listener.onError(ErrorCode.REQUEST_FAILED);
            }
        });
    }


}
