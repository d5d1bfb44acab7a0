/*
 * Watches touches on a RecyclerView without consuming them. Every event is fed to a
 * GestureDetector, and when that reports a single tap, the row under the touch point is passed to
 * the listener with its adapter position.
 */
package com.s2s.playchampnow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// The list tap helper: a single tap on a row calls onItemClick with that row and its position.
public class RecyclerItemClickHelper implements RecyclerView.OnItemTouchListener {

    private ItemClickListener listener;
    GestureDetector gestureDetector;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickHelper(Context context, ItemClickListener listener) {
        this.listener = listener;
        // Returning true from onSingleTapUp is what makes onTouchEvent report a tap; the other
        // gestures return false and are not reported.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        boolean tap = gestureDetector.onTouchEvent(e);
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (tap && childView != null && listener != null) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter
            // is mid-update, and the listener receives that value unchanged.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Returning false leaves the event to the list, so scrolling and child clicks keep
        // working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
