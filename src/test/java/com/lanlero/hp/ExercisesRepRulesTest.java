package com.lanlero.hp;

import static com.lanlero.hp.ExercisesScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.ImageView;

import com.lanlero.bleservice.BLEManagerService;
import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.goalmeter.GoalMeterActivity;
import com.lanlero.features.commonfeatures.heelslideexercise.HeelSlideActivity;
import com.lanlero.features.commonfeatures.kneetochest.KneeToChestActivity;
import com.lanlero.features.commonfeatures.sittingliftexercise.SittingLiftActivity;
import com.lanlero.features.commonfeatures.sittostandexercise.SitToStandActivity;
import com.lanlero.models.qosalerts.QosSensorsModel;
import com.lanlero.models.romdata.ROMDataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ble.scan.BleConstants.StatusCodes;

/**
 * The zone and repetition rules the exercise screens apply to each ROM frame, with the week 2
 * targets of sitting lift: extension 5 (high quality) / 15 (low), flexion 70 (low) / 90 (high).
 * The frames go straight into the receivers each screen hands BLEManagerService, as the service
 * sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesRepRulesTest {
    /**
     * New harness for each test, built in setUp after sign-in and patient choice.
     */
    private Receivers service;

    /** The service's end of a screen: its commands, and answers and frames through its receiver. */
    static final class Receivers {
        /**
         * Receiver from the last drained intent that carried one; null until then, so answers and
         * frames need start first.
         */
        private ResultReceiver rom;

        /** Bluetooth on, the patch connected (state 103) and both patches on their adapters. */
        Receivers() {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            BLEManagerService.Companion.setConnectionState(103);
            QosSensorsModel.Companion.getInstance().setAdpWhiteAttached(true);
            QosSensorsModel.Companion.getInstance().setAdpBlueAttached(true);
        }

        /** The BLE_ACTION_KEY commands sent since the last call. */
        List<String> commands() {
            // Drains every queued started-service intent on the application shadow, so each call
            // sees only intents sent since the previous one.
            List<String> sent = new ArrayList<>();
            Intent intent;
            while ((intent = shadowOf(ConsensusApplication.getInstance()).getNextStartedService()) != null) {
                // A later intent replaces the stored receiver, so after a second screen opens,
                // frames go to that screen.
                if (intent.hasExtra("com.lanlero.action.ROM_RECEIVER_KEY")) {
                    rom = intent.getParcelableExtra("com.lanlero.action.ROM_RECEIVER_KEY");
                }
                if (intent.hasExtra("com.lanlero.action.BLE_ACTION_KEY")) {
                    sent.add(intent.getStringExtra("com.lanlero.action.BLE_ACTION_KEY"));
                }
            }
            return sent;
        }

        void start(Activity screen, int button) {
            // Discards intents queued while the screen opened, so the next check sees only the
            // start.
            commands();
            screen.findViewById(button).performClick();
            assertEquals(Collections.singletonList("com.lanlero.action.BLE_ACTION_START_ROM"), commands());
            // The success answer reaches the screen through the same receiver as frames, under the
            // ROM start result code.
            answer(StatusCodes.romStart(), "com.lanlero.action.BLE_ACTION_START_ROM");
        }

        /** Answers the stop the screen asked for. */
        void stopped() {
            assertEquals(Collections.singletonList("com.lanlero.action.BLE_ACTION_STOP_ROM"), commands());
            answer(StatusCodes.romStop(), "com.lanlero.action.BLE_ACTION_STOP_ROM");
        }

        /**
         * The bundle maps the action name to the success status; the result code tells the screen
         * which command is answered.
         */
        private void answer(int code, String action) {
            Bundle result = new Bundle();
            result.putInt(action, StatusCodes.success());
            rom.send(code, result);
            TestBackend.await(() -> true);
        }

        void frames(int... angles) {
            for (int angle : angles) {
                Bundle frame = new Bundle();
                // Only the angle varies between frames.
                frame.putParcelable("data", new ROMDataModel(angle, 3, 3, 3, 3, 3, 3, 3, 3, 3));
                rom.send(StatusCodes.romData(), frame);
            }
            // One wait after the whole batch, so every frame is handled before the caller asserts.
            TestBackend.await(() -> true);
        }

        /** A detach alert from the patch, as the service forwards it. */
        void detached(String patch, String reason) {
            Bundle alert = new Bundle();
            // TPType names the patch; reason is the text the rollback message repeats.
            alert.putString("TPType", patch);
            alert.putString("reason", reason);
            rom.send(StatusCodes.deviceAlert(), alert);
            TestBackend.await(() -> true);
        }
    }

    @Before
    public void setUp() {
        // Signs in with the seeded provider account and selects patient 102, whose week 2 targets
        // the class comment lists.
        TestBackend.signIn("alice.morgan@clinic.example", "Provider#2024");
        ConsensusApplication.getInstance().getUserSecurePreferences().setPatientId(102);
        service = new Receivers();
    }

    /**
     * Waits only for the week label; nothing connects, since the Receivers harness plays the
     * service.
     */
    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent(ConsensusApplication.getInstance(), screen)).setup().get();
        TestBackend.await(() -> text(activity, R.id.weekInformation).startsWith("WEEK"));
        return activity;
    }

    /**
     * Sends one frame, then checks the angle shown, the status text and the arc colour that frame
     * produces.
     */
    private void assertZone(Activity screen, int angle, String status, int colour) {
        service.frames(angle);
        assertEquals(angle + "°", text(screen, R.id.inclinationAngle));
        assertEquals(status, text(screen, R.id.textStatus));
        assertEquals(screen.getColor(colour), background(screen));
    }

    @Test
    public void zonesSetTheMessageAndColour() {
        SittingLiftActivity screen = open(SittingLiftActivity.class);
        service.start(screen, R.id.startStopSLExercise);
        // With extension targets 5/15 and flexion 70/90: 40 lies between 15 and 70, so no message;
        // 10 is within the low extension target, so Keep going; 5 reaches the high target, so
        // Great job and the goal colour.
        assertZone(screen, 40, "", R.color.color_primary);
        assertZone(screen, 10, "Keep going", R.color.color_primary);
        assertZone(screen, 5, "Great job!", R.color.goallayout);
        // Back to neutral, then 70 meets the low flexion target and 90 the high one.
        assertZone(screen, 40, "", R.color.color_primary);
        assertZone(screen, 70, "Keep going", R.color.color_primary);
        assertZone(screen, 90, "Great job!", R.color.goallayout);
    }

    @Test
    public void goalMeterClampsTheAngleAndTurnsGreenPastAWeekGoal() {
        GoalMeterActivity meter = open(GoalMeterActivity.class);
        service.start(meter, R.id.startStopSLExercise);
        // 50 is short of any week goal, so the arc keeps the primary colour.
        service.frames(50);
        assertEquals(meter.getColor(R.color.color_primary), background(meter));
        // 200 is shown clamped to 150, which passes a week goal, so the arc turns green and the
        // avatar shows the 146 to 150 image.
        service.frames(200);
        assertEquals("150°", text(meter, R.id.inclinationAngle));
        assertEquals(meter.getColor(R.color.green_500), background(meter));
        assertEquals(R.mipmap.sitting_lift_image_146_150,
                shadowOf(((ImageView) meter.findViewById(R.id.avatarProgressImage)).getDrawable()).getCreatedFromResId());
        // After 50, a frame of 300 is shown as 0° rather than the 150° cap, and the arc is still
        // green.
        service.frames(50, 300);
        assertEquals("0°", text(meter, R.id.inclinationAngle));
        assertEquals(meter.getColor(R.color.green_500), background(meter));
        // -9 is shown as -2, the lower clamp.
        service.frames(-9);
        assertEquals("-2°", text(meter, R.id.inclinationAngle));
    }

    /**
     * The zone rules colour the arc view's background, read here as a ColorDrawable.
     */
    private static int background(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.canvasArc).getBackground()).getColor();
    }

    @Test
    public void aRepNeedsAnExtensionBetweenTwoFlexionsAndIsHighQualityOnlyWhenBothEndsAre() {
        SittingLiftActivity screen = open(SittingLiftActivity.class);
        service.start(screen, R.id.startStopSLExercise);
        // Flexion 95 repeated with only 50 between never counts, because 50 does not reach even
        // the low extension target 15.
        service.frames(95, 50, 95, 50, 95);
        assertEquals("0 of 10 reps", text(screen, R.id.sittingLiftRepetitions));
        // 10 is within the low target 15 and sits between two flexions of 95, so a rep completes,
        // but the low extension end makes it only Rep complete.
        service.frames(50, 10, 50, 95);
        assertEquals("Rep complete", text(screen, R.id.textStatus));
        assertEquals("1 of 10 reps", text(screen, R.id.sittingLiftRepetitions));
        // 0 reaches the high extension target 5 and 95 the high flexion 90, so both ends are high
        // and the rep is outstanding.
        service.frames(95, 50, 0, 50, 95);
        assertEquals("Outstanding rep!", text(screen, R.id.textStatus));
        assertEquals("2 of 10 reps", text(screen, R.id.sittingLiftRepetitions));
    }

    @Test
    public void eachScreenClampsTheAngleItShows() {
        SittingLiftActivity lift = open(SittingLiftActivity.class);
        service.start(lift, R.id.startStopSLExercise);
        // Sitting lift caps at 150 and shows 150 for 300 as well, where the goal meter showed 0.
        service.frames(200);
        assertEquals("150°", text(lift, R.id.inclinationAngle));
        service.frames(300);
        assertEquals("150°", text(lift, R.id.inclinationAngle));
        service.frames(-9);
        assertEquals("-2°", text(lift, R.id.inclinationAngle));

        // The new screen sends a new receiver, which start's drain picks up, so the following
        // frames go to this screen.
        SitToStandActivity stand = open(SitToStandActivity.class);
        service.start(stand, R.id.startStopSSExercise);
        // Sit to stand caps at 110 and shows 0 for 300.
        service.frames(130);
        assertEquals("110°", text(stand, R.id.inclinationAngle));
        service.frames(300);
        assertEquals("0°", text(stand, R.id.inclinationAngle));

        KneeToChestActivity knee = open(KneeToChestActivity.class);
        service.start(knee, R.id.startStopSLExercise);
        // Knee to chest shows 150 for 300.
        service.frames(300);
        assertEquals("150°", text(knee, R.id.inclinationAngle));

        HeelSlideActivity heel = open(HeelSlideActivity.class);
        service.start(heel, R.id.startStopSLExercise);
        service.frames(300);
        // Heel slide shows 0 for 300 in its own angle view.
        assertEquals("0°", text(heel, R.id.heelSlideInclinationAngle));
    }

    @Test
    public void detachDuringTheExerciseRollsTheSessionBack() {
        SittingLiftActivity screen = open(SittingLiftActivity.class);
        service.start(screen, R.id.startStopSLExercise);
        // One outstanding rep, as traced in the repetition test.
        service.frames(95, 50, 0, 50, 95);
        assertEquals("1 of 10 reps", text(screen, R.id.sittingLiftRepetitions));
        // A White detach mid-session makes the screen send a stop, which stopped checks and
        // answers.
        service.detached("White", screen.getString(R.string.detached_from_adp));
        service.stopped();
        // The message is the rollback template filled with the patch and the reason.
        assertEquals(String.format(screen.getString(R.string.rolling_back_message), "White", screen.getString(R.string.detached_from_adp)),
                LoginActivityTest.awaitDialogMessage());
        // Confirming sets the count back to zero and leaves the screen open on Start for a new
        // session.
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
        assertEquals("0 of 10 reps", text(screen, R.id.sittingLiftRepetitions));
        assertEquals("Start", text(screen, R.id.startStopSLExercise));
        assertFalse(screen.isFinishing());
    }
}
