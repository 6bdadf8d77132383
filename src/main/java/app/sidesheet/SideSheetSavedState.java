package app.sidesheet;

import android.os.Parcel;

import androidx.appcompat.widget.r3;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.state.AbsSavedState2;

public final class SideSheetSavedState extends AbsSavedState2 {
    public static final Creator<SideSheetSavedState> CREATOR = new r3(13);

    public final int state;

    public SideSheetSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // Must read in the order writeToParcel writes: superclass state first, then the int.
        state = source.readInt();
    }

    public SideSheetSavedState(android.view.AbsSavedState superState, SideSheetBehavior behavior) {
        super(superState);
        // Stores the behavior's state as it is when the state is saved.
        this.state = behavior.h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
        dest.writeInt(state);
    }
}
