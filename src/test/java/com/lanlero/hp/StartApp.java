/*
 * Builds the launcher activity named by the package manager, idles through the splash, and then
 * follows started activities one at a time until none is pending. A login is attempted only when
 * that chain ends on LoginActivity and the email property is set. The output is every visible text
 * of the final screen, and of a showing dialog, followed by a bitmap of its decor view.
 */
package com.lanlero.hp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlero.features.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app on Robolectric, its host here, as the README says: the stub server, the
 * application, the launcher activity and its 3 s splash; with -Demail and -Dpassword it also types
 * them into the login screen and logs in. Prints the screen reached and its text, and saves
 * target/start-screen.png. Not a test of its own: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launcher);
        // Three seconds of main-looper time lets the splash's delayed start run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = follow(screen);
        String email = System.getProperty("email");
        if (email != null && screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.edtEmail)).setText(email);
            ((EditText) screen.findViewById(R.id.edtPassword)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btnLogin).performClick();
            // A final copy, because the lambda cannot capture the reassignable screen.
            Activity login = screen;
            // The wait ends once the login starts another activity or a dialog shows whose class
            // is not named SpinnerDialog, so a progress spinner alone does not end it.
            TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null
                    || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && !(ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("SpinnerDialog"))));
            screen = follow(screen);
            TestBackend.await(() -> true);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects zero sizes, so an unlaid-out view still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start-screen.png");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // Loads the class the intent names; a class that isn't an Activity makes asSubclass throw.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity follow(Activity screen) throws ClassNotFoundException {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            screen = open(next);
            // Idling after each start lets the new screen queue its own start, which the next loop
            // pass picks up.
            ShadowLooper.idleMainLooper();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    private static void print(View view) {
        // A view that isn't VISIBLE is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint; a hint is printed in brackets so it can be told apart from text
            // the user entered.
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("  [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
