/*
 * Lays out a grid whose column count, on large screens, is chosen so columns come close to a
 * preferred width divided by the constructor's span count, never going below that count. It keeps
 * a weak reference to the RecyclerView, set on attach and cleared on detach; when the view has no
 * width yet, the count is recomputed by a global layout listener once the view is measured.
 */
package com.telvenex.cintarasul;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Weak so the manager does not keep a detached RecyclerView alive.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(
	    null);
    /**
     * This holds the last span count passed to setSpanCount.
     */
    protected int spanCount;
    /** The span count given at construction: the minimum for every computation. */
    private final int minSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
	super(context, spanCount);
	minSpanCount = spanCount;
    }

    /**
     * Tries minSpanCount up to minSpanCount + 8 columns and stops when the difference grows; with
     * minSpanCount 2, preferred width 1200 (target 600) and view width 2000, 2 gives 1000 (off by
     * 400), 3 gives 666 (66), 4 gives 500 (100, larger), so the result is 3.
     */
    protected final int computeSpanCount(final int minSpanCount) {
	int maxSpanCount = minSpanCount;
	final RecyclerView rv = recyclerViewRef.get();
	if (rv == null) {
	    maxSpanCount = minSpanCount;
	} else {
	    // haven't laid out yet
	    // may as well rely on default just this once
	    if (rv.getWidth() == 0) {
		// Returns minSpanCount for now; the listener sets the real count after the first layout.
		rv.getViewTreeObserver()
			.addOnGlobalLayoutListener(new SpanCountListener(rv));
	    } else {
		final Context context = rv.getContext();
		// small screen - use min span count
		if (!ScreenUtils.isLargeScreen(context)) {
		    maxSpanCount = minSpanCount;
		} else {
		    final int recyclerViewWidth = rv.getWidth();
		    // preferred width
		    final int columnWidth = ScreenUtils
			    .getPreferredWidth(context) / minSpanCount;
		    // size up to minSpanCount + 8 columns looking for
		    // best fit
		    int closestSpanCount = minSpanCount;
		    int minWidthDiff = Integer.MAX_VALUE;
		    int lastWidthDiff = Integer.MAX_VALUE;
		    for (int spanCountIncrement = 0; spanCountIncrement < 9; spanCountIncrement++) {
			final int curSpanCount = minSpanCount
				+ spanCountIncrement;
			final int colWidth = recyclerViewWidth / curSpanCount;
			final int widthDiff = Math.abs(colWidth - columnWidth);
			if (widthDiff < minWidthDiff) {
			    minWidthDiff = widthDiff;
			    closestSpanCount = curSpanCount;
			} else if (widthDiff > lastWidthDiff) {
			    break;
			}
			lastWidthDiff = widthDiff;
		    }
		    maxSpanCount = closestSpanCount;
		}
	    }
	}
	return maxSpanCount;
    }

    @Override
    public void onAttachedToWindow(final RecyclerView view) {
	super.onAttachedToWindow(view);
	// Set before computing, since computeSpanCount reads the view through this reference.
	recyclerViewRef = new WeakReference<RecyclerView>(view);
	// Each attach computes from the constructor's count, so a reattach gives the same count.
	setSpanCount(computeSpanCount(minSpanCount));
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view,
	    final RecyclerView.Recycler recycler) {
	super.onDetachedFromWindow(view, recycler);
	recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
	super.setSpanCount(spanCount);
	this.spanCount = spanCount;
    }

    @SuppressLint("NewApi")
    protected final class SpanCountListener implements
	    ViewTreeObserver.OnGlobalLayoutListener {
	private RecyclerView recyclerView;

	public SpanCountListener(final RecyclerView rv) {
	    recyclerView = rv;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
	    // Removes itself first so it runs once; releases before Jelly Bean have only the older
	    // method name.
	    RecyclerView rv = recyclerView;
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		rv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    } else {
		rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    }
	    final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView
		    .getLayoutManager();
	    final int spanCount = computeSpanCount(minSpanCount);
	    layoutManager.setSpanCount(spanCount);
	}
    }
}
