package com.mirinix.rfsgeo.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.mirinix.rfsgeo.R;

	/**
	 * Runs the callback's execute off the UI thread, shows a progress view or dialog meanwhile,
	 * and listens for that dialog being cancelled.
	 */
	public class Task extends AsyncTask<Void, Void, Boolean> implements
			DialogInterface.OnCancelListener {

		private static final String TAG = "AsyncTask";
		// The callback that does the work and receives the task events.
		private final TaskCallback task;
		// holds the activity so that we could show up the progress dialog and hide it at the end of the task.
		private final Activity activity;
		// The progress dialog shown when no progress ui element is found.
		public ProgressDialog progress;
		
		public ProgressBar progressBar;
		// A flag indicating if this is a running job or not.
		private boolean running;
		// The id of the progress ui element.
		private int progressId = -1; 
		
		private int waitString = -1; 
		
		private Boolean isCancelable = true;
		
		private Boolean isProgressBar = false;
		
		private Throwable exceptionErro;
		
		private Fragment fragment;

		/**
		 * Constructs the runner.
		 * 
		 * @param activity
		 *            The Activity context of this job.
		 * @param task
		 *            The callback whose execute method should be called in a different thread.
		 */
		public Task(Activity activity, TaskCallback task) {
			super();
			this.activity = activity;
			this.task = task;
			// The activity is required. The fragment constructors pass getActivity() through here,
			// so a detached fragment fails at this check.
			if (activity == null) {
				throw new IllegalArgumentException("Fragment [" + (fragment == null ? null : fragment.getClass())
						+ "] activity is null.");
			}
		}
		
		/**
		 * Constructs the runner.
		 * 
		 * @param activity
		 * The Activity context of this job.
		 * @param task
		 * The callback whose execute method should be called in a different thread.
		 * @param isCancelable
		 * True if the progress dialog can be cancelled.
		 */
		public Task(Activity activity, TaskCallback task, Boolean isCancelable) {
			super();
			this.isCancelable = isCancelable;
			this.activity = activity;
			this.task = task;
			if (activity == null) {
				throw new IllegalArgumentException("Fragment [" + (fragment == null ? null : fragment.getClass())
						+ "] activity is null.");
			}
		}

		/**
		 * Constructs the runner.
		 * 
		 * @param activity
		 * The Activity context of this job.
		 * @param task
		 * The callback whose execute method should be called in a different thread.
		 * @param isCancelable
		 * True if the progress dialog can be cancelled.
		 * @param isProgressBar
		 * True if is progress bar.
		 */
		public Task(Activity activity, TaskCallback task, Boolean isCancelable, Boolean isProgressBar) {
			super();
			this.isCancelable = isCancelable;
			this.isProgressBar = isProgressBar;
			this.activity = activity;
			this.task = task;
			if (activity == null) {
				throw new IllegalArgumentException("Fragment [" + (fragment == null ? null : fragment.getClass())
						+ "] activity is null.");
			}
		}

		public Task(Fragment fragment, TaskCallback task) {
			this(fragment.getActivity(), task);
			this.fragment = fragment;
		}

		/**
		 * Constructs the runner.
		 * 
		 * @param fragment
		 *            fragment
		 * @param task
		 *            The callback whose execute method should be called in a different
		 *            thread.
		 */
		public Task(Fragment fragment, TaskCallback task, Boolean isCancelable, Boolean isProgressBar) {
			// Delegates to the two-argument form, so the flags set below replace its defaults.
			this(fragment.getActivity(), task);
			this.isProgressBar = isProgressBar;
			this.isCancelable = isCancelable;
			this.fragment = fragment;
		}

		/**
		 * Run the task in asynchronous mode.
		 * 
		 * @param progressId The id of the progress ui element.
		 */
		public void start(int progressId) {
			this.progressId = progressId;
			// Must be set before execute(). doInBackground skips the work while this is false.
			running = true;
			execute();
		}
		
		/**
		 * Run the task in asynchronous mode.
		 */
		public void start() {
			// progressId stays -1 here, so onPreExecute shows no progress at all.
			running = true;
			execute();
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cleared before cancel() so that a failure still in flight is not also reported
			// through task.error.
			running = false;
			log("onCancel task: " + cancel(true));
			this.task.onCancel();
		}

	    @Override
	    protected void onCancelled() {
	        super.onCancelled();
	        log("onCancel() task!");
	    }
		
		/**
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Progress is shown only when start(int) supplied an id.
				if (progressId != -1 && !AppDemoUtil.isNullOrEmpty(progressId)) {
					if (isProgressBar)
						showProgressBar();
					else
						showProgress();
				}
				this.task.onPreExecute();
			} catch (Exception e) {
				// Errors from the pre-step reach the callback on the UI thread.
				this.task.error(e);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (running) {
					this.task.execute();
					return true;
				}
			} catch (Exception e) {
				logError(e.getMessage(), e);
				// Kept for onPostExecute, which reports its message.
				exceptionErro = e;
				if (running) {
					// Here error() runs on the background thread, not the UI thread.
					this.task.error(e);
				}
			} finally {
				// Hides progress on success and on failure alike. onPostExecute hides it again,
				// which is harmless because the dialog reference is cleared.
				hideProgress();
			}

			return false;
		}

		protected void logError(String message, Throwable exception) {
			Log.e(TAG, message, exception);
		}
		
		private void logError(String message) {
			Log.e(TAG, message);
		}

		protected void log(String message) {
			Log.d(TAG, message);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (this.task != null && activity != null) {
					// No view updates once the activity is finishing.
					if (!activity.isFinishing()) {
						if (result) {
							this.task.updateView(true, "");
						} else {
							this.task.updateView(false, exceptionErro.getMessage());
						}
					} else {
						log("Activity Finishing: " + activity);
					}
				}
			} catch (Throwable e) {
				logError(e.getMessage(), e);
			} finally {
				hideProgress();
			}

		}
		
		
		public void showProgress() {
			View progress = null;
			try {
				if (progressId != -1) {
					if (fragment != null) {
						View view = fragment.getView();
						if (view != null) {
							progress = view.findViewById(progressId);
						}
					}
					// Searches the fragment's view first, then falls back to the activity.
					if(progress == null)
						progress = this.activity.findViewById(progressId);
				}
				if (progress == null) {
					// With no matching view, a dialog is shown instead. Cancelling it calls
					// onCancel above.
					this.progress = new ProgressDialog(this.activity, R.style.EstiloProgressDialog);
					this.progress.setMessage("aguarde...");
					this.progress.setIndeterminate(false);
					this.progress.setOnCancelListener(this);
					this.progress.setCancelable(isCancelable);
					this.progress.show();
				} else {
					progress.setVisibility(View.VISIBLE);
				}
			} catch (Throwable e) {
				logError(e.getClass() + " - " +e.getMessage());
			}
		}

		public void showProgressBar() {

			View container = null;
			try {
				if (progressId != -1) {
					if (fragment != null) {
						View view = fragment.getView();
						if (view != null) {
							container = view.findViewById(progressId);
						}
					} 
					if(container == null)
						container = this.activity.findViewById(progressId);
				}

				if (container == null) {
					progressBar.setVisibility(View.GONE);
				} else {
					container.setVisibility(View.VISIBLE);
				}
			} catch (Throwable e) {
				logError(e.getClass() + " - " +e.getMessage());
			}
		}

		/**
		 * Hides the progress dialog if it's showing.
		 */
		
		public void hideProgress() {
			try {
				boolean podeCancelar = this.activity != null && !this.activity.isFinishing();
				if (podeCancelar) {

					if (this.progress != null && this.progress.isShowing()) {
						this.progress.dismiss();
					}

					View progress = null;
					// Like showProgress, searches the fragment's view first, then the activity.
					if (fragment != null) {
						View view = fragment.getView();
						if (view != null) {
							progress = view.findViewById(progressId);
						}
					}
					if (progress == null)
						progress = this.activity.findViewById(progressId);

					if (progress != null) {
						final View viewProgress = progress;
						// Posted to the view so the change runs on the UI thread, because this
						// method is also called from doInBackground.
						progress.post(new Runnable() {
							@Override
							public void run() {
								try {
									viewProgress.setVisibility(View.GONE);
								} catch (Throwable e) {
									logError(e.getClass() + " - " +e.getMessage());
								}
							}
						});
					}

				}
			} catch (Throwable e) {
				logError(e.getClass() + " - " +e.getMessage());
			} finally {
				// Always dropped, so a later call does not dismiss the same dialog again.
				this.progress = null;
			}
		}
	}
