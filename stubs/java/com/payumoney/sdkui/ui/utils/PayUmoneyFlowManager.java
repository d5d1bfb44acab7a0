// Stand-in for the PayUmoney SDK: the payment flow; answers unpaid unless a test switched it to paid.
package com.payumoney.sdkui.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;

import java.lang.reflect.Method;

public class PayUmoneyFlowManager {
    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";
    private static boolean answerPaid;

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Unlike the SDK, which opens its payment screens through startActivityForResult, this stub
     * shows no UI, ignores theme and production, and calls the activity's onActivityResult itself
     * on the main thread with RESULT_OK.
     */
    public static void startPayUMoneyFlow(PayUmoneySdkInitializer.PaymentParam params, final Activity activity, int theme, boolean production) {
        TransactionResponse.TransactionStatus status = answerPaid ? TransactionResponse.TransactionStatus.SUCCESSFUL
                : TransactionResponse.TransactionStatus.FAILED;
        String payuResponse = "{\"txnid\":\"" + params.get("txnid") + "\",\"amount\":\"" + params.get("amount")
                + "\",\"status\":\"" + (answerPaid ? "success" : "failure") + "\"}";
        final Intent data = new Intent();
        data.putExtra(INTENT_EXTRA_TRANSACTION_RESPONSE, new TransactionResponse(status, payuResponse, payuResponse));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
                    try {
                        Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                        m.setAccessible(true);
                        m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                        return;
                    } catch (NoSuchMethodException e) {
                        // look in the superclass
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
}
