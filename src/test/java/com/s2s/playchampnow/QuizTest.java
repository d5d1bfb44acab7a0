/*
 * Plays the quiz under Robolectric with the looper clock advanced by hand. Each answer leads to
 * Next, which opens the following Quiz after one second, and the tenth answer opens the finish
 * screen. Practise runs are counted on Practise_finish. A played run is sent to the server with
 * its counts and time taken, and is checked through the server's winner list. Static state on
 * Quiz, JoinedContestsFragment and AppUtils carries over between runs, so a play run sets or
 * clears it before starting.
 */
package com.s2s.playchampnow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz in practise and play, Practise_finish and Quiz_finish. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void practiseMarksTapsSkipsOnTimeOutAndCountsAtTheEnd() throws Exception {
        Dashboard dashboard = TestSupport.signIn(TestSupport.newEmail());
        TestSupport.click(dashboard, R.id.btn_practise);
        Quiz quiz = loaded(TestSupport.next(dashboard, Quiz.class));
        assertEquals("What is the capital of India?", TestSupport.text(quiz, R.id.text_ques));
        assertEquals("New Delhi", TestSupport.text(quiz, R.id.text_opt1));
        TestSupport.click(quiz, R.id.layout_opt2);
        // A correct tap colours the chosen card and replaces the timer text with the verdict.
        assertEquals(Color.parseColor("#8bc34a"), quiz.cardOpt2.getCardBackgroundColor().getDefaultColor());
        assertEquals("Correct Answer", TestSupport.text(quiz, R.id.text_timer));
        quiz = throughNext(quiz);
        assertEquals("How many continents are there on Earth?", TestSupport.text(quiz, R.id.text_ques));
        TestSupport.click(quiz, R.id.layout_opt1);
        assertEquals(Color.parseColor("#f44336"), quiz.cardOpt1.getCardBackgroundColor().getDefaultColor());
        assertEquals("Wrong Answer", TestSupport.text(quiz, R.id.text_timer));
        quiz = throughNext(quiz);
        // The question timer is 10 s. After 9 s nothing has been started. At the tenth second the
        // question times out and counts as skipped.
        idle(9);
        assertNull(shadowOf(quiz).peekNextStartedActivity());
        idle(1);
        assertEquals("TIME UP", TestSupport.text(quiz, R.id.text_timer));
        quiz = throughNext(quiz);
        // Questions 4 to 9 and the tenth below all take the first option. Together with question 1
        // right, 2 wrong and 3 skipped, this gives 3 right, 6 wrong and 1 skipped.
        for (int i = 4; i < 10; i++) {
            TestSupport.click(quiz, R.id.layout_opt1); // right on questions 4 and 8
            quiz = throughNext(quiz);
        }
        TestSupport.click(quiz, R.id.layout_opt1);
        Practise_finish finish = TestSupport.next(quiz, Practise_finish.class);
        assertEquals("3", TestSupport.text(finish, R.id.answer));
        assertEquals("6", TestSupport.text(finish, R.id.wrong));
        assertEquals("1", TestSupport.text(finish, R.id.skip));
        // Progress is the number of right answers over the 10 questions.
        assertEquals("3/10", TestSupport.text(finish, R.id.progress));

        // Both buttons are used on the same finish screen. Done must open Dashboard, and Play must
        // open a fresh Quiz starting again at the first question.
        TestSupport.click(finish, R.id.btn_done);
        TestSupport.next(finish, Dashboard.class);
        TestSupport.click(finish, R.id.btn_play);
        quiz = loaded(TestSupport.next(finish, Quiz.class));
        assertEquals("What is the capital of India?", TestSupport.text(quiz, R.id.text_ques));
        quiz.onBackPressed();
        TestSupport.next(quiz, Dashboard.class);
    }

    @Test
    public void playedQuizSendsCountsAndTimeTakenForTheGame() throws Exception {
        // A username unique to this run keeps this player's row apart from rows left by earlier
        // runs in the winner list.
        String name = "p" + System.nanoTime() % 1000000000, email = TestSupport.newEmail();
        TestSupport.server("register.php?username=" + name + "&fullname=P&email=" + email
                + "&password=Secret123&mobilenumber=9876543210&country_code=91");
        Dashboard dashboard = TestSupport.signIn(email);
        // The user joins game 3, and the played result is looked up under that game afterwards.
        TestSupport.server("joinContest.php?email=" + email + "&game_id=3&wallet_balance=50&amount=50");
        // a practise run, then a practise left with back: neither's time may count in the play's
        TestSupport.click(dashboard, R.id.btn_practise);
        Quiz quiz = loaded(TestSupport.next(dashboard, Quiz.class));
        for (int i = 1; i < 10; i++) {
            TestSupport.click(quiz, R.id.layout_opt1);
            quiz = throughNext(quiz);
        }
        TestSupport.click(quiz, R.id.layout_opt1);
        Practise_finish finish = TestSupport.next(quiz, Practise_finish.class);
        // remainingMillis is static, so a timer left running by the ended run would change it
        // during these 2 s and could leak into the play run.
        long left = Quiz.remainingMillis;
        idle(2);
        assertEquals("the ended run's timer still runs", left, Quiz.remainingMillis);
        TestSupport.click(finish, R.id.btn_play);
        quiz = loaded(TestSupport.next(finish, Quiz.class));
        // 3 s are spent in a practise run that is then abandoned. The play run's time taken must
        // still count only from its own start.
        idle(3);
        quiz.onBackPressed();
        TestSupport.next(quiz, Dashboard.class);
        // as JoinedContestsFragment's play handler does
        JoinedContestsFragment.currentGameId = "3";
        RuntimeEnvironment.getApplication().getSharedPreferences("pos", 0).edit().clear().putInt("posi", 0).apply();
        AppUtils.firstItems.clear();
        AppUtils.secondItems.clear();
        // start is read just before the play Quiz is built. With 9 Next screens of 1 s each and a
        // final 10 s timeout, the measured whole seconds come to at least 19.
        long start = SystemClock.uptimeMillis();
        quiz = loaded(Robolectric.buildActivity(Quiz.class, new Intent(RuntimeEnvironment.getApplication(),
                Quiz.class).putExtra("from", "play")).setup().get());
        // Option 2 is right on questions 1, 5 and 9, and the tenth times out, so 3 correct answers
        // are expected.
        for (int i = 1; i < 10; i++) {
            TestSupport.click(quiz, R.id.layout_opt2); // right on questions 1, 5 and 9
            quiz = throughNext(quiz);
        }
        idle(10);
        TestSupport.next(quiz, Quiz_finish.class);
        long taken = (SystemClock.uptimeMillis() - start) / 1000;
        TestSupport.waitForToast("Answers Submitted Successfully");
        String winners = TestSupport.server("winnerDetails.php?game_id=3");
        // The server's JSON must pair this username with 3 correct answers and the whole-second
        // time measured here.
        assertTrue(winners, winners.contains("\"username\":\"" + name + "\",\"correct_answers\":\"3\",\"time_taken\":\"" + taken + "\""));
    }

    @Test
    public void failureReplyOrServerDownShowsRetryDialogThatSendsAgain() throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.signIn(email);
        // Game id 999 makes the first send come back as a failure reply, which brings up the retry
        // dialog.
        JoinedContestsFragment.currentGameId = "999";
        TestSupport.start(Quiz_finish.class);
        Dialog dialog = retryDialog();
        // The id is switched to game 2 before Retry. The result finally stored under game 2 shows
        // that the retry sends the current id.
        JoinedContestsFragment.currentGameId = "2";
        TestSupport.serverDown();
        // With the server down, Retry closes this dialog and a new retry dialog appears.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        dialog = retryDialog();
        TestSupport.serverUp();
        dialog.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitForToast("Answers Submitted Successfully");
        assertTrue(TestSupport.server("contestResult.php?email='" + email + "'").contains("Science Quick Quiz"));
    }

    @Test
    public void quizWithoutQuestionsGoesBackToDashboard() throws Exception {
        Dashboard dashboard = TestSupport.signIn(TestSupport.newEmail());
        // With the server down the questions cannot load, so Quiz shows a toast and returns to
        // Dashboard.
        TestSupport.serverDown();
        TestSupport.click(dashboard, R.id.btn_practise);
        Quiz quiz = TestSupport.next(dashboard, Quiz.class);
        TestSupport.waitForToast("Cannot get Data please try again later");
        TestSupport.next(quiz, Dashboard.class);

        // With no active network, a different message appears and Quiz again returns to Dashboard.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestSupport.click(dashboard, R.id.btn_practise);
        quiz = TestSupport.next(dashboard, Quiz.class);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        TestSupport.next(quiz, Dashboard.class);
        TestSupport.oneRequestQueue();
    }

    /** The "Sending data failure" dialog, once shown, with its Retry button. */
    private static Dialog retryDialog() {
        // The wait also requires the text view, so the dialog checked must be the one built with
        // that layout.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textview) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sending data failure", ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
        assertEquals("Retry", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        return dialog;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Questions arrive asynchronously, and a non-empty question text marks the quiz as loaded.
     */
    private static Quiz loaded(Quiz quiz) {
        TestSupport.waitUntil(() -> !TestSupport.text(quiz, R.id.text_ques).isEmpty());
        return quiz;
    }

    /** The Next screen quiz started, and the quiz it opens after its 1 s. */
    private static Quiz throughNext(Quiz quiz) {
        // Next must not open anything before its one second has passed.
        Next next = TestSupport.next(quiz, Next.class);
        assertNull(shadowOf(next).peekNextStartedActivity());
        idle(1);
        return TestSupport.next(next, Quiz.class);
    }
}
