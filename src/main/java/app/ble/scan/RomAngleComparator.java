/*
 * Orders ROM data models by ascending ROM angle; for example, angles 30 and 90 compare as -60, so
 * 30 sorts first. The raw compare casts both arguments, so an element that is not a model throws
 * ClassCastException.
 */
package app.ble.scan;

import com.lanlero.models.romdata.ROMDataModel;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RomAngleComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareRomAngle((ROMDataModel) o1, (ROMDataModel) o2);
    }

    public int compareRomAngle(@NotNull ROMDataModel o1, @NotNull ROMDataModel o2) {
        Intrinsics.checkNotNullParameter(o1, "o1");
        Intrinsics.checkNotNullParameter(o2, "o2");
        return o1.getRomAngle() - o2.getRomAngle();
    }
}
