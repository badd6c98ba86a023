/*
 * Swaps fragments into a container and inflates layouts from a context.
 */
package com.torrarel.appbase.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class LayoutHelper
{
    public static void setFragment(FragmentManager FM, int container, Fragment fragment)
    {

        FragmentTransaction transaction = FM.beginTransaction();

        transaction.replace(container, fragment);

        // The back stack entry lets the Back button undo the replace; commit schedules the
        // transaction rather than running it at once.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static LayoutInflater inflater(Context c)
    {
        return (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static View generateView(Context c, int layoutId)
    {
        // Inflating with no parent means the root element's layout parameters are not applied.
        return inflater(c).inflate(layoutId, null);
    }
}
