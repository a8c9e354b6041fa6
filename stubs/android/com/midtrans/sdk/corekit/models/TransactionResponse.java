// Stand-in for the Midtrans transaction response (com.midtrans.sdk.corekit.models
// .TransactionResponse), which no Maven repository here serves. Written from
// activity/order/job/JobDetailActivity.kt, which reads result.response.statusMessage.
package com.midtrans.sdk.corekit.models;

public final class TransactionResponse {

    private final String statusMessage;

    public TransactionResponse(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
