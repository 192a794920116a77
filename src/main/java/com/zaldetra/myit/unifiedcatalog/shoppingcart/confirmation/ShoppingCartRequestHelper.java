/*
 * Holds static helpers for shopping cart server calls: one records a failed retry on an item, and
 * the others delete one item or the whole cart, or submit a null comment, through a newly created
 * data provider. The two delete calls update the shared ShoppingCartHolder only in their success
 * callbacks. Every error callback only logs, so the local holder is left as it was after a failed
 * call.
 */
package com.zaldetra.myit.unifiedcatalog.shoppingcart.confirmation;

import android.util.Log;
import android.view.View;

import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartHolder;
import com.zaldetra.myit.unifiedcatalog.shoppingcart.ShoppingCartItem;
import com.zaldetra.myit.unifiedcatalog.utils.SbeUtils;
import com.zaldetra.myit.util.LogUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class ShoppingCartRequestHelper {

    /**
     * This prefix is followed by the item name in the debug log message.
     */
    static String REQUEST_FAILURE = "Submit failure '";

    /**
     * Will be called in case if request failed
     */
    public static void onRetrySubmitRequestFailure(SpiceException spiceException,
                                             final ShoppingCartItem requestItem,
                                             final View view,
                                             final String logTag) {
        // The view is used only for its resources, which turn the exception into a displayable
        // server message.
        final String errorMessage = SbeUtils.getServerErrorMessage(spiceException, view.getResources());
        requestItem.setFailReason(errorMessage);
        Log.d(logTag, REQUEST_FAILURE + requestItem.getName(), spiceException);
        // The fail reason is stored before the status is set to SUBMISSION_FAILED, so a later
        // rebind finds both.
        requestItem.setStatus(ShoppingCartItem.Status.SUBMISSION_FAILED);
    }

    public static void removeItemOnServer(final ShoppingCartItem item, final String tag) {

        DataProviderFactory.create().deleteShoppingCartItem(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                LogUtils.d(tag, "Remove shopping cart items success!");
                // The item is removed from the local holder only after the server confirms the
                // deletion.
                ShoppingCartHolder.getInstance().remove(item);
            }

            @Override
            public void onError(final ErrorCode errorCode) {
                LogUtils.e(tag, "Remove shopping cart items failed!");
            }
        }, item.getShoppingCartItemId());
    }

    public static void removeCartOnServer(final String tag) {
        DataProviderFactory.create().deleteShoppingCart(new DataListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                LogUtils.d(tag, "Remove shopping cart items success!");
                // The local holder is emptied only after the server confirms the whole cart was
                // deleted.
                ShoppingCartHolder.getInstance().clear();
            }

            @Override
            public void onError(final ErrorCode errorCode) {
                LogUtils.e(tag, "Remove shopping cart items failed!");
            }
        });
    }

    public static void removeCommentOnServer(final String tag) {

        // The comment is submitted as null, which both callbacks log as removing the comment.
        DataProviderFactory.create().submitShoppingCartComment(new DataListener<Void>() {
            @Override
            public void onSuccess(Void voidObject) {

                LogUtils.e(tag, "removed shopping cart comment!");
            }

            @Override
            public void onError(ErrorCode errorCode) {
                LogUtils.e(tag, "failed to remove shopping cart comment!");
            }
        }, null);
    }
}
