/*
 * Base activity that subclasses configure through Layout and Start. It tracks activities as a
 * chain: each new one links to the activity that was current when it was created, and a static
 * field holds the latest one created or resumed. Dialog shows, dismissals and fragment placements
 * requested outside the onResume–onPause window are queued and replayed in the next onResume.
 * Results from started activities go to one-shot actions registered with AddOnActivityResult.
 */
package com.torrarel.appbase.Base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torrarel.appbase.Controller.Controller;
import com.torrarel.appbase.Helpers.LayoutHelper;
import com.torrarel.appbase.JQuery.JQuery;
import com.torrarel.appbase.Utilities.ParamAction;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    protected JQuery $;
    protected Controller controller;
    protected int layout;
    /**
     * True from onResume until onPause; decides whether UI operations run now or wait in the
     * queues.
     */
    private boolean isRunning;
    /**
     * Holds the most recently created or resumed BaseActivity, until it is destroyed.
     */
    public static BaseActivity currentActivty;
    public BaseActivity previousActivity;
    private ArrayList<DialogFragment> openDialogs = new ArrayList<>();
    private ArrayList<DialogFragment> closeDialogs = new ArrayList<>();
    private ArrayList<Pair<Fragment,Integer>> enqueuedFragments = new ArrayList<Pair<Fragment, Integer>>();
    private ArrayList<ParamAction<ActivityResult>> activityResultActions = new ArrayList<>();

    public View getView(){
        return findViewById(android.R.id.content).getRootView();
    }

    public void OpenActivity(Class<? extends Activity> newActivity){
        Intent intent = new Intent(this,newActivity);
        startActivity(intent);
    }

    /**
     * Each pair becomes a string extra; a repeated key keeps the last value.
     */
    public void OpenActivity(Class<? extends Activity> newActivity,ArrayList<Pair<String,String>> intentParams){

        Intent intent = new Intent(this,newActivity);

        for (Pair<String,String> param: intentParams) {
            intent.putExtra(param.first,param.second);
        }

        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // JQuery and Controller are built from the window's root view before the layout is set.
        this.$ = new JQuery(getView());
        this.controller = new Controller(getView());
        try{
            if(currentActivty != null)
                this.previousActivity = currentActivty;
        }catch (Exception activityEx){}
        currentActivty = this;
        // Layout must assign layout before setContentView uses it. Start runs afterwards, so
        // subclasses can look up views there.
        this.Layout();
        setContentView(layout);
        Start();
    }

    public void FinishPreviousActivity(){
        if(this.previousActivity == null) return;
        this.previousActivity.finish();
    }

    /**
     * Finishes this activity, then every earlier one, by following previousActivity links back to
     * the first.
     */
    public void FinishALl(){
        this.finish();
        BaseActivity pre = this.previousActivity;
        while (pre != null){
            pre.finish();
            pre = pre.previousActivity;
        }
    }

    public void Layout(){}

    public void Start(){}

    /**
     * While paused, the dialog waits in openDialogs and is shown at the next onResume, in the
     * order it was queued.
     */
    public void EnqueueDialog(DialogFragment dialog){
        if(isRunning) dialog.show(this.getSupportFragmentManager(),"");
        else
            openDialogs.add(dialog);
    }

    public void EnqueueDismissDialog(DialogFragment dialog){
        if(isRunning) dialog.dismiss();
        else
            closeDialogs.add(dialog);
    }

    public void setFragment(Fragment _fragment, int layout){
        if(this.isRunning){
            LayoutHelper.setFragment(this.getSupportFragmentManager(),layout,_fragment);
        }else{
            this.enqueuedFragments.add(new Pair<Fragment, Integer>(_fragment,layout));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(currentActivty == this) currentActivty = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume makes this the current activity again, since another may have replaced it
        // while this one was in the background.
        this.currentActivty = this;
        isRunning = true;
        // Dialogs mode
        if(this.openDialogs != null){
            for(int i = 0; i < this.openDialogs.size();i++ ){
                DialogFragment df = this.openDialogs.get(i);
                df.show(this.getSupportFragmentManager(),"");
            }
            this.openDialogs.clear();
        }

        if(this.closeDialogs != null){
            for(int i = 0; i < this.closeDialogs.size();i++ ){
                DialogFragment df = this.closeDialogs.get(i);
                df.dismiss();
            }
            this.closeDialogs.clear();
        }

        // Fragment mode
        if(this.enqueuedFragments != null){
            // Fragments are placed in queue order, so for the same container the last one queued
            // is placed last.
            for (Pair<Fragment, Integer> enqueued: enqueuedFragments) {
                LayoutHelper.setFragment(this.getSupportFragmentManager(),enqueued.second,enqueued.first);
            }
            this.enqueuedFragments.clear();
        }
    }

    /**
     * Register before starting the activity whose result is wanted. The action runs on the next
     * result, whatever its request code.
     */
    public void AddOnActivityResult(ParamAction<ActivityResult> action){
        this.activityResultActions.add(action);
    }

    /**
     * The activity's fragments get the result first. Each registered action receives every result
     * once; the list is then cleared, so actions fire only once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ParamAction<ActivityResult> action: activityResultActions) {
            action.Do(new ActivityResult(requestCode,resultCode,data));
        }
        this.activityResultActions.clear();
    }

    public static class ActivityResult{
        public int request;
        public String result;
        public Intent data;
        public ActivityResult(int request, int resultCode, Intent data){
            this.data = data;
            this.request = request;
            // Every code but RESULT_OK, including custom ones, is recorded as "CANCELLED".
            if(resultCode == Activity.RESULT_OK)
                this.result = "OK";
            else
                this.result = "CANCELLED";
        }
    }
}
