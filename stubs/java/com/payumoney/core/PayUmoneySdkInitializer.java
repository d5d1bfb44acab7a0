// Stand-in for the PayUmoney SDK: the payment parameters and their builder.
package com.payumoney.core;

import java.util.HashMap;

public class PayUmoneySdkInitializer {
    public static class PaymentParam {
        final HashMap<String, String> params;
        final boolean debug;
        String hash;

        PaymentParam(HashMap<String, String> params, boolean debug) {
            this.params = params;
            this.debug = debug;
        }

        public void setMerchantHash(String hash) {
            this.hash = hash;
        }

        public String get(String key) {
            return params.get(key);
        }

        public static class Builder {
            final HashMap<String, String> params = new HashMap<String, String>();
            boolean debug;

            Builder put(String key, String value) {
                params.put(key, value);
                return this;
            }

            public Builder setAmount(Double amount) { return put("amount", String.valueOf(amount)); }
            public Builder setTxnId(String txnId) { return put("txnid", txnId); }
            public Builder setPhone(String phone) { return put("phone", phone); }
            public Builder setFirstName(String name) { return put("firstname", name); }
            public Builder setProductName(String product) { return put("productinfo", product); }
            public Builder setEmail(String email) { return put("email", email); }
            public Builder setsUrl(String sUrl) { return put("surl", sUrl); }
            public Builder setfUrl(String fUrl) { return put("furl", fUrl); }
            public Builder setUdf1(String udf) { return put("udf1", udf); }
            public Builder setUdf2(String udf) { return put("udf2", udf); }
            public Builder setUdf3(String udf) { return put("udf3", udf); }
            public Builder setUdf4(String udf) { return put("udf4", udf); }
            public Builder setUdf5(String udf) { return put("udf5", udf); }
            public Builder setUdf6(String udf) { return put("udf6", udf); }
            public Builder setUdf7(String udf) { return put("udf7", udf); }
            public Builder setUdf8(String udf) { return put("udf8", udf); }
            public Builder setUdf9(String udf) { return put("udf9", udf); }
            public Builder setUdf10(String udf) { return put("udf10", udf); }
            public Builder setKey(String key) { return put("key", key); }
            public Builder setMerchantId(String merchantId) { return put("merchantId", merchantId); }

            public Builder setIsDebug(boolean debug) {
                this.debug = debug;
                return this;
            }

            public PaymentParam build() {
                return new PaymentParam(new HashMap<String, String>(params), debug);
            }
        }
    }
}
