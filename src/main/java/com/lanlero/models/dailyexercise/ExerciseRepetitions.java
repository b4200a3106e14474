/*
 * Parcelable holder for four lists of ExerciseRepModel, one per exercise, read from JSON through
 * the SerializedName keys and passed between Android components as a Parcel. writeToParcel writes
 * the lists in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the two must change together.
 */
package com.lanlero.models.dailyexercise;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExerciseRepetitions implements Parcelable {

    /**
     * Android looks up the public static CREATOR field to rebuild instances; the null argument
     * only selects the marker constructor, which delegates to the private one.
     */
    public static final CREATOR CREATOR = new CREATOR(null);

    @Expose
    @SerializedName(value = "SittingLift")
    private List<ExerciseRepModel> sittingLift;

    @SerializedName(value = "HeelSlide")
    @Expose
    private List<ExerciseRepModel> heelSlide;

    @SerializedName(value = "SitToStand")
    @Expose
    private List<ExerciseRepModel> sitToStand;

    @Expose
    @SerializedName(value = "KneeToChest")
    private List<ExerciseRepModel> kneeToChest;

    public final List<ExerciseRepModel> getSittingLift() {
        return this.sittingLift;
    }

    public final void setSittingLift(List<ExerciseRepModel> list) {
        this.sittingLift = list;
    }

    public final List<ExerciseRepModel> getHeelSlide() {
        return this.heelSlide;
    }

    public final void setHeelSlide(List<ExerciseRepModel> list) {
        this.heelSlide = list;
    }

    public final List<ExerciseRepModel> getSitToStand() {
        return this.sitToStand;
    }

    public final void setSitToStand(List<ExerciseRepModel> list) {
        this.sitToStand = list;
    }

    public final List<ExerciseRepModel> getKneeToChest() {
        return this.kneeToChest;
    }

    public final void setKneeToChest(List<ExerciseRepModel> list) {
        this.kneeToChest = list;
    }

    /**
     * readArrayList returns a raw ArrayList, hence the suppressed unchecked assignment into the
     * typed lists.
     */
    @SuppressWarnings("unchecked")
    protected ExerciseRepetitions(Parcel in) {
        Intrinsics.checkParameterIsNotNull(in, "in");
        // The ExerciseRepModel class loader lets the parcel rebuild the list elements; a list
        // written as null is read back as null.
        this.sittingLift = in.readArrayList(ExerciseRepModel.class.getClassLoader());
        this.heelSlide = in.readArrayList(ExerciseRepModel.class.getClassLoader());
        this.sitToStand = in.readArrayList(ExerciseRepModel.class.getClassLoader());
        this.kneeToChest = in.readArrayList(ExerciseRepModel.class.getClassLoader());
    }

    @Override
    public String toString() {
        // A null list is shown as "null".
        StringBuilder stringBuilder = new StringBuilder()
                .append("sittingLift: ");
        // Produces one line such as "sittingLift: [..], heelSlide: [..], sitToStand: [..],
        // kneeToChest: [..]", using each list's own toString.
        List<ExerciseRepModel> list = this.sittingLift;
        StringBuilder stringBuilder2 = stringBuilder.append(list).append(", heelSlide: ");
        list = this.heelSlide;
        stringBuilder = stringBuilder2.append(list).append(", sitToStand: ");
        list = this.sitToStand;
        stringBuilder = stringBuilder.append(list).append(", kneeToChest: ");
        list = this.kneeToChest;
        return stringBuilder
                .append(list).toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        // This write order must stay identical to the read order in the Parcel constructor, since
        // parcel entries carry no names; swapping two lines would load each list into the wrong
        // field.
        dest.writeList(this.sittingLift);
        dest.writeList(this.heelSlide);
        dest.writeList(this.sitToStand);
        dest.writeList(this.kneeToChest);
    }

    @Override
    public int describeContents() {
        // Zero declares that no special objects such as file descriptors are written.
        return 0;
    }

    public static final class CREATOR implements Parcelable.Creator<ExerciseRepetitions> {

        private CREATOR() {
        }

        public CREATOR(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public ExerciseRepetitions createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            return new ExerciseRepetitions(in);
        }

        @Override
        public ExerciseRepetitions[] newArray(int size) {
            return new ExerciseRepetitions[size];
        }
    }
}
