package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.qosalertsscreen.QosAlertsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import patch.TracPatchStandIn;

/** Sensor alerts screen: its list is built from the patch's QoS frame and refreshed on the next one. */
@RunWith(RobolectricTestRunner.class)
public class BleQosAlertsTest {

    @Test
    public void alertListIsBuiltFromTheQosFrameAndRefreshedOnTheNext() {
        TracPatchStandIn patch = BleServiceTest.patchesInRange(ConsensusApplication.getInstance().getUserSecurePreferences());
        QosAlertsActivity screen = Robolectric.buildActivity(QosAlertsActivity.class).setup().get();
        // Frames travel only over the link, so the test lets a second pass and checks the
        // connection before sending any.
        patch.runFor(1000);
        assertTrue(patch.isConnected());
        RecyclerView list = screen.findViewById(R.id.qosList);
        assertEquals(List.of(), TestBackend.texts(list, R.id.tvAlertMessage));

        // In a femur frame, zeros in the first two values give the gyro and accelerometer alerts,
        // in that order. The 3s give none.
        patch.sendQos("00", 0, 0, 3, 3);
        patch.runFor(200);
        assertEquals(List.of(screen.getString(R.string.femur_gyro_is_zero), screen.getString(R.string.femur_accelero_is_zero)), TestBackend.texts(list, R.id.tvAlertMessage));

        // The tibia frame's single leading zero leaves only the tibia gyro alert. The all-3 femur
        // frame clears both femur alerts from the previous step.
        patch.sendQos("01", 0, 2, 1, 3);
        patch.sendQos("00", 3, 3, 3, 3);
        patch.runFor(200);
        assertEquals(List.of(screen.getString(R.string.tibia_gyro_is_zero)), TestBackend.texts(list, R.id.tvAlertMessage));
    }
}
