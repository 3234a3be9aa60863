/*
 * Base fragment whose helpers pass itself and a callback to Task; startTask forwards both flags
 * and R.id.progress, while startTaskBackground calls start with no id.
 */
package com.mirinix.rfsgeo.util;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;

/**
 * Fragment Base da aplicacao
 */
public class BaseFragment extends Fragment {
	private Toast logToast;

	protected void startTaskBackground(TaskCallback task) {
		 (new Task(this, task)).start();
	}
	protected void startTask(TaskCallback task, Boolean carregaControle, Boolean exibeProgresso) {
		 (new Task(this, task, carregaControle, exibeProgresso)).start(R.id.progress);
	}

}
