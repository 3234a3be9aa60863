/*
 * Builds and shows modal AlertDialogs in the app's dialog style: single-OK error and info boxes
 * and two-button yes/no questions. The public show methods pick a title and then call one of
 * several showNeutral overloads. These overloads differ in how the message is set, whether an
 * outside touch may close the box and whether a cancel listener is attached. Unless a caller
 * supplies its own key listener, the shared instance is installed as the key listener, and its
 * onKey consumes every key so Back does not close the dialog.
 */
package com.mirinix.rfsgeo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mirinix.rfsgeo.R;

public class Dlg implements OnKeyListener
{
	private static final String TAG = Dlg.class.getSimpleName();

	/**
	 * Created on the first getInstance call and then reused; the object holds no per-dialog state,
	 * so sharing it only means sharing its onKey behaviour.
	 */
	private static Dlg instance = null;

	public static Dlg getInstance()
	{
		if(instance == null)
			instance = new Dlg();
		return instance;
	}

	/**
	 * e.getMessage() may be null, in which case the dialog shows only the title and the OK button.
	 */
	public void showErro(Context context, DialogInterface.OnClickListener listenerNeutralButton, Exception e)
	{
		showErro(context, listenerNeutralButton, e.getMessage());
	}

	public void showErro(Context context, DialogInterface.OnClickListener listenerNeutralButton, String msg)
	{
		showNeutral(context, listenerNeutralButton, msg, R.string.tituloDlgErro, this);
	}
	
	/**
	 * The cancel listener runs only when the dialog is cancelled by a route other than a key,
	 * because this class's onKey consumes every key, Back included.
	 */
	public void showErro(Context context, DialogInterface.OnClickListener listenerNeutralButton, DialogInterface.OnCancelListener listenerCancel, String msg)
	{
		showNeutral(context, listenerNeutralButton, listenerCancel, msg, R.string.tituloDlgErro, this);
	}

	/**
	 * msg is a string resource id; mostraLink true makes links in that text respond to taps.
	 */
	public void showInfo(Context context, DialogInterface.OnClickListener listenerNeutralButton, int msg, boolean mostraLink)
	{
		showNeutral(context, listenerNeutralButton, msg, R.string.tituloDlgInfo, mostraLink, this);
	}
	
	public void showInfo(Context context, DialogInterface.OnClickListener listenerNeutralButton, String msg)
	{
		showNeutral(context, listenerNeutralButton, msg, R.string.tituloDlgInfo, this);
	}
	
	/**
	 * The caller's listener replaces the default one, so a listener that returns false lets Back
	 * cancel the dialog as usual.
	 */
	public void showInfo(Context context, DialogInterface.OnClickListener listenerNeutralButton, String msg, final OnKeyListener listener)
	{
		showNeutral(context, listenerNeutralButton, msg, R.string.tituloDlgInfo, listener);
	}

	public void showInfo(Context context, DialogInterface.OnClickListener listenerNeutralButton, String titulo, String msg, final OnKeyListener listener)
	{
		showNeutral(context, listenerNeutralButton, msg, titulo, listener);
	}

	/**
	 * Uses the conteudomodal layout instead of setMessage so the TextView can be given
	 * LinkMovementMethod; without it, links in the text would not respond to taps.
	 */
	private void showNeutral(Context context, DialogInterface.OnClickListener listenerNeutralButton, int msg, int titulo, boolean mostraLink, OnKeyListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.EstiloAlertDialog);
		dialog.setNeutralButton(R.string.btOK, listenerNeutralButton);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View conteudoView = mInflater.inflate(R.layout.conteudomodal, null);
		TextView tvConteudoModal = (TextView) conteudoView.findViewById(R.id.tvConteudoModal);
		tvConteudoModal.setText(msg);
		if(mostraLink)
			tvConteudoModal.setMovementMethod(LinkMovementMethod.getInstance());

		dialog.setView(conteudoView);

		dialog.setTitle(titulo);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog d = dialog.create();
		d.setOnKeyListener(listener);
		d.show();
	}
	
	private void showNeutral(Context context, DialogInterface.OnClickListener listenerNeutralButton, String msg, int titulo, OnKeyListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.EstiloAlertDialog);
		dialog.setNeutralButton(R.string.btOK, listenerNeutralButton);

		dialog.setMessage(msg);
		
		dialog.setTitle(titulo);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog d = dialog.create();
		d.setOnKeyListener(listener);
		// Only this overload turns off closing by an outside touch; with a key listener that
		// consumes Back, the OK button is then the only way to close the dialog.
		d.setCanceledOnTouchOutside(false);
		d.show();
	}
	
	private void showNeutral(Context context, DialogInterface.OnClickListener listenerNeutralButton, DialogInterface.OnCancelListener listenerCancelAoClicarFora, String msg, int titulo, OnKeyListener listenerDoBackButton)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.EstiloAlertDialog);
		dialog.setNeutralButton(R.string.btOK, listenerNeutralButton);

		dialog.setMessage(msg);
		
		dialog.setTitle(titulo);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog d = dialog.create();
		d.setOnKeyListener(listenerDoBackButton);
		// Called on cancellation only; a tap on OK dismisses the dialog without calling it.
		d.setOnCancelListener(listenerCancelAoClicarFora);
		d.show();
	}

	/**
	 * Same as the String-message overload above but with a literal title text, and without the
	 * outside-touch restriction.
	 */
	private void showNeutral(Context context, DialogInterface.OnClickListener listenerNeutralButton, String msg, String titulo, OnKeyListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.EstiloAlertDialog);
		dialog.setNeutralButton(R.string.btOK, listenerNeutralButton);
		dialog.setMessage(msg);
		
		dialog.setTitle(titulo);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog d = dialog.create();
		d.setOnKeyListener(listener);
		d.show();
	}
	
	public void showYesNo(Context context, DialogInterface.OnClickListener listenerYesNoButtons, String msg, int titulo)
	{
		showYesNo(context, listenerYesNoButtons, msg, titulo, null);
	}
	
	public void showYesNo(Context context, DialogInterface.OnClickListener listenerYesNoButtons, String msg, int titulo, int[] textoPositiveNegativeButton)
	{
		showYesNo(context, listenerYesNoButtons, msg, titulo, textoPositiveNegativeButton, this);
	}	
	
	/**
	 * One listener serves both buttons and tells them apart by its which argument,
	 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. A non-null textoPositiveNegativeButton
	 * must hold at least two string ids: index 0 labels the positive button and index 1 the
	 * negative one.
	 */
	public void showYesNo(Context context, DialogInterface.OnClickListener listenerYesNoButtons, String msg, int titulo, int[] textoPositiveNegativeButton, OnKeyListener listenerDoBackButton)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.EstiloAlertDialog);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		if(textoPositiveNegativeButton == null)
			textoPositiveNegativeButton = new int[]{R.string.btDialogoSim, R.string.btDialogoNao};
		dialog.setPositiveButton(textoPositiveNegativeButton[0], listenerYesNoButtons);
		dialog.setNegativeButton(textoPositiveNegativeButton[1], listenerYesNoButtons);
		dialog.setMessage(msg);
	    // Not cancelable, so neither Back nor an outside touch closes it, and the user must pick
	    // one of the two buttons.
	    dialog.setCancelable(false);
		dialog.setTitle(titulo);
		AlertDialog d = dialog.create();
		d.setOnKeyListener(listenerDoBackButton);
		d.show();
	}
	
	/**
	 * Returning true for every key marks it handled, so the dialog's own Back handling never runs;
	 * only Back is logged.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
			Log.i(TAG, "botao Back pressionado...");
		return true;
	}
}
