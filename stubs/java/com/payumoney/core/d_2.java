// Stand-in for the PayUmoney SDK: the payment parameters and their builder.
package com.payumoney.core;

import java.util.HashMap;

public class d_2 {
    public static class a_2 {
        final HashMap<String, String> params;
        final boolean debug;
        String hash;

        a_2(HashMap<String, String> params, boolean debug) {
            this.params = params;
            this.debug = debug;
        }

        public void a(String hash) {
            this.hash = hash;
        }

        public String get(String key) {
            return params.get(key);
        }

        public static class a_3 {
            final HashMap<String, String> params = new HashMap<String, String>();
            boolean debug;

            a_3 put(String key, String value) {
                params.put(key, value);
                return this;
            }

            public a_3 a(Double amount) { return put("amount", String.valueOf(amount)); }
            public a_3 c(String txnId) { return put("txnid", txnId); }
            public a_3 i(String phone) { return put("phone", phone); }
            public a_3 g(String name) { return put("firstname", name); }
            public a_3 f(String product) { return put("productinfo", product); }
            public a_3 h(String email) { return put("email", email); }
            public a_3 d(String sUrl) { return put("surl", sUrl); }
            public a_3 e(String fUrl) { return put("furl", fUrl); }
            public a_3 j(String udf) { return put("udf1", udf); }
            public a_3 k(String udf) { return put("udf2", udf); }
            public a_3 l(String udf) { return put("udf3", udf); }
            public a_3 m(String udf) { return put("udf4", udf); }
            public a_3 n(String udf) { return put("udf5", udf); }
            public a_3 o(String udf) { return put("udf6", udf); }
            public a_3 p(String udf) { return put("udf7", udf); }
            public a_3 q(String udf) { return put("udf8", udf); }
            public a_3 r(String udf) { return put("udf9", udf); }
            public a_3 s(String udf) { return put("udf10", udf); }
            public a_3 a(String key) { return put("key", key); }
            public a_3 b(String merchantId) { return put("merchantId", merchantId); }

            public a_3 a(boolean debug) {
                this.debug = debug;
                return this;
            }

            public a_2 a() {
                return new a_2(new HashMap<String, String>(params), debug);
            }
        }
    }
}
