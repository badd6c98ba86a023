/*
 * Robolectric tests for the Controller binding and the JQuery view helper, run on views added to a
 * LinearLayout in a set-up Activity. add gives a view its id and attaches it to the parent, so
 * that lookups by id can find it.
 */
package com.torrarel.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvedex.sowl.R;
import com.torrarel.appbase.Controller.Controller;
import com.torrarel.appbase.JQuery.JQuery;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * title is private and typed Object, so the binding has to write it from outside the class and
     * may store any value.
     */
    static class Holder {
        private Object title;
    }

    private static <T extends View> T add(LinearLayout root, T view, int id) {
        view.setId(id);
        root.addView(view);
        return view;
    }

    @Test
    public void aBoundVariableFillsItsViewsAndObjectsBeforeItsListener() {
        LinearLayout root = new LinearLayout(activity);
        EditText input = add(root, new EditText(activity), 1);
        TextView label = add(root, new TextView(activity), 2);
        input.setText("first");
        Holder holder = new Holder();
        List<String> heard = new ArrayList<>();
        Controller controller = new Controller(root);
        // Binds the variable title to input id 1, label id 2 and holder.title. Binding copies the
        // input's current text "first" into both targets at once.
        controller.bind("title").from(1).to(2).into(holder, "title")
                .onChange(value -> heard.add(value + "/" + label.getText() + "/" + holder.title));
        assertEquals("first", label.getText().toString());
        assertEquals("first", holder.title);

        input.setText("second");
        // There is only one entry, so the listener did not run for the initial "first".
        assertEquals(List.of("second/second/second"), heard);
        assertEquals("second", controller.get("title"));
        // Reading an unbound name returns the default, and set on an unbound name throws nothing.
        assertEquals("none", controller.get("unbound", "none"));
        controller.set("unbound", "ignored");
        // Setting the variable pushes the new value out to the label.
        controller.set("title", "third");
        assertEquals("third", label.getText().toString());
    }

    @Test
    public void jqueryReadsAndWritesByViewTypeAndFindsTagsChildrenFirst() {
        LinearLayout root = new LinearLayout(activity);
        TextView text = add(root, new TextView(activity), 3);
        ImageView image = add(root, new ImageView(activity), 4);
        View plain = add(root, new View(activity), 5);
        JQuery $ = new JQuery(root);
        // val writes text to a TextView and an image resource to an ImageView.
        $.find(3).val("hello");
        assertEquals("hello", $.find(3).valString());
        $.find(4).val(R.drawable.icon);
        // The drawable read back is identified by the resource it was created from.
        assertEquals(R.drawable.icon, shadowOf((Drawable) $.find(4).val()).getCreatedFromResId());
        // A plain View holds no value, so val returns an empty string.
        assertEquals("", $.find(5).val());
        $.find(5).hide();
        assertEquals(View.GONE, plain.getVisibility());
        // condition(true) shows again a view that hide made GONE.
        $.find(5).condition(true);
        assertEquals(View.VISIBLE, plain.getVisibility());
        // An unknown id still returns a wrapper, whose view is null.
        assertNull($.find(99).getView());

        LinearLayout outer = add(root, new LinearLayout(activity), 6);
        TextView inner = add(outer, new TextView(activity), 7);
        outer.setTag("t");
        inner.setTag("t");
        text.setTag("t");
        // inner comes before its parent outer, so a container's tagged children are listed ahead
        // of the container itself.
        assertEquals(List.of(text, inner, outer), $.byTag("t"));

        $.find(3).link(Activity.class);
        text.performClick();
        // link makes a click on the view start the given activity class.
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
