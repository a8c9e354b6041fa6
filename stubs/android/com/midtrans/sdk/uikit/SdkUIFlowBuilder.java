// Stand-in for the Midtrans UI-flow builder (com.midtrans.sdk.uikit.SdkUIFlowBuilder), which no
// Maven repository here serves. Written from activity/order/job/JobDetailActivity.kt:
//     SdkUIFlowBuilder.init().setClientKey(..).setContext(..).setTransactionFinishedCallback { .. }
//         .setMerchantBaseUrl(..).enableLog(true).setColorTheme(CustomColorTheme(..)).buildSDK()
// buildSDK() hands the settings to the stand-in MidtransSDK, which never takes a payment.
package com.midtrans.sdk.uikit;

import android.content.Context;

import com.midtrans.sdk.corekit.callback.TransactionFinishedCallback;
import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.midtrans.sdk.corekit.core.themes.CustomColorTheme;

public final class SdkUIFlowBuilder {

    private Context context;
    private String clientKey;
    private String merchantBaseUrl;
    private TransactionFinishedCallback callback;
    private boolean logEnabled;
    private CustomColorTheme colorTheme;

    private SdkUIFlowBuilder() {
    }

    public static SdkUIFlowBuilder init() {
        return new SdkUIFlowBuilder();
    }

    public SdkUIFlowBuilder setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public SdkUIFlowBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public SdkUIFlowBuilder setTransactionFinishedCallback(TransactionFinishedCallback callback) {
        this.callback = callback;
        return this;
    }

    public SdkUIFlowBuilder setMerchantBaseUrl(String merchantBaseUrl) {
        this.merchantBaseUrl = merchantBaseUrl;
        return this;
    }

    public SdkUIFlowBuilder enableLog(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public SdkUIFlowBuilder setColorTheme(CustomColorTheme colorTheme) {
        this.colorTheme = colorTheme;
        return this;
    }

    public void buildSDK() {
        MidtransSDK.configure(context, clientKey, merchantBaseUrl, callback, logEnabled, colorTheme);
    }
}
