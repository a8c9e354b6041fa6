// Stand-in for the Midtrans UI settings (com.midtrans.sdk.corekit.core.UIKitCustomSetting), which no
// Maven repository here serves. Written from activity/order/job/JobDetailActivity.kt: the two
// switches it sets. The stand-in billing service shows no payment screens, so it only records them.
package com.midtrans.sdk.corekit.core;

public class UIKitCustomSetting {

    private boolean showPaymentStatus = true;
    private boolean skipCustomerDetailsPages;

    public void setShowPaymentStatus(boolean showPaymentStatus) {
        this.showPaymentStatus = showPaymentStatus;
    }

    public void setSkipCustomerDetailsPages(boolean skipCustomerDetailsPages) {
        this.skipCustomerDetailsPages = skipCustomerDetailsPages;
    }

    @Override
    public String toString() {
        return "UIKitCustomSetting{showPaymentStatus=" + showPaymentStatus
                + ", skipCustomerDetailsPages=" + skipCustomerDetailsPages + "}";
    }
}
