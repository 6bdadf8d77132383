package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.r3;

public abstract class AbsSavedState2 implements Parcelable {
    public static final EmptyState EMPTY_STATE = new EmptyState();

    public final Parcelable superState;

    /**
     * Constructor used to make the EMPTY_STATE singleton
     */
    public AbsSavedState2() {
        superState = null;
    }

    /**
     * Constructor called by derived classes when creating their SavedState objects
     *
     * @param superState The state of the superclass of this view
     */
    public AbsSavedState2(Parcelable superState) {
        // A subclass with no parent state must pass EMPTY_STATE, not null.
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // EMPTY_STATE is stored as null, so writeToParcel writes null for it.
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    /**
     * Constructor used when reading from a parcel. Reads the state of the superclass.
     */
    public AbsSavedState2(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        // Never null after reading. A missing parent state becomes EMPTY_STATE, and passing it on
        // stores null again.
        this.superState = superState != null ? superState : EMPTY_STATE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }

    public static final Creator<AbsSavedState2> CREATOR = new r3(3);
}
