// Stand-in for the PayUmoney SDK: the SDK's look-and-feel settings.
package com.payumoney.core;

public class PayUmoneyConfig {
    private static final PayUmoneyConfig instance = new PayUmoneyConfig();
    String doneButtonText;

    public static PayUmoneyConfig getInstance() {
        return instance;
    }

    public void setDoneButtonText(String text) {
        this.doneButtonText = text;
    }
}
