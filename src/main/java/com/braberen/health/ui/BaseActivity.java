/*
 * Base activity that holds one ActivityState value for other code to set and read; it adds no
 * other behaviour beyond AppCompatActivity.
 */
package com.braberen.health.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.braberen.health.pojo.ActivityState;

public class BaseActivity extends AppCompatActivity {

    /**
     * Null until setActivityState is called.
     */
    private ActivityState activityState;

    public ActivityState getActivityState() {
        return activityState;
    }

    public void setActivityState(ActivityState activityState) {
        this.activityState = activityState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
