package com.renreria.bambooloop.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * View state for instance restore. writeToParcel and the Parcel constructor must use the same
 * field order.
 */
class HorizontalListView$SavedState extends View.BaseSavedState {
    int selectedItemPosition;
    int firstItemPosition;

    private int listLeft;
    private int listLeftOffset;

    HorizontalListView$SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Order must match the reads in the Parcel constructor; changing only one side swaps
        // values on restore.
        out.writeInt(listLeft);
        out.writeInt(listLeftOffset);
        out.writeInt(selectedItemPosition);
        out.writeInt(firstItemPosition);
    }

    private HorizontalListView$SavedState(Parcel in) {
        super(in);
        listLeft = in.readInt();
        listLeftOffset = in.readInt();
        selectedItemPosition = in.readInt();
        firstItemPosition = in.readInt();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SavedState: { ");
        return sb.append("listLeft: ").append(listLeft).append(", listLeftOffset: ").append(listLeftOffset).append(", firstItemPosition: ").append(firstItemPosition).append(", selectedItemPosition: ").append(selectedItemPosition).append("}").toString();
    }

    /**
     * Parcelable needs CREATOR to rebuild this state from a Parcel.
     */
    public static final Parcelable.Creator<HorizontalListView$SavedState> CREATOR = new Parcelable.Creator<HorizontalListView$SavedState>() {
        @Override
        public HorizontalListView$SavedState createFromParcel(Parcel in) {
            return new HorizontalListView$SavedState(in);
        }

        @Override
        public HorizontalListView$SavedState[] newArray(int size) {
            return new HorizontalListView$SavedState[size];
        }
    };
}
