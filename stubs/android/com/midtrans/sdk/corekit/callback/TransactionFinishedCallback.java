// Stand-in for the Midtrans payment-finished callback type
// (com.midtrans.sdk.corekit.callback.TransactionFinishedCallback), which no Maven repository here
// serves. Written from activity/order/job/JobDetailActivity.kt, which passes a Kotlin lambda
// `{ result -> ... }` to SdkUIFlowBuilder.setTransactionFinishedCallback.
package com.midtrans.sdk.corekit.callback;

import com.midtrans.sdk.corekit.models.snap.TransactionResult;

public interface TransactionFinishedCallback {

    void onTransactionFinished(TransactionResult result);
}
