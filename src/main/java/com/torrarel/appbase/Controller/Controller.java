/*
 * Binds named values to views and object properties so that setting a value in one place updates
 * all of them. bind registers a ControllerVariable under a name in the variables map. from()
 * attaches an input view so its edits call set, while to() and into() register output views and
 * object properties. Each set stores the value, pushes it to every registered target, then calls
 * the optional onChange listener. Binding a name again replaces the earlier variable in the map,
 * and the old one stays wired to its views.
 */
package com.torrarel.appbase.Controller;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrarel.appbase.Helpers.AppHelper;
import com.torrarel.appbase.JQuery.JQuery;
import com.torrarel.appbase.JQuery.JQueryView;
import com.torrarel.appbase.Utilities.ParamAction;
import com.torrarel.appbase.Utilities.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class Controller
{
    /**
     * Built from the root view passed to the constructor; every id lookup in this class and in
     * ControllerVariable goes through it, so ids outside that root are not reached.
     */
    private JQuery $;
    private HashMap<String, ControllerVariable> variables = new HashMap<String, ControllerVariable>();

    public Controller(View root)
    {
        $ = new JQuery(root);
    }

    public ControllerVariable bind(String as)
    {
        ControllerVariable var = new ControllerVariable();
        // Keyed by name: a second bind with the same name overwrites the map entry, so set(String)
        // and get(String) reach only the newest variable.
        variables.put(as, var);

        return var;
    }

    public void set(String as, Object value)
    {
        // An unbound name is ignored silently rather than creating a variable.
        ControllerVariable var = variables.get(as);
        if(var == null)
            return;

        var.set(value);
    }

    public Object get(String as)
    {
        return get(as, null);
    }

    public Object get(String as, Object _default)
    {
        // Returns _default only when the name was never bound; a bound variable whose value is
        // null returns null.
        ControllerVariable var = variables.get(as);
        if(var == null)
            return _default;

        return var.value;
    }

    public void set(Integer id, Object value)
    {
        // Writes a single value straight to a view without any binding. For text views the value
        // must be a String because of the cast.
        View v = $.find(id).getView();
        if(v instanceof TextView)
        {
            ((TextView) v).setText((String) value);
        }
        else if(v instanceof EditText)
        {
            ((EditText) v).setText((String) value);
        }
        else if(v instanceof JQueryView)
        {
            ((JQueryView) v).setViewValue(value);
        }
    }

    public void finishWith(int id)
    {
        try
        {
            // The view's context is cast to Activity, and any exception on the way, such as a
            // context that is not an Activity, is caught, so no click handler is installed and
            // nothing is reported.
            Activity activity = (Activity) $.find(id).getView().getContext();

            if(activity != null)
                finishWith(activity, id);
        }
        catch (Exception ex)
        {

        }
    }

    public void finishWith(final Activity activity, int id)
    {
        // Looks the view up on the whole activity rather than through $, so the id only has to
        // exist in the activity's layout.
        activity.findViewById(id).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });
    }

    /**
     * Holds one bound value plus the places it flows to: view ids in targets and (property,
     * object) pairs in objectTargets.
     */
    public class ControllerVariable
    {
        /**
         * Assigning this field directly skips updateRelations and the listener; only set()
         * propagates.
         */
        public Object value;
        private ArrayList<Integer> targets = new ArrayList<>();
        private ArrayList<Pair<String, Object>> objectTargets = new ArrayList<>();

        private ParamAction<Object> onChangeListener;

        public ControllerVariable()
        {

        }

        public ControllerVariable onChange(ParamAction<Object> action)
        {
            this.onChangeListener = action;

            return this;
        }

        /**
         * Resolves a view id from its resource name in the app package; an unknown name resolves
         * to 0.
         */
        public ControllerVariable from(String viewid)
        {
            int id = AppHelper.StringToId($.getView().getContext(), viewid);

            from(id);

            return this;
        }

        public ControllerVariable from(int id)
        {
            View v = $.find(id).getView();
            if(v instanceof EditText)
            {
                EditText to = (EditText) v;

                // The current text is stored without pushing to targets or calling the listener,
                // but to() pushes the current value when it is called. Calling from before to
                // makes the targets show this initial text.
                value = to.getText().toString();
                to.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Fires on every keystroke, so targets and the listener see each
                        // intermediate text.
                        ControllerVariable.this.set(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                    }
                });
            }
            else if(v instanceof JQueryView)
            {
                // No initial value is read from a JQueryView; value stays as it was until its
                // first change.
                JQueryView to = (JQueryView) v;

                to.addOnChangeListener(new ParamAction<Object>()
                {
                    @Override
                    public void Do(Object param)
                    {
                        ControllerVariable.this.set(param);
                    }
                });
            }

            return this;
        }

        public ControllerVariable to(Integer id)
        {
            // Duplicate ids are not filtered, so the same view can be written several times per
            // update.
            targets.add(id);

            updateRelation(id);

            return this;
        }

        public ControllerVariable into(Object obj, String property)
        {
            objectTargets.add(new Pair<String, Object>(property, obj));

            // Pushes the value to every target, views included, not only the new property.
            updateRelations();

            return this;
        }

        public ControllerVariable set(Object value)
        {
            // The order is value, then targets, then listener, so the listener runs after every
            // view and property already holds the new value.
            this.value = value;

            updateRelations();

            if(this.onChangeListener != null)
                onChangeListener.Do(value);

            return this;
        }

        public void updateRelations()
        {
            for(Integer to: targets)
            {
                updateRelation(to);
            }

            for(Pair<String, Object> objTo: objectTargets)
            {
                utils.setProperty(objTo.second, objTo.first, value);
            }
        }

        /**
         * Same type dispatch as Controller.set(Integer, Object): views of other types are left
         * untouched, and text views need a String value.
         */
        private void updateRelation(Integer id)
        {
            View v = $.find(id).getView();
            if(v instanceof TextView)
            {
                ((TextView) v).setText((String) value);
            }
            else if(v instanceof EditText)
            {
                ((EditText) v).setText((String) value);
            }
            else if(v instanceof JQueryView)
            {
                ((JQueryView) v).setViewValue(value);
            }
        }
    }
}
