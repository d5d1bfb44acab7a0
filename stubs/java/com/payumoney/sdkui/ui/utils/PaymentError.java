// Stand-in for the PayUmoney SDK: an error reported by the payment flow.
package com.payumoney.sdkui.ui.utils;

public class PaymentError {
    final String message;

    public PaymentError(String message) {
        this.message = message;
    }

    public String getTransactionResponse() {
        return message;
    }
}
