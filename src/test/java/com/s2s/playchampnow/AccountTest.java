/*
 * Drives the wallet screens end to end under Robolectric against the test server that is started
 * before each test. A signed-in Dashboard opens Account, and Account's buttons lead to Transer for
 * bank details, Payment for top-ups, Checkout for payouts and Transcation_details for the payout
 * list. Users are built through server requests: rich registers one with a 250 wallet and can add
 * verified bank details. Replies arrive asynchronously, so checks first poll with waitUntil or
 * waitForToast. loaded holds Account back until its progress dialog closes, and only then are its
 * views read.
 */
package com.s2s.playchampnow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account, Transer, Payment, Checkout and Transcation_details. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Every test needs the server running. Tests stay apart by using fresh addresses from
        // newEmail, not by sharing users.
        TestSupport.startServer();
    }

    @Test
    public void accountShowsTransferAtTwoHundredAndTransactionsOnceVerified() throws Exception {
        // A freshly signed-in user reads 100 and has no verified bank details, so both the
        // transfer layout and the transactions layout are gone, and Verify leads to Transer.
        Account acc = openAccount(TestSupport.signIn(TestSupport.newEmail()));
        assertEquals("100", TestSupport.text(acc, R.id.text_wallet));
        assertEquals(View.GONE, acc.findViewById(R.id.layout_transfer).getVisibility());
        assertEquals(View.GONE, acc.findViewById(R.id.layout_trans).getVisibility());
        TestSupport.click(acc, R.id.btn_verify);
        TestSupport.next(acc, Transer.class);

        // The openAccount result is not used. Each opens call starts its own Account from the
        // stored session, because clicking a button leaves the screen.
        openAccount(TestSupport.signIn(rich(true)));
        opens(R.id.btn_add, Payment.class);
        opens(R.id.btn_transfer, Checkout.class);
        opens(R.id.btn_trans, Transcation_details.class);
    }

    @Test
    public void transerSendsBankDetailsAndAccountReadsThemVerified() throws Exception {
        Transer t = transer();
        // The verification reply is asynchronous, so the toast is awaited before Transer is
        // expected to move on to Account.
        fill(t, "State Bank", "123456789012", "SBIN0001234");
        TestSupport.waitForToast("Bank details verified");
        Account acc = loaded(TestSupport.next(t, Account.class));
        assertEquals(View.VISIBLE, acc.findViewById(R.id.layout_trans).getVisibility());
        // The bank details come back through Account's static fields, not its views. That includes
        // the holder name, which is never typed on this screen.
        assertEquals("State Bank", Account.bankName);
        assertEquals("123456789012", Account.bankAccountNumber);
        assertEquals("SBIN0001234", Account.ifscCode);
        assertEquals("Test User", Account.accountHolderName);
    }

    @Test
    public void transerWantsEveryFieldAndShowsARefusal() throws Exception {
        Transer t = transer();
        // Fields are checked in order: bank name, then account number, then IFSC. Each fill
        // supplies only the earlier fields, so exactly the next error shows.
        fill(t, "", "", "");
        assertEquals("Enter bank name", error(t, R.id.edit_bank));
        fill(t, "State Bank", "", "");
        assertEquals("Enter account number", error(t, R.id.edit_account));
        fill(t, "State Bank", "123456789012", "");
        assertEquals("Enter IFSC code", error(t, R.id.edit_ifsc));
        // All three fields are filled here, so this refusal comes from verification, not from
        // input checks. Transer shows a toast and stays open.
        fill(t, "State Bank", "12345", "SBIN0001234");
        TestSupport.waitForToast("Bank details could not be verified");
        assertFalse(t.isFinishing());
    }

    @Test
    public void paidPaymentRaisesTheWalletAndOpensAccount() throws Exception {
        String email = TestSupport.newEmail();
        Payment p = payment(email);
        // Makes the payment flow answer as paid. The finally block puts it back to false even if
        // the wait throws, so later tests such as the eleven-rupee one still see an unpaid flow.
        PayUmoneyFlowManager.answerPaidForTest(true);
        try {
            ((TextView) p.findViewById(R.id.edit_amount)).setText("150");
            TestSupport.click(p, R.id.btn_pay);
            TestSupport.waitUntil(p::isFinishing);
        } finally {
            PayUmoneyFlowManager.answerPaidForTest(false);
        }
        assertEquals("Transcation Success", ShadowToast.getTextOfLatestToast());
        // 100 + 150 = 250. The new balance is stored locally in the "user" preferences and also on
        // the server, as the next check shows.
        assertEquals("250", wallet(p));
        // The server side is checked as well: the login reply must end with ^250.
        assertTrue(TestSupport.server("login.php?email=" + email + "&password=Secret123").endsWith("^250"));
        Account acc = loaded(TestSupport.next(p, Account.class));
        assertEquals("250", TestSupport.text(acc, R.id.text_wallet));
        // At 250 the transfer layout is now visible. At 100 it was gone.
        assertEquals(View.VISIBLE, acc.findViewById(R.id.layout_transfer).getVisibility());
    }

    @Test
    public void paymentWantsElevenOrMoreAndShowsAnUnpaidFlowAsFailed() throws Exception {
        Payment p = payment(TestSupport.newEmail());
        // With an empty amount, the first toast asks for an amount. Then "10" is refused, and 11
        // is the lowest amount that gets through.
        TestSupport.click(p, R.id.btn_pay);
        assertEquals("Enter the amount you need to add", ShadowToast.getTextOfLatestToast());
        ((TextView) p.findViewById(R.id.edit_amount)).setText("10");
        TestSupport.click(p, R.id.btn_pay);
        assertEquals("Please add more than eleven rupee", ShadowToast.getTextOfLatestToast());

        // The text_11 shortcut writes 11 into the amount field.
        TestSupport.click(p, R.id.text_11);
        assertEquals("11", TestSupport.text(p, R.id.edit_amount));
        TestSupport.click(p, R.id.btn_pay);
        // With the flow unpaid, a dialog reads "Transcation Failed", Payment stays open and the
        // wallet stays at 100.
        TestSupport.waitUntil(() -> dialogText().equals("Transcation Failed"));
        assertFalse(p.isFinishing());
        assertEquals("100", wallet(p));
    }

    @Test
    public void checkoutRequestsAPayoutWithinTheWallet() throws Exception {
        // Checkout loads the verified bank details and the wallet, and reveals layout_details only
        // after the reply. That is why the check waits before reading the texts.
        Checkout c = checkout(TestSupport.signIn(rich(true)));
        TestSupport.waitUntil(() -> shown(c, R.id.layout_details));
        assertEquals("State Bank", TestSupport.text(c, R.id.text_bank));
        assertEquals("123456789012", TestSupport.text(c, R.id.text_ac));
        assertEquals("SBIN0001234", TestSupport.text(c, R.id.text_ifsc));
        assertEquals("Test User", TestSupport.text(c, R.id.text_name));
        assertEquals("250", TestSupport.text(c, R.id.text_wallet));

        ((TextView) c.findViewById(R.id.edit_amount)).setText("50");
        TestSupport.click(c, R.id.btn_submit);
        TestSupport.waitUntil(c::isFinishing);
        assertEquals("Successfully requested", ShadowToast.getTextOfLatestToast());
        // 250 - 50 = 200, both in the preferences and on the reopened Account.
        assertEquals("200", wallet(c));
        Account acc = loaded(TestSupport.next(c, Account.class));
        assertEquals("200", TestSupport.text(acc, R.id.text_wallet));
        assertTrue(shown(acc, R.id.layout_transfer));

        TestSupport.click(acc, R.id.btn_transfer);
        Checkout again = TestSupport.next(acc, Checkout.class);
        // Once a payout has been requested, a second Checkout shows layout_already instead of the
        // form.
        TestSupport.waitUntil(() -> shown(again, R.id.layout_already));
        assertFalse(shown(again, R.id.layout_details));
    }

    @Test
    public void checkoutRefusesTooMuchAndTheUnverified() throws Exception {
        Checkout c = checkout(TestSupport.signIn(rich(true)));
        TestSupport.waitUntil(() -> shown(c, R.id.layout_details));
        ((TextView) c.findViewById(R.id.edit_amount)).setText("251");
        TestSupport.click(c, R.id.btn_submit);
        assertEquals("Withdraw amount should not be greater than wallet amount", error(c, R.id.edit_amount));
        assertFalse(c.isFinishing());

        // Without bank details, Checkout shows layout_not_verify and never the details layout.
        Checkout unverified = checkout(TestSupport.signIn(rich(false)));
        assertTrue(shown(unverified, R.id.layout_not_verify));
        assertFalse(shown(unverified, R.id.layout_details));
    }

    @Test
    public void transactionDetailsListsThePayouts() throws Exception {
        String email = rich(true);
        // The payout is requested straight on the server, so the list has exactly one entry
        // without going through Checkout.
        TestSupport.server("userPayoutRequest.php?email=" + email + "&amount=60");
        Account acc = openAccount(TestSupport.signIn(email));
        TestSupport.click(acc, R.id.btn_trans);
        Transcation_details td = TestSupport.next(acc, Transcation_details.class);
        TestSupport.waitUntil(() -> shown(td, R.id.layout_data));
        RecyclerView list = td.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Creating and binding a holder by hand reads row 0's texts without laying out the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("60", ((TextView) row.itemView.findViewById(R.id.text_pay)).getText().toString());
        assertEquals("Requested", ((TextView) row.itemView.findViewById(R.id.text_status)).getText().toString());
        assertTrue(((TextView) row.itemView.findViewById(R.id.text_date)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d .*"));
        // For a payout still "Requested", both extra status layouts stay gone.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_app).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.layout_pro).getVisibility());
    }

    @Test
    public void transactionDetailsWithoutPayoutsOrOffline() throws Exception {
        Account acc = openAccount(TestSupport.signIn(TestSupport.newEmail()));
        TestSupport.click(acc, R.id.btn_trans);
        Transcation_details td = TestSupport.next(acc, Transcation_details.class);
        // A user with no payouts gets this toast and no data layout.
        TestSupport.waitForToast("Please try again later");
        assertFalse(shown(td, R.id.layout_data));

        Dashboard d = TestSupport.signIn(TestSupport.newEmail());
        // A null active network makes the device look offline. Account then shows a dialog with an
        // OK button, and Transcation_details shows layout_no_internet without loading.
        shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.click(d, R.id.btn_account);
        acc = TestSupport.next(d, Account.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        TestSupport.click(acc, R.id.btn_trans);
        td = TestSupport.next(acc, Transcation_details.class);
        assertTrue(shown(td, R.id.layout_no_internet));
        assertFalse(shown(td, R.id.layout_data));
    }

    @Test
    public void serverDownEndsEachLoadWithItsMessage() throws Exception {
        Account acc = openAccount(TestSupport.signIn(rich(true)));
        // The server goes down only after Account has loaded. The following loads must still close
        // their progress dialogs and show the offline layout.
        TestSupport.serverDown();
        TestSupport.click(acc, R.id.btn_transfer);
        Checkout c = TestSupport.next(acc, Checkout.class);
        TestSupport.waitUntil(() -> shown(c, R.id.layout_no_internet));
        assertFalse(c.progressDialog.isShowing());

        acc = TestSupport.start(Account.class);
        // Account's failure toast is lowercase "please", unlike Transcation_details' "Please try
        // again later".
        TestSupport.failsWith("please try again later");
        TestSupport.click(acc, R.id.btn_trans);
        Transcation_details td = TestSupport.next(acc, Transcation_details.class);
        TestSupport.waitUntil(() -> shown(td, R.id.layout_no_internet));
        assertFalse(td.loadingDialog.isShowing());
        TestSupport.oneRequestQueue();
    }

    /** A registered user with wallet 250, bank details verified or not, not yet signed in. */
    private static String rich(boolean verified) throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.server("register.php?username=tester&fullname=Test%20User&email=" + email
                + "&password=Secret123&mobilenumber=9876543210&country_code=91");
        TestSupport.server("transactionSuccess.php?email=" + email + "&new_wallet_balance=250");
        if (verified) TestSupport.server("bankDetails.php?email=" + email
                + "&bank_name=State%20Bank&account_number=123456789012&ifsc=SBIN0001234");
        return email;
    }

    private static void opens(int button, Class<? extends Activity> screen) {
        // A fresh Account is started from the stored session. Before the click it must show 250
        // and both layouts.
        Account acc = loaded(TestSupport.start(Account.class));
        assertEquals("250", TestSupport.text(acc, R.id.text_wallet));
        assertTrue(shown(acc, R.id.layout_transfer));
        assertTrue(shown(acc, R.id.layout_trans));
        TestSupport.click(acc, button);
        TestSupport.next(acc, screen);
    }

    private static Account openAccount(Dashboard d) {
        TestSupport.click(d, R.id.btn_account);
        return loaded(TestSupport.next(d, Account.class));
    }

    private static Account loaded(Account acc) {
        // The progress dialog closing is the sign that Account has applied its reply. Reading the
        // wallet text any earlier could still see the old value.
        TestSupport.waitUntil(() -> !acc.progressDialog.isShowing());
        return acc;
    }

    private static Transer transer() throws Exception {
        Account acc = openAccount(TestSupport.signIn(TestSupport.newEmail()));
        TestSupport.click(acc, R.id.btn_verify);
        return TestSupport.next(acc, Transer.class);
    }

    private static Payment payment(String email) throws Exception {
        Account acc = openAccount(TestSupport.signIn(email));
        TestSupport.click(acc, R.id.btn_add);
        return TestSupport.next(acc, Payment.class);
    }

    private static Checkout checkout(Dashboard d) {
        Account acc = openAccount(d);
        TestSupport.click(acc, R.id.btn_transfer);
        return TestSupport.next(acc, Checkout.class);
    }

    private static void fill(Transer t, String bank, String account, String ifsc) {
        ((TextView) t.findViewById(R.id.edit_bank)).setText(bank);
        ((TextView) t.findViewById(R.id.edit_account)).setText(account);
        ((TextView) t.findViewById(R.id.edit_ifsc)).setText(ifsc);
        TestSupport.click(t, R.id.btn_submit);
    }

    private static String error(Activity a, int id) {
        // Returns null when no error is set, so an assertEquals against null would mean "no
        // error".
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static boolean shown(Activity a, int id) {
        // True only for VISIBLE. Both INVISIBLE and GONE count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String wallet(Activity a) {
        // Reads the "wallet" string that the screens store in the "user" preferences. The result
        // is null if none has been stored.
        return a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("wallet", null);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Falls back to "" when there is no dialog yet or the dialog has no textview, so waitUntil
        // can poll this without a NullPointerException.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.textview);
        return text == null ? "" : text.getText().toString();
    }
}
