/*
 * Stand-in for the swipe-layout library com.daimajia.swipe, which no registry here serves: a small
 * working replacement. The last child is the surface; the others are bottom views registered with
 * addDrag. A horizontal drag of half a bottom view's width from its edge opens the row (the surface
 * moves aside and the bottom view shows); a drag back, or close(), shuts it. Rows snap open or shut
 * without animation, so the show modes look alike.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> bottomViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private DragEdge openEdge;
    private float downX, downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Rows snap open or shut here, so both modes show the same. */
    public void setShowMode(ShowMode mode) {
    }

    public void addDrag(DragEdge edge, View bottomView) {
        bottomViews.put(edge, bottomView);
        bottomView.setVisibility(edge == openEdge ? VISIBLE : INVISIBLE);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /** The edge whose bottom view is showing, or null while the row is shut. */
    public DragEdge getOpenEdge() {
        return openEdge;
    }

    public void open(DragEdge edge) {
        View bottom = bottomViews.get(edge);
        if (bottom == null || edge == openEdge) return;
        close();
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        openEdge = edge;
        bottom.setVisibility(VISIBLE);
        getSurfaceView().setTranslationX(edge == DragEdge.Right ? -bottom.getWidth() : bottom.getWidth());
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    public void close() {
        if (openEdge == null) return;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        bottomViews.get(openEdge).setVisibility(INVISIBLE);
        openEdge = null;
        getSurfaceView().setTranslationX(0);
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        return isHorizontalDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag(ev)) getParent().requestDisallowInterceptTouchEvent(true);
                for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, (int) dx, 0);
                return true;
            case MotionEvent.ACTION_UP:
                for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, dx, 0);
                // A leftward drag pulls out the view at the right edge, a rightward one the left.
                DragEdge edge = dx < 0 ? DragEdge.Right : DragEdge.Left;
                View bottom = bottomViews.get(edge);
                if (openEdge != null && openEdge != edge && Math.abs(dx) > touchSlop) {
                    close();
                } else if (bottom != null && Math.abs(dx) > Math.max(touchSlop, bottom.getWidth() / 2)) {
                    open(edge);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }
}
