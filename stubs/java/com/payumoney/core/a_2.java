// Stand-in for the PayUmoney SDK: the SDK initializer.
package com.payumoney.core;

public class a_2 {
    private static final a_2 instance = new a_2();
    String status;

    public static a_2 c() {
        return instance;
    }

    public void a(String status) {
        this.status = status;
    }
}
