/*
 * Wraps BottomSheetBehavior with one owned callback slot and a parcelable snapshot type.
 * setSheetCallback unregisters the previous callback before registering the new one, so a caller
 * that replaces its callback never gets double calls. getSheetState copies the current state and
 * peek height into a SheetState, which can be put in a Bundle and read back in the same field
 * order.
 */
package com.synelix.vume.views.behavior;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behavior that holds one replaceable callback and reports its state as a
 * {@link SheetState} that can be kept across a configuration change.
 */
public class ImprovedBottomSheetBehavior extends BottomSheetBehavior<View> {

    /**
     * The callback set through setSheetCallback, kept so it can be removed when replaced.
     */
    @Nullable
    private SheetCallback sheetCallback;

    /**
     * Callback for sheet state changes and slides.
     */
    public abstract static class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    /**
     * A snapshot of the sheet: its state (one of BottomSheetBehavior's STATE_ values) and peek height.
     */
    public static final class SheetState implements Parcelable {
        public final int state;
        public final int peekHeight;

        SheetState(int state, int peekHeight) {
            this.state = state;
            this.peekHeight = peekHeight;
        }

        public int getState() {
            return state;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(state);
            out.writeInt(peekHeight);
        }

        public static final Creator<SheetState> CREATOR = new Creator<SheetState>() {
            @Override
            public SheetState createFromParcel(Parcel in) {
                // Fields are read in the order writeToParcel wrote them; Java evaluates the
                // arguments left to right, so state is read first.
                return new SheetState(in.readInt(), in.readInt());
            }

            @Override
            public SheetState[] newArray(int size) {
                return new SheetState[size];
            }
        };
    }

    /**
     * Replaces the current callback; null only removes it.
     */
    public void setSheetCallback(@Nullable SheetCallback callback) {
        // Removal comes first, so at most one callback set here is registered at a time.
        if (sheetCallback != null) {
            removeBottomSheetCallback(sheetCallback);
        }
        sheetCallback = callback;
        if (callback != null) {
            addBottomSheetCallback(callback);
        }
    }

    public SheetState getSheetState() {
        // A copy taken now; it does not follow later changes.
        return new SheetState(getState(), getPeekHeight());
    }
}
