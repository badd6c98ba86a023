/*
 * Animates the removal of one row from a ListView. It records the top of every other visible row,
 * keyed by adapter item id, then removes the row's item from the shared data list and lets the
 * adapter lay out again. In the next pre-draw pass it slides each row from its old top to its new
 * one. The helper shares its list, adapter and data list with the caller, so the removal only
 * shows if the adapter reads from that same list. moveView uses property animators on Honeycomb
 * and later and view animations before that, and runs one end action once.
 */
package radios.selvedex.com.radios.Classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListviewAnimationHelper<T> {

    BaseAdapter adapter;
    ListView listView;
    ArrayList<T> dataSource;

    public ListviewAnimationHelper(BaseAdapter adapt, ListView list, ArrayList<T> data)
    {
        adapter = adapt;
        listView = list;
        dataSource = data;
    }

    /**
     * Row tops keyed by item id. It is filled before the data change and emptied after the
     * pre-draw pass uses it. Matching old and new rows by id relies on each item keeping its id
     * across the removal.
     */
    HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
    private static final int MOVE_DURATION = 150;

    /**
     * viewToRemove must be a row that listView is currently showing. Its position comes from
     * getPositionForView and indexes dataSource directly, so list positions and data indexes must
     * match.
     */
    public void animateRemoval(View viewToRemove) {
        final ListView listView = this.listView;
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            if (child != viewToRemove) {
                int position = firstVisiblePosition + i;
                long itemId = adapter.getItemId(position);
                // Tops are read before notifyDataSetChanged because afterwards the children are
                // rebound and laid out at their new places.
                mItemIdTopMap.put(itemId, child.getTop());
            }
        }

        int position = listView.getPositionForView(viewToRemove);
        dataSource.remove(position);

        adapter.notifyDataSetChanged();

        final ViewTreeObserver observer = listView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Removed first so the listener runs for this one layout only. Returning true lets
                // the frame draw with the new translations already set.
                observer.removeOnPreDrawListener(this);

                // Slide each remaining child from its old top to its new one
                boolean firstAnimation = true;
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                for (int i = 0; i < listView.getChildCount(); ++i) {
                    final View child = listView.getChildAt(i);
                    int position = firstVisiblePosition + i;
                    long itemId = adapter.getItemId(position);
                    Integer startTop = mItemIdTopMap.get(itemId);
                    int top = child.getTop();

                    // A row with no recorded top was off screen before. It enters from one row
                    // height below, or from above when it is the first child. E.g. height 80 and
                    // divider 2, with new top 246 at i = 3, give startTop 328 and delta 82.
                    if (startTop == null) {
                        int childHeight = child.getHeight() + listView.getDividerHeight();
                        startTop = top + (i > 0 ? childHeight : -childHeight);
                    }

                    // delta is the old top minus the new one, so translationY starts at delta and
                    // animates to 0. A row that moved from 200 up to 100 starts 100 pixels down
                    // and slides up.
                    int delta = startTop - top;
                    if (delta != 0) {
                        Runnable endAction = null;
                        // Only the first row that moves gets the end action that re-enables the
                        // list. If no row moves, no end action is set.
                        if (firstAnimation) {
                            endAction = new Runnable() {
                                public void run() {
                                    listView.setEnabled(true);
                                }
                            };
                        }

                        moveView(child, 0, 0, delta, 0, endAction);
                        firstAnimation = false;
                    }
                }

                mItemIdTopMap.clear();
                return true;
            }
        });
    }

    private boolean isRuntimePostGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @SuppressLint("NewApi")
    private void moveView(final View view, float startX, float endX, float startY, float endY,
                          final Runnable endAction) {
        // The end action goes to the first animator started, X if it moves and Y otherwise. It is
        // cleared after X so it runs only once.
        Runnable pendingEndAction = endAction;
        if (isRuntimePostGingerbread()) {
            view.animate().setDuration(MOVE_DURATION);

            if (startX != endX) {
                ObjectAnimator animX = ObjectAnimator.ofFloat(
                        view, View.TRANSLATION_X, startX, endX);
                animX.setDuration(MOVE_DURATION);
                animX.start();
                setAnimatorEndAction(animX, pendingEndAction);
                pendingEndAction = null;
            }

            if (startY != endY) {
                ObjectAnimator animY = ObjectAnimator.ofFloat(
                        view, View.TRANSLATION_Y, startY, endY);
                animY.setDuration(MOVE_DURATION);
                animY.start();
                setAnimatorEndAction(animY, pendingEndAction);
            }
        }
        else {
            TranslateAnimation trans = new TranslateAnimation(startX, endX, startY, endY);
            trans.setDuration(MOVE_DURATION);
            view.startAnimation(trans);

            if (pendingEndAction != null) {
                final Runnable finalEndAction = pendingEndAction;
                // The listener is attached after startAnimation, through the animation the view
                // now holds, and runs the end action when the slide ends.
                view.getAnimation().setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalEndAction.run();
                    }

                });
            }
        }
    }

    @SuppressLint("NewApi")
    private void setAnimatorEndAction(Animator animator, final Runnable endAction) {
        if (endAction != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
    }

    /**
     * Empty AnimationListener, so callers override only the callbacks they need.
     */
    static class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override public void onAnimationStart(Animation animation) { }

        @Override public void onAnimationEnd(Animation animation) { }

        @Override public void onAnimationRepeat(Animation animation) { }
    }
}
