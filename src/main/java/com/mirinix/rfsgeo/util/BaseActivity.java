/*
 * Base activity with task launchers and toast helpers for subclasses. The startTask overloads pass
 * the activity and callback to Task and give R.id.progress to start, while startTaskBackground
 * calls start without it.
 */
package com.mirinix.rfsgeo.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;

/**
 * Inclui as opções:
 * - toast
 */
public class BaseActivity extends AppCompatActivity {
    private Toast logToast;

    protected void startTask(TaskCallback task) {
        (new Task(this, task)).start(R.id.progress);
    }

    protected void startTaskBackground(TaskCallback task) {
        (new Task(this, task)).start();
    }

    protected void startTask(TaskCallback task, Boolean carregaControle) {
        (new Task(this, task, carregaControle)).start(R.id.progress);
    }

    protected void toast(final String msg) {
        // Posting to the UI thread lets callers on background threads show a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void logAndToast(String tag, String message) {
        Log.d(tag, message);
        // Cancelling the toast still on screen makes rapid messages replace one another instead of
        // queuing.
        if (logToast != null) logToast.cancel();
        logToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        logToast.show();
    }

    protected Context getContext() {
        return this;
    }

    public void irParaHome(View view) {

    }

}
