/*
 * Swipeable row container: child 0 is a reveal view pinned to the right edge, and child 1 is the
 * front content, laid out shifted left by offset pixels. A horizontal drag changes offset within
 * zero and the reveal width. On release, a ValueAnimator snaps the row open or shut. The static
 * openedLayout reference lets opening one row animate any other open row closed.
 * onInterceptTouchEvent and onTouchEvent share the down position and drag flags, because a gesture
 * that is stolen from a child reaches onTouchEvent only after onInterceptTouchEvent has recorded
 * its down.
 */
package com.fendanex.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.lang.ref.WeakReference;

public class SwipeRevealLayout extends ViewGroup {

    // The one layout whose reveal view is currently open, so others can close it
    public static WeakReference<SwipeRevealLayout> openedLayout;

    /**
     * Pixels the front content is moved left; animateTo, the drag clamp and onMeasure keep it
     * between zero and the reveal width.
     */
    public int offset;
    public final int touchSlop;
    public int offsetAtDown;
    public float downX, downY;
    public boolean dragging;
    public ValueAnimator offsetAnimator;
    public final int animDuration;
    /**
     * Set once a gesture passes the slop in either direction, so the following up is not treated
     * as a click.
     */
    public boolean scrolled;
    public boolean revealEnabled = true;

    public SwipeRevealLayout(Context context) { this(context, null); }
    public SwipeRevealLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Four tap timeouts, whatever distance the animation covers.
        animDuration = ViewConfiguration.getTapTimeout() * 4;
        setClickable(true);
        setClipChildren(true);
    }

    public void setRevealEnabled(boolean enabled) {
        revealEnabled = enabled;
        // Disabling shuts the row without animation; re-enabling calls setOffset again so the
        // reveal view's visibility matches the current offset.
        if (!enabled) { close(false); }
        else { setOffset(offset); }
    }

    private int getRevealWidth() {
        if (getChildCount() == 0) return 0;
        // Measured width, so it is zero before the first measure pass and animateTo then clamps
        // every target to zero.
        return getChildAt(0).getMeasuredWidth();
    }

    private void setOffset(int value) {
        offset = value;
        View rev = getChildCount() == 0 ? null : getChildAt(0);
        if (rev != null) {
            // The reveal view is made invisible and transparent whenever the row is closed or
            // disabled.
            boolean shown = revealEnabled && offset > 0;
            rev.setVisibility(shown ? VISIBLE : INVISIBLE);
            rev.setAlpha(shown ? 1f : 0f);
        }
        // Only onLayout moves the children, so a new layout pass is needed for the offset to show.
        requestLayout();
    }

    public final void animateTo(int target) {
        int clamped = Math.max(0, Math.min(target, getRevealWidth()));
        if (offsetAnimator != null) { offsetAnimator.cancel(); offsetAnimator = null; }

        // The shared reference is updated before the early return, so a call whose target equals
        // the current offset still registers or unregisters this row.
        if (clamped == 0 && openedLayout != null && openedLayout.get() == this) openedLayout = null;
        if (clamped > 0) { closeOthers(); openedLayout = new WeakReference<SwipeRevealLayout>(this); }
        if (offset == clamped) return;

        // Example: from offset 40 to target 160, each frame's value is passed to setOffset through
        // applyAnimatedOffset.
        offsetAnimator = ValueAnimator.ofInt(offset, clamped);
        offsetAnimator.setDuration(animDuration);
        offsetAnimator.setInterpolator(new DecelerateInterpolator());
        offsetAnimator.addUpdateListener(animation -> applyAnimatedOffset(this, animation));
        offsetAnimator.start();
    }

    public final void close(boolean animate) {
        if (animate) animateTo(0);
        else {
            // Cancelling first stops a running animation from pushing the offset back up after it
            // is zeroed.
            if (offsetAnimator != null) { offsetAnimator.cancel(); offsetAnimator = null; }
            setOffset(0);
            if (openedLayout != null && openedLayout.get() == this) openedLayout = null;
        }
    }

    public final void closeOthers() {
        SwipeRevealLayout other = openedLayout == null ? null : openedLayout.get();
        if (other != null && other != this) other.close(true);
    }

    /**
     * Margin params are required because measuring and layout cast each child's params to
     * MarginLayoutParams.
     */
    @Override public final LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    @Override public final LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
    @Override public final LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
    @Override public final boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override public final void onDetachedFromWindow() {
        // Cancels any animation and clears the static reference if it points here.
        close(false);
        super.onDetachedFromWindow();
    }

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        // With fewer than two children the size is zero unless a spec is exact.
        if (count < 2) {
            setMeasuredDimension(
                resolveSize(0, widthMeasureSpec),
                resolveSize(0, heightMeasureSpec)
            );
            return;
        }
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth()
                : MeasureSpec.getSize(widthMeasureSpec);

        View content = getChildAt(1);
        MarginLayoutParams clp = (MarginLayoutParams) content.getLayoutParams();
        // Content fills the width minus its horizontal margins, e.g. 400 with margins 8 and 8
        // gives 384.
        int inner = Math.max(0, width - clp.leftMargin - clp.rightMargin);
        content.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, clp.topMargin + clp.bottomMargin, clp.height));
        int contentH = content.getMeasuredHeight() + clp.topMargin + clp.bottomMargin;

        View reveal = getChildAt(0);
        MarginLayoutParams rlp = (MarginLayoutParams) reveal.getLayoutParams();
        // A width of zero, MATCH_PARENT or WRAP_CONTENT falls back to 80dp, e.g. 160px at density
        // 2; the height equals the content's height plus its margins.
        int revealWidth = rlp.width <= 0 ? Math.round(80 * getResources().getDisplayMetrics().density) : rlp.width;
        reveal.measure(MeasureSpec.makeMeasureSpec(revealWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentH, MeasureSpec.EXACTLY));

        setMeasuredDimension(
                resolveSize(width, widthMeasureSpec),
                resolveSize(contentH, heightMeasureSpec)
        );
        // Clamps again in case the reveal view came out narrower than before.
        offset = Math.min(offset, reveal.getMeasuredWidth());
    }

    @Override public final void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() < 2) return;
        View rev = getChildAt(0), front = getChildAt(1);
        MarginLayoutParams clp = (MarginLayoutParams) front.getLayoutParams();
        int fl = clp.leftMargin - offset, ft = clp.topMargin;
        front.layout(fl, ft, fl + front.getMeasuredWidth(), ft + front.getMeasuredHeight());

        MarginLayoutParams rlp = (MarginLayoutParams) rev.getLayoutParams();
        // Right-aligned inside the right margin, so the front sliding left uncovers it.
        int rl = getMeasuredWidth() - rev.getMeasuredWidth() - rlp.rightMargin, rt = rlp.topMargin;
        rev.layout(rl, rt, rl + rev.getMeasuredWidth(), rt + rev.getMeasuredHeight());
    }

    @Override public final boolean onTouchEvent(MotionEvent ev) {
        if (!revealEnabled) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX(); downY = ev.getY();
                offsetAtDown = offset; dragging = false; scrolled = false;
                // Claiming the down keeps the rest of the gesture coming here.
                return true;

            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                int distXRound;
                // A drag starts only when horizontal movement exceeds both the slop and the
                // vertical movement; the parent is then told not to intercept.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    scrolled = true;
                    dragging = true;
                    closeOthers();
                    requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    distXRound = Math.round(dx);
                    // A leftward move gives a negative dx and opens the row: offsetAtDown 0 and dx
                    // -50 give 50, then clamped to the reveal width.
                    int next = offsetAtDown - distXRound;
                    next = Math.max(0, Math.min(next, getRevealWidth()));
                    setOffset(next);
                    return true;
                }
                // A mostly vertical move closes this row and lets the parent intercept again.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    scrolled = true; animateTo(0); requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    requestDisallowInterceptTouchEvent(false);
                    dragging = false;
                    // Snaps at the halfway point: with a 160px reveal, offset 80 opens fully and
                    // 79 closes.
                    animateTo(offset >= getRevealWidth() / 2 ? getRevealWidth() : 0);
                    return true;
                }
                // If the row was open at the down, a tap left of the reveal view closes it instead
                // of clicking.
                if (offsetAtDown > 0) {
                    int revWidth = getRevealWidth();
                    float right = getWidth() - revWidth;
                    if (ev.getX() < right) { animateTo(0); return true; }
                }
                if (scrolled) { scrolled = false; return true; }
                performClick();
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    requestDisallowInterceptTouchEvent(false);
                    dragging = false;
                    animateTo(offset >= getRevealWidth() / 2 ? getRevealWidth() : 0);
                    return true;
                }
                return true;
        }
        return true;
    }

    @Override public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!revealEnabled) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX(); downY = ev.getY();
                offsetAtDown = offset; dragging = false; scrolled = false;
                // Returning false lets a child take the tap, but other open rows still close.
                closeOthers();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX, dy = ev.getY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    scrolled = true;
                    dragging = true;
                    closeOthers();
                    requestDisallowInterceptTouchEvent(true);
                    // Steals the gesture from the child; later events reach onTouchEvent with
                    // dragging already true.
                    return true;
                }
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    scrolled = true; animateTo(0);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false; return false;
        }
        return false;
    }

    @Override public final boolean performClick() { super.performClick(); return true; }

    public static void applyAnimatedOffset(SwipeRevealLayout layout, ValueAnimator animator) {
        // The animator comes from ValueAnimator.ofInt, so its animated value is an Integer.
        layout.setOffset((Integer)animator.getAnimatedValue());
    }
}
