/*
 * Wraps one Android View to give jQuery-style helpers: finding descendants by id or resource name,
 * reading and writing a value chosen by the view's type, adding and removing children, toggling
 * visibility, wiring clicks to activity starts, and collecting descendants by tag. Each find
 * returns a new wrapper, so calls chain as find(...).find(...).val(). Custom views join in by
 * implementing JQueryView, whose value accessors val delegates to. Methods cast the view to
 * ViewGroup or TextView as needed and expect the wrapped view to be non-null.
 */
package com.torrarel.appbase.JQuery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.Helpers.LayoutHelper;

import java.util.ArrayList;

public class JQuery {
    private View view;
    public View getView() { return view; }
    public JQuery(View view) {
        this.view = view;
    }
    /**
     * Searches this view and its descendants via findViewById; when nothing matches, the returned
     * wrapper holds null and any later call on it throws.
     */
    public JQuery find(int viewID) {
        View v = this.view.findViewById(viewID);
        return new JQuery(v);
    }
    /**
     * Converts the name to an id with AppHelper.StringToId using this view's context, then looks
     * it up like find(int).
     */
    public JQuery find(String viewName) {
        return find(AppHelper.StringToId(this.view.getContext(),viewName));
    }
    /**
     * Types are checked in order and the first match wins: a TextView gives its text as a String,
     * an ImageView its Drawable, a JQueryView its getViewValue, anything else an empty string.
     */
    public Object val() {
        if (this.view instanceof TextView) {
            return ((TextView) this.view).getText().toString();
        }
        if (this.view instanceof ImageView) {
            return ((ImageView) this.view).getDrawable();
        }
        if (this.view instanceof EditText) {
            return ((EditText) this.view).getText().toString();
        }
        if (this.view instanceof JQueryView) {
            JQueryView jQueryView = (JQueryView) this.view;
            return jQueryView.getViewValue();
        }
        return "";
    }
    /**
     * Casts val() to String, so it throws ClassCastException for an ImageView, whose value is a
     * Drawable, or for a JQueryView returning a non-String.
     */
    public String valString() {
        return (String) val();
    }
    /**
     * Unlike the reader, every matching branch runs; text views need a String, and an ImageView
     * takes a Bitmap, a Drawable, or else an Integer resource id.
     */
    public void val(Object newValue) {
        if (this.view instanceof TextView) {
            ((TextView) this.view).setText((String)newValue);
        }
        if (this.view instanceof EditText) {
            ((EditText) this.view).setText((String)newValue);
        }
        if (this.view instanceof ImageView) {
            ImageView img = ((ImageView) this.view);
            if(newValue instanceof Bitmap) {
                img.setImageBitmap((Bitmap)newValue);
            } else if (newValue instanceof Drawable) {
                img.setImageDrawable((Drawable)newValue);
            } else { img.setImageResource((Integer)newValue); }
        }
        if (this.view instanceof JQueryView) {
            JQueryView jQueryView = (JQueryView) this.view;
            jQueryView.setViewValue(newValue);
        }
    }

    /**
     * The view must be attached to a ViewGroup parent; a detached view has a null parent and the
     * call throws.
     */
    public void remove() {
        ViewGroup parent = ((ViewGroup)this.view.getParent());
        parent.removeView(this.view);
    }

    /**
     * Both append and prepend need the wrapped view to be a ViewGroup; append adds the child at
     * the end, prepend at index 0 so it comes first.
     */
    public void append(View newView) {
        ((ViewGroup)this.view).addView(newView);
    }

    public void prepend(View newView) { ((ViewGroup)this.view).addView(newView,0); }

    public void click(View.OnClickListener onClick) {
        this.getView().setOnClickListener(onClick);
    }

    /**
     * GONE also frees the view's layout space, unlike INVISIBLE.
     */
    public void hide() {
        this.getView().setVisibility(View.GONE);
    }

    public void show() {
        this.getView().setVisibility(View.VISIBLE);
    }

    /**
     * Each click builds a new Intent from the clicked view's context, so it starts a fresh
     * activity of the given class every time.
     */
    public void link(Class<? extends Activity> clazz) {
        this.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityChangeIntent = new Intent(view.getContext(), clazz);
                view.getContext().startActivity(activityChangeIntent);
            }
        });
    }

    /**
     * Swaps the fragment right away through LayoutHelper; unlike the other link, it sets no click
     * listener and does not use the wrapped view.
     */
    public void link(AppCompatActivity activity,int targetLayout, Fragment targetFragment) {
        LayoutHelper.setFragment(activity.getSupportFragmentManager(), targetLayout, targetFragment);
    }

    /**
     * false hides with GONE and true shows with VISIBLE, the same states as hide and show.
     */
    public void condition(boolean newCondition) {
        if(!newCondition) { this.getView().setVisibility(View.GONE); }
        else { this.getView().setVisibility(View.VISIBLE); }
    }

    // Collects all descendants (recursively) whose tag equals the given tag
    public ArrayList<View> byTag(String tag) {
        ArrayList<View> list = new ArrayList<>();
        ViewGroup viewGroup = (ViewGroup)this.getView();
        int nChildren = viewGroup.getChildCount();
        for(int i=0;i<nChildren;i++){
            View viewAtIndex = viewGroup.getChildAt(i);
            // Recursion runs before the child's own tag test, so descendants come before their
            // ancestor: a child group tagged "x" holding a button tagged "x" yields [button,
            // group]. The wrapped view itself is never tested and must be a ViewGroup.
            if(viewAtIndex instanceof ViewGroup) {
                ArrayList<View> childViews = new JQuery(viewAtIndex).byTag(tag);
                list.addAll(childViews);
            }
            Object tags = viewAtIndex.getTag();
            // Compared with equals against a String, so a tag set as a non-String object never
            // matches.
            if(tags != null && tags.equals(tag)) {
                list.add(viewAtIndex);
            }
        }
        return list;
    }

}
