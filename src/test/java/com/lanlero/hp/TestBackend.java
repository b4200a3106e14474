package com.lanlero.hp;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Starts the stub server once per test JVM on the port that the surefire settings give the app,
 * and waits for Volley's answers while letting the main looper run.
 */
public final class TestBackend {
    public static final int PORT = Integer.getInteger("stub.port", 18085);
    private static StubServer server;
    private static RequestQueue earlierQueue;
    private static AtomicInteger unanswered = new AtomicInteger();

    private TestBackend() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            server = StubServer.start(PORT);
        }
        // Each test has its own application and Volley queue, but one main looper: answers to an
        // earlier test's requests are cancelled so that they reach no later test.
        RequestQueue queue = ConsensusApplication.getInstance().getRequestQueue2();
        if (earlierQueue != queue) {
            if (earlierQueue != null) {
                earlierQueue.cancelAll(request -> true);
                earlierQueue.stop();
            }
            // Counted per queue: an earlier test's left-over objects may still queue on its own.
            AtomicInteger count = new AtomicInteger();
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    count.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    count.decrementAndGet();
                }
            });
            unanswered = count;
            earlierQueue = queue;
        }
        return server;
    }

    /**
     * Logs in through the login screen as a user would and waits until the app has left it, so
     * the session (token, user and provider ids) is stored.
     */
    public static void signIn(String email, String password) {
        start();
        ConsensusApplication.getInstance().getUserSecurePreferences().clearAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Started screens queue up app-wide: drop the earlier ones, so the wait below is for this login.
        while (Shadows.shadowOf(login).getNextStartedActivity() != null) {
        }
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        await(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        awaitAnswers();
    }

    /** Signs in as the seeded provider (patients 101-103) and returns the stub server's data. */
    public static Store signInAsProvider() {
        signIn("alice.morgan@clinic.example", "Provider#2024");
        return start().state();
    }

    /** The text of the given view in each row of the list, laid out at 1000 x 2000, in list order. */
    public static List<String> texts(RecyclerView list, int textViewId) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textViewId)).getText().toString());
        }
        return texts;
    }

    /** Runs the main looper until every request that the app has queued has been answered. */
    public static void awaitAnswers() {
        await(() -> unanswered.get() == 0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            ShadowLooper.shadowMainLooper().idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
