package com.lanlero.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.core.ConsensusApplication;
import com.lanlero.features.commonfeatures.qosalertsscreen.QosAlertsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import patch.TracPatchStandIn;

/** Sensor alerts screen: its list is built from the patch's QoS frame and refreshed on the next one. */
@RunWith(RobolectricTestRunner.class)
public class BleQosAlertsTest {

    private static List<String> rows(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvAlertMessage)).getText().toString());
        }
        return rows;
    }

    @Test
    public void alertListIsBuiltFromTheQosFrameAndRefreshedOnTheNext() {
        TracPatchStandIn patch = BleServiceTest.patchesInRange(ConsensusApplication.getInstance().getUserSecurePreferences());
        QosAlertsActivity screen = Robolectric.buildActivity(QosAlertsActivity.class).setup().get();
        patch.runFor(1000);
        assertTrue(patch.isConnected());
        RecyclerView list = screen.findViewById(R.id.qosList);
        assertEquals(List.of(), rows(list));

        patch.sendQos("00", 0, 0, 3, 3);
        patch.runFor(200);
        assertEquals(List.of(screen.getString(R.string.femur_gyro_is_zero), screen.getString(R.string.femur_accelero_is_zero)), rows(list));

        patch.sendQos("01", 0, 2, 1, 3);
        patch.sendQos("00", 3, 3, 3, 3);
        patch.runFor(200);
        assertEquals(List.of(screen.getString(R.string.tibia_gyro_is_zero)), rows(list));
    }
}
