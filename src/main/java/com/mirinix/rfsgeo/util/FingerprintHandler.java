/*
 * Runs one fingerprint scan on the platform FingerprintManager and forwards its results to a
 * simpler Callback that receives String messages. A caller builds it with a Callback, calls
 * startAuth to begin listening and calls stopListening to abort. Each startAuth call replaces the
 * cancellation signal that stopListening later uses.
 */
package com.mirinix.rfsgeo.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback
{
    private String senhaRede;
    private CancellationSignal cancellationSignal;
    private Context context;
    private final Callback mCallback;
 
    // Constructor
    public FingerprintHandler(Context mContext, String senhaRede, final Callback callback)
    {
        context = mContext;
        this.senhaRede = senhaRede;
        mCallback = callback;
    }
 
    /**
     * Without the USE_FINGERPRINT permission it returns silently, so no Callback method is called
     * for that attempt.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject)
    {
        cancellationSignal = new CancellationSignal();
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Cancels the scan and drops the signal, so further calls do nothing until startAuth runs
     * again.
     */
    public void stopListening()
    {
        if(cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
 
    /**
     * Terminal: the scan has stopped. The numeric code is dropped, so only the text reaches the
     * Callback.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        mCallback.onAuthenticationError(errString.toString());
    }
 
    /**
     * A finger was read but not recognised; the sensor keeps listening, so more results may
     * follow.
     */
    @Override
    public void onAuthenticationFailed() {
        mCallback.onAuthenticationFailed();
    }
 
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mCallback.onAuthenticationHelp(helpString.toString());
    }
 
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        mCallback.onAuthenticated();
    }

    public static interface Callback
    {
        void onAuthenticated();
        void onAuthenticationError(String errString);
        void onAuthenticationFailed();
        void onAuthenticationHelp(String helpString);
    }
}
