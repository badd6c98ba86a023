/*
 * Base fragment that inflates the layout chosen by a subclass's Layout, builds JQuery and
 * Controller helpers on that view, then calls Start for setup.
 */
package com.torrarel.appbase.Base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.torrarel.appbase.Controller.Controller;
import com.torrarel.appbase.Helpers.LayoutHelper;
import com.torrarel.appbase.JQuery.JQuery;

public class BaseFragment extends Fragment {

    View view;
    protected JQuery $;
    /**
     * Valid only after onCreateView, since view is null until then.
     */
    public Context getContext(){
        return this.view.getContext();
    }
    protected int layout;
    protected Bundle bundle;
    protected Controller controller;

    public View getView(){
        return this.view;
    }

    public void Start(){ }

    public void Layout(){layout = 0;}

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        Layout();
        // Holds the saved state passed to onCreateView, which is null when the fragment is first
        // created.
        this.bundle = savedInstanceState;
        view = inflater.inflate(layout,container,false);
        this.$ = new JQuery(view);
        this.controller = new Controller(view);
        Start();
        return view;
    }

    public <T extends View> T findViewById(int id){
        return getView().findViewById(id);
    }

    /**
     * The hosting activity must be an AppCompatActivity for this cast to work.
     */
    public void setFragment(Fragment _fragment, int layout){
        LayoutHelper.setFragment(((AppCompatActivity) getActivity()).getSupportFragmentManager(),layout,_fragment);
    }
}
