/*
 * A LinearLayout whose constructor reads an optional duration attribute from XML and loads the
 * fade animation resource once for the panel. The animation listener, when attached to an
 * animation, sets the panel to GONE as soon as that animation ends. SavedState can carry one int
 * after the base view state through a Parcel.
 */
package com.telvenex.cintarasul;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    private int duration = 300;
    private boolean hidden = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The TypedArray comes from a shared pool, so every read must happen before recycle()
        // hands it back.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        // If the attribute is not set in XML the duration stays 300.
        duration = a.getInt(R.styleable.SlidingPanel_duration, 300);
        a.recycle();

        // Loaded once here and kept in a field, so the animation is not loaded again each time it
        // is needed.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener()
    {
        public void onAnimationStart(Animation animation)
        {
        }

        public void onAnimationEnd(Animation animation)
        {
            // GONE rather than INVISIBLE makes the panel give up its layout space once the
            // animation finishes.
            setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation)
        {
        }
    };

    static class SavedState extends View.BaseSavedState
    {
        /**
         * Parcelable needs this CREATOR to rebuild SavedState objects from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
        int state;

        private SavedState(Parcel in)
        {
            super(in);
            // Reads must follow the order used in writeToParcel: first the superclass state, then
            // this int.
            state = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            dest.writeInt(state);
        }
    }
}
