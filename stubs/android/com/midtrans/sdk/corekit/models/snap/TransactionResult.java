// Stand-in for the Midtrans payment result (com.midtrans.sdk.corekit.models.snap.TransactionResult),
// which no Maven repository here serves. Written from activity/order/job/JobDetailActivity.kt, which
// reads result.isTransactionCanceled, result.status and result.response.statusMessage. The
// stand-in billing service only ever produces unpaid results (see MidtransSDK).
package com.midtrans.sdk.corekit.models.snap;

import com.midtrans.sdk.corekit.models.TransactionResponse;

public final class TransactionResult {

    private final boolean transactionCanceled;
    private final String status;
    private final TransactionResponse response;

    public TransactionResult(boolean transactionCanceled, String status, TransactionResponse response) {
        this.transactionCanceled = transactionCanceled;
        this.status = status;
        this.response = response;
    }

    public boolean isTransactionCanceled() {
        return transactionCanceled;
    }

    public String getStatus() {
        return status;
    }

    public TransactionResponse getResponse() {
        return response;
    }
}
