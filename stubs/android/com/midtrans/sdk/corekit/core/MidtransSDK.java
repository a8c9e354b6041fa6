// Stand-in for the Midtrans payment SDK core (com.midtrans.sdk.corekit.core.MidtransSDK), which no
// Maven repository here serves. Written from activity/order/job/JobDetailActivity.kt:
//     MidtransSDK.getInstance().setUIKitCustomSetting(setting)
//     MidtransSDK.getInstance().startPaymentUiFlow(context, snapToken)
// This is a billing stand-in that NEVER takes a payment: startPaymentUiFlow always answers the
// callback registered with SdkUIFlowBuilder (on the main thread, after the call returns) with an
// unpaid result - not cancelled, status "failed", and a response whose statusMessage says the
// payment was not made. There is no switch or path that yields a paid ("success") result.
package com.midtrans.sdk.corekit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.themes.CustomColorTheme;
import com.midtrans.sdk.corekit.models.TransactionResponse;
import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public final class MidtransSDK {

    private static final String TAG = "MidtransStandIn";
    private static final String STATUS_FAILED = "failed";
    private static final String UNPAID_MESSAGE =
            "Pembayaran tidak diproses: layanan pembayaran tidak tersedia, tagihan belum dibayar.";
    private static final MidtransSDK INSTANCE = new MidtransSDK();

    private volatile TransactionFinishedCallback callback;
    private volatile String clientKey;
    private volatile String merchantBaseUrl;
    private volatile boolean logEnabled;
    private volatile CustomColorTheme colorTheme;
    private volatile UIKitCustomSetting customSetting;

    private MidtransSDK() {
    }

    public static MidtransSDK getInstance() {
        return INSTANCE;
    }

    /** Called by SdkUIFlowBuilder.buildSDK(); replaces any earlier configuration. */
    public static void configure(Context context, String clientKey, String merchantBaseUrl,
                                 TransactionFinishedCallback callback, boolean logEnabled,
                                 CustomColorTheme colorTheme) {
        if (context == null) {
            throw new IllegalStateException("SdkUIFlowBuilder needs a context (setContext)");
        }
        if (clientKey == null || clientKey.isEmpty()) {
            throw new IllegalStateException("SdkUIFlowBuilder needs a client key (setClientKey)");
        }
        INSTANCE.clientKey = clientKey;
        INSTANCE.merchantBaseUrl = merchantBaseUrl;
        INSTANCE.callback = callback;
        INSTANCE.logEnabled = logEnabled;
        INSTANCE.colorTheme = colorTheme;
        INSTANCE.log("configured: merchant " + merchantBaseUrl + ", theme " + colorTheme);
    }

    public void setUIKitCustomSetting(UIKitCustomSetting setting) {
        customSetting = setting;
        log("settings: " + setting);
    }

    /** Always answers unpaid; see the comment at the top of this file. */
    public void startPaymentUiFlow(Context context, String snapToken) {
        final TransactionFinishedCallback target = callback;
        if (target == null) {
            Log.w(TAG, "startPaymentUiFlow before SdkUIFlowBuilder.buildSDK(); nothing to answer");
            return;
        }
        String message = (snapToken == null || snapToken.isEmpty())
                ? UNPAID_MESSAGE + " (token pembayaran kosong)"
                : UNPAID_MESSAGE;
        log("payment flow for token " + snapToken + " answered unpaid");
        final TransactionResult result =
                new TransactionResult(false, STATUS_FAILED, new TransactionResponse(message));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onTransactionFinished(result);
            }
        });
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
