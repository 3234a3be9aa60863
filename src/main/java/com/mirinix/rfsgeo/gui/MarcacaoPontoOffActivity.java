/*
 * Runs the screen where an employee records a time-clock punch offline, and allows it only after
 * an accepted GPS fix whose timestamp agrees with the device clock. onCreate reads the employee
 * key, registration, offline token and release type from preferences and shows the loading panel.
 * onResume connects the Google API client and starts TaskBuscaEmpregados, which loads the last
 * online punch and the weekly-rest flag. Once connected, fixes reach onLocationChanged, which
 * drops early and mock readings and starts TaskAtualizaLocalizacaoDataHora to derive dataAtualGPS
 * and an authorization result. The success path of that task shows the form and starts
 * TaskBuscaMarcacoesOff, whose newest offline punch, together with the online one, drives the
 * interval alerts and the confirmation dialogs in marcarPonto. TaskMarcarPonto then checks the
 * password against the stored token and registers the punch. All of these steps share state
 * through the activity's fields rather than through arguments.
 */
package com.mirinix.rfsgeo.gui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.LocalizacaoMirinix;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;
import com.mirinix.rfsgeo.util.AppDemoException;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.AppInfo;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.DateUtil;
import com.mirinix.rfsgeo.util.Dlg;
import com.mirinix.rfsgeo.util.TaskCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static com.mirinix.rfsgeo.util.AppDemoUtil.gerarToken;
import static com.mirinix.rfsgeo.util.AppDemoUtil.isNullOrEmpty;

/***
 * Marcação de um ponto off-line
 * */
public class MarcacaoPontoOffActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Log tag used by every message this activity writes.
     */
    private static final String TAG = "MarcacaoPontoOffActivity";

    /**
     * Fix count the counter must reach before a fix is accepted, so with 6 the readings numbered 1
     * to 5 after each reset are dropped.
     */
    private int qtdCoordenadasTeste = 6;
    /**
     * Counts fixes since the last reset, including dropped ones. It goes back to 0 in
     * stopLocationUpdates and after the time task is started, and to 2 in
     * clickAtualizaLocalizacao.
     */
    private int countAtualizaLocationCelularEmpregado = 0;
    /**
     * Set in the time task's onPreExecute and cleared by its successful updateView or by onCancel.
     * While it is set, onLocationChanged starts no second time task.
     */
    private boolean executandoTaskLocalizacao;
    /**
     * Stays null on API 23 and above until fine location is granted, because buildGoogleApiClient
     * builds it only then. Each method here that touches it checks for null first.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Created only in onConnected; settingsRequest and marcarPonto both pass it to the location
     * settings check.
     */
    protected LocationRequest mLocationRequest;
    /**
     * Set true when the settings dialog is accepted or when the offline punches finish loading,
     * and false when it is cancelled or the settings cannot be changed. onResume restarts updates
     * only when this is true and the client is already connected.
     */
    protected Boolean mRequestingLocationUpdates;
    /**
     * Latest accepted non-mock fix. It supplies the GPS time for the time task and the latitude
     * and longitude sent with the punch. While it is null, marcarPonto shows a wait message
     * instead of punching.
     */
    private Location locationCelularEmpregado;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request code for the location settings resolution dialog, matched in onActivityResult.
     */
    protected final static int REQUEST_CHECK_SETTINGS = 1;
    /**
     * elapsedRealtime of the last punch tap that got through, used by the one-second guard in
     * clickRegistrarPontoOff.
     */
    private long mLastClickTime = 0;
    /**
     * Time taken from the accepted fix and used as "now" for the displayed date, the lunch window,
     * the interval alerts and the stored punch time.
     */
    Date dataAtualGPS = null;
    /**
     * Record returned by registrarPontoOffLine. Its registration and date become extras for the
     * success screen.
     */
    MarcacaoOffLine marcacaoOffRegistrada = null;
    /**
     * Result of the time and authorization task. While it is null, the next accepted fix starts
     * that task.
     */
    private LocalizacaoMirinix localizacaoMirinix;
    /**
     * Date and time strings of dataAtualGPS. They are set before exibeCarregando(false) copies
     * them into the form.
     */
    private String somenteDataAtual = "";
    private String somenteHoraAtual = "";
    /**
     * Employee key from preferences. Together with the typed password it forms the input to
     * gerarToken.
     */
    private String chave = "";
    private String registro = "";
    /**
     * Expected token from preferences; a password is accepted only when gerarToken(chave + senha)
     * equals it.
     */
    private String tokenOff = "";
    /**
     * Trimmed password taken from the field on a punch tap and cleared after a successful punch.
     */
    private String senha = "";
    /**
     * Release type from preferences. The value "ALM", in any letter case, limits offline punching
     * to the lunch window.
     */
    private String tipoLiberacao = "";
    /**
     * Latched to true by onLocationChanged and cleared only by stopLocationUpdates and
     * clickAtualizaLocalizacao. While it is true, no fix is accepted and the punch button shows
     * the fake-GPS error.
     */
    private boolean isMockLocation;
    String mensagemErro = "";
    List<MarcacaoOffLine> listaMarcacoesOff = null;
    List<Empregado> listaEmpregados = null;
    Empregado empregadoSelecionado = null;

    /**
     * Button label ids passed to every yes/no dialog, yes first.
     */
    private final int[] botoesSimNao = {R.string.btDialogoSim, R.string.btDialogoNao};

    /**
     * Last online punch parsed from the employee record by TaskBuscaEmpregados.
     */
    private Date dataUltimaMarcacaoON = null;
    private Date dataAtuUltimaMarcacaoON = null;
    /**
     * Date of the first element of the stored offline punch list, set by TaskBuscaMarcacoesOff.
     */
    private Date dataHoraUltimaMarcacaoOff = null;
    /**
     * The later of the online and offline last punches, computed in atualizaTelaUltimaMarcacao.
     * Both the alert panel and marcarPonto compare it with dataAtualGPS.
     */
    private Date dataHoraUltimaMarcacaoConhecida = null;

    /**
     * Stays null until TaskBuscaEmpregados has run, and is true when no employee record exists.
     * When it is false, a last punch less than 1440 minutes old triggers the weekly-rest warning
     * and question.
     */
    private Boolean descansouUltimos6Dias = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The loading panel hides the form until a fix has been accepted and the time checks have
        // passed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marcacao_ponto_off);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On Android 6 and above the permission is requested before the client is built. If it is
        // not yet granted, buildGoogleApiClient leaves the client null until
        // onRequestPermissionsResult builds it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        buildGoogleApiClient();
        executandoTaskLocalizacao = false;
        mRequestingLocationUpdates = false;

        // The registration read here selects both the employee record and that employee's offline
        // punches.
        chave = PrefsController.getChaveEmpregado(getApplicationContext());
        registro = PrefsController.getRegistroEmpregado(getApplicationContext());
        tokenOff = PrefsController.getTokenOffEmpregado(getApplicationContext());
        tipoLiberacao = PrefsController.getTipoLiberacao(getApplicationContext());
        // The form is shown only from the success path of the time task, so a screen that gets no
        // fix stays on this loading view.
        exibeCarregando(true, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume...");
        // connect() is asynchronous, and the location request and updates begin in onConnected.
        if (!isNullOrEmpty(mGoogleApiClient)) {
            if (!mGoogleApiClient.isConnected()) {
                Log.i(TAG, "iniciando conexao mGoogleApiClient...");
                mGoogleApiClient.connect();
            }
        }
        // Right after the connect above the client is not yet connected, so this branch acts only
        // when the client was still connected, for example when resuming after onPause without
        // onStop.
        if (!isNullOrEmpty(mGoogleApiClient)) {
            if (mGoogleApiClient.isConnected()) {
                if (mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        }
        // Reloads the employee record on every resume, so the last online punch and the rest flag
        // stay current.
        startTaskBackground(TaskBuscaEmpregados());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Besides removing updates, this resets the fix, the mock flag and the counter, so each
        // resume drops the first five fixes again.
        stopLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isNullOrEmpty(mGoogleApiClient)) {
            // onResume reconnects the client, and onConnected then requests updates again.
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Merges the online and offline last punches into dataHoraUltimaMarcacaoConhecida and then
     * shows or hides the plain last-punch line. For example, online 08:00 and offline 12:30 give
     * 12:30, while online 13:00 and offline 12:30 give 13:00. Passing false hides the line, as the
     * alert panel does when it shows the same date itself.
     */
    private void atualizaTelaUltimaMarcacao(boolean mostrar) {
        try {
            // The online date overwrites the known value each time, and the offline date replaces
            // it only when it is strictly later.
            if (!isNullOrEmpty(dataUltimaMarcacaoON)) {
                dataHoraUltimaMarcacaoConhecida = dataUltimaMarcacaoON;
            }

            if (!isNullOrEmpty(dataHoraUltimaMarcacaoOff)) {
                if (!isNullOrEmpty(dataHoraUltimaMarcacaoConhecida)) {
                    if (dataHoraUltimaMarcacaoOff.after(dataHoraUltimaMarcacaoConhecida)) {
                        dataHoraUltimaMarcacaoConhecida = dataHoraUltimaMarcacaoOff;
                    }
                } else
                    dataHoraUltimaMarcacaoConhecida = dataHoraUltimaMarcacaoOff;
            }

            TextView textViewUltimaMarcacao = (TextView) findViewById(R.id.textViewUltimaMarcacao);
            LinearLayout llUltimaMarcacao = (LinearLayout) findViewById(R.id.llUltimaMarcacao);

            if (mostrar) {
                if (!isNullOrEmpty(dataHoraUltimaMarcacaoConhecida)) {
                    textViewUltimaMarcacao.setText("Última marcação: " + DateUtil.dateTime2ToString(dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm"));
                    llUltimaMarcacao.setVisibility(View.VISIBLE);
                } else
                    llUltimaMarcacao.setVisibility(View.GONE);
            } else
                llUltimaMarcacao.setVisibility(View.GONE);
        } catch (Exception e) {
            // Errors here are only logged, and the panels keep whatever state they had.
            Log.e(TAG, "ocorreu um erro1: " + e);
        }
    }

    /**
     * Chooses one of three warnings from the gap between the last known punch and dataAtualGPS, in
     * minutes as DateUtil computes them. Only the 24-hour and 11-hour branches set the warning
     * text. The same-day branch leaves textViewTextoAlerta as it was. When no warning applies, it
     * shows the plain last-punch line instead.
     */
    private void atualizaAlertaMenosUmaHora() {
        try {
            LinearLayout llAlerta = (LinearLayout) findViewById(R.id.llAlerta);
            // For the same calendar day the limit is one hour, so a last punch at 12:10 and a fix
            // at 12:50 give 40 minutes and show the alert.
            if (!isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) && DateUtil.isSameDay(dataHoraUltimaMarcacaoConhecida, dataAtualGPS)) {
                if (!isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) && DateUtil.diferencaEntreDatasEmMinutos(dataHoraUltimaMarcacaoConhecida, dataAtualGPS) < 60f) {
                    ((TextView) findViewById(R.id.textViewUltimaMarcacaoAlerta)).setText("Última marcação: " + DateUtil.dateTime2ToString(dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm"));
                    llAlerta.setVisibility(View.VISIBLE);
                    atualizaTelaUltimaMarcacao(false);
                } else {
                    atualizaTelaUltimaMarcacao(true);
                    llAlerta.setVisibility(View.GONE);
                }
            } else {
                // The 24-hour weekly-rest check comes before the 11-hour check, so it wins when
                // both match. For example, a last punch at 22:00 and a fix at 06:00 the next day
                // give 480 minutes, which shows the rest question when the employee has not
                // rested.
                if (!descansouUltimos6Dias && !isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) && DateUtil.diferencaEntreDatasEmMinutos(dataHoraUltimaMarcacaoConhecida, dataAtualGPS) < 1440f) {
                    ((TextView) findViewById(R.id.textViewUltimaMarcacaoAlerta)).setText("Última marcação: " + DateUtil.dateTime2ToString(dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm"));
                    ((TextView) findViewById(R.id.textViewTextoAlerta)).setText("Você já descansou as 24 horas?");
                    llAlerta.setVisibility(View.VISIBLE);
                    atualizaTelaUltimaMarcacao(false);
                } else {
                    // With rest taken, the same 22:00 to 07:00 gap is 540 minutes, below 660, so
                    // the 11-hour warning is shown. A gap of 700 minutes shows only the plain
                    // line.
                    if (!isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) && DateUtil.diferencaEntreDatasEmMinutos(dataHoraUltimaMarcacaoConhecida, dataAtualGPS) < 660f) {
                        ((TextView) findViewById(R.id.textViewUltimaMarcacaoAlerta)).setText("Última marcação: " + DateUtil.dateTime2ToString(dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm"));
                        ((TextView) findViewById(R.id.textViewTextoAlerta)).setText("MENOS de 11 horas de intervalo!");
                        llAlerta.setVisibility(View.VISIBLE);
                        atualizaTelaUltimaMarcacao(false);
                    }else{
                        atualizaTelaUltimaMarcacao(true);
                        llAlerta.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and the alert panel keeps its previous visibility.
            Log.e(TAG, "ocorreu um erro2: " + e);
        }
    }

    /**
     * Switches between the loading panel and the form, and then recomputes the alerts in both
     * cases.
     */
    private void exibeCarregando(Boolean carregando, String mensagem) {
        LinearLayout llCarregando = (LinearLayout) findViewById(R.id.llCorpoCarregando);
        LinearLayout llFormulario = (LinearLayout) findViewById(R.id.llCorpoFormulario);
        if (carregando) {
            llCarregando.setVisibility(View.VISIBLE);
            llFormulario.setVisibility(View.GONE);
            // The loading animation is a bundled HTML asset shown in a WebView, scaled to the view
            // width with zoom turned off.
            WebView webViewLoading = (WebView) findViewById(R.id.wvLoading);
            WebSettings webSettings = webViewLoading.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setLoadWithOverviewMode(true);
            webViewLoading.loadUrl("file:///android_asset/loading.html");
            // From Honeycomb on, the background gets an alpha of 1 out of 255 instead of fully
            // transparent black.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webViewLoading.setBackgroundColor(0x01000000);
            } else {
                webViewLoading.setBackgroundColor(0x00000000);
            }
            TextView txtErroSincHorario = (TextView) findViewById(R.id.txtErroSincHorario);
            // The message line shows the given text, or is cleared when the text is empty, so old
            // text does not remain.
            if (!isNullOrEmpty(mensagem)) {
                txtErroSincHorario.setText(mensagem);
            } else {
                txtErroSincHorario.setText("");
            }

        } else {
            llCarregando.setVisibility(View.GONE);
            llFormulario.setVisibility(View.VISIBLE);
            TextView textViewData = (TextView) findViewById(R.id.textViewData);
            TextView textViewHora = (TextView) findViewById(R.id.textViewHora);
            // The date and time come from the strings built out of dataAtualGPS in the time task's
            // updateView.
            textViewData.setVisibility(View.VISIBLE);
            textViewHora.setVisibility(View.VISIBLE);
            textViewData.setText(somenteDataAtual);
            textViewHora.setText(somenteHoraAtual);
        }
        atualizaAlertaMenosUmaHora();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected...");
        // Asks for high-accuracy fixes every 500 ms. The settings check and the update request
        // both depend on this object, so they cannot run before this point.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(500);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Without fine location permission nothing is requested, and the screen stays on the
        // loading view.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended...");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed...");
    }

    @Override
    public void onLocationChanged(Location location) {
        // The counter grows for every fix, including the ones that are then dropped.
        countAtualizaLocationCelularEmpregado++;
        Log.i(TAG, "onLocationChanged...: " + location.getLatitude() + "," + location.getLongitude() + " - contador: " + countAtualizaLocationCelularEmpregado);
        try {
            // When the check throws, the error is logged and the mock flag keeps its previous
            // value.
            if (isMockLocationOn(getApplicationContext(), location)) {
                isMockLocation = Boolean.TRUE;

            }
        } catch (Exception e) {
            Log.e(TAG, "ocorreu um erro3: " + e);
        }
        // With qtdCoordenadasTeste at 6, the sixth fix after a reset is the first one accepted,
        // and only if no mock fix has been seen since that reset. Because the flag latches, one
        // mock fix blocks every later fix.
        Log.i(TAG, "onLocationChanged isMockLocation: " + isMockLocation);
        // as primeiras leituras são descartadas antes de aceitar a localização
        if ((countAtualizaLocationCelularEmpregado >= qtdCoordenadasTeste) && (isMockLocation == Boolean.FALSE)) {
            Log.i(TAG, "onLocationChanged atualizando localizacao empregado e data hora do gps...: " + location.getLatitude() + "," + location.getLongitude() + " - contador: " + countAtualizaLocationCelularEmpregado);
            // Kept for the time task and for the punch coordinates.
            locationCelularEmpregado = location;
            // The time and authorization task starts on the first accepted fix, while
            // localizacaoMirinix is still null. After that it starts again only when the counter
            // passes 30. Because the counter goes back to 0 here, a refresh takes 31 fixes, about
            // 15.5 s when fixes arrive every 500 ms. The reset also happens while a task is still
            // running, and that cycle is skipped.
            if (isNullOrEmpty(localizacaoMirinix) || countAtualizaLocationCelularEmpregado > 30) {
                Log.i(TAG, "onLocationChanged TaskAtualizaLocalizacao...: " + location);
                if (!executandoTaskLocalizacao) {
                    startTask(TaskAtualizaLocalizacaoDataHora());
                }
                countAtualizaLocationCelularEmpregado = 0;
            }
        }
    }

    /**
     * Updates are not requested here directly. settingsRequest checks the device settings first
     * and subscribes only when they are satisfied.
     */
    protected void startLocationUpdates() {
        Log.i(TAG, "ini startLocationUpdates...");
        // This asks for the permission again if it was revoked, but the settings check below still
        // runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        settingsRequest();
        Log.i(TAG, "fim startLocationUpdates...");
    }

    /**
     * Clears the accepted fix, the mock flag and the counter before removing updates. Updates are
     * removed only while the client is connected, and the returned result is only logged.
     */
    protected void stopLocationUpdates() {
        Log.i(TAG, "ini stopLocationUpdates...");
        locationCelularEmpregado = null;
        isMockLocation = false;
        countAtualizaLocationCelularEmpregado = 0;
        PendingResult<Status> pendingResult = null;
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            pendingResult = LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        Log.i(TAG, "fim stopLocationUpdates...: " + String.valueOf(pendingResult));
    }

    /**
     * On API 23 and above the client is built only when fine location is granted, and otherwise
     * keeps its previous value. onRequestPermissionsResult calls this again once permission is
     * granted.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "buildGoogleApiClient...");
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
    }

    /**
     * Checks the device location settings against mLocationRequest and acts on the answer in the
     * callback. When they are satisfied, it subscribes this activity to fused updates. When a
     * resolution is needed, it opens the system dialog, whose answer arrives in onActivityResult.
     * When the settings cannot be changed, it clears mRequestingLocationUpdates. A null client
     * makes the call do nothing.
     */
    private void settingsRequest() {
        if (isNullOrEmpty(mGoogleApiClient)) {
        } else {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            // setAlwaysShow asks for the settings dialog without the "never" option.
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i(TAG, "All location settings are satisfied.");
                            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                PendingResult<Status> pendingResult = LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, MarcacaoPontoOffActivity.this);
                            }
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // If the dialog cannot be started, the error is ignored and no
                                // updates are requested.
                                status.startResolutionForResult(MarcacaoPontoOffActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            mRequestingLocationUpdates = false;
                            break;
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult...: requestCode: " + requestCode + " - resultCode: " + resultCode);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        mRequestingLocationUpdates = true;
                        break;
                    case Activity.RESULT_CANCELED:
                        mRequestingLocationUpdates = false;
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Returns true when fine location is already granted. Otherwise it shows the permission
     * request, whose answer arrives in onRequestPermissionsResult, and returns false. Both
     * branches make the same request.
     */
    private boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        buildGoogleApiClient();
                    }
                } else {
                    Toast.makeText(this, "App não possui permissão para acessar localização!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Turns the latest accepted fix into the screen's notion of "now" and decides whether offline
     * punching is authorized. On success it shows the form, loads the offline punches and switches
     * to the password form or the refresh form. The time check compares the GPS time with the
     * device clock, and the lunch rule applies only to release type "ALM".
     */
    private TaskCallback TaskAtualizaLocalizacaoDataHora() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
                Log.i(TAG, "TaskAtualizaLocalizacaoDataHora onPreExecute... executandoTaskLocalizacao = true;");
                // Blocks onLocationChanged from starting another run until updateView or onCancel
                // clears the flag.
                executandoTaskLocalizacao = true;
            }

            @Override
            public void execute() throws Exception {
                Log.i(TAG, "TaskAtualizaLocalizacaoDataHora execute...");
                // Without an accepted fix nothing is assigned, and localizacaoMirinix keeps its
                // previous value. When that value is null, updateView changes no views.
                if (!isNullOrEmpty(locationCelularEmpregado)) {
                    Log.i(TAG, "TaskAtualizaLocalizacaoDataHora locationCelularEmpregado: " + locationCelularEmpregado.getLatitude() + "," + locationCelularEmpregado.getLongitude() + " time: " + locationCelularEmpregado.getTime());
                    Calendar calendar = new GregorianCalendar();
                    // The fix timestamp, not the device clock, becomes dataAtualGPS.
                    calendar.setTimeInMillis(locationCelularEmpregado.getTime());
                    dataAtualGPS = calendar.getTime();
                    Date dataAtualCelular = new Date();
                    Log.i(TAG, "dataAtualGPS -----> " + calendar.getTime().toString());
                    Log.i(TAG, "dataAtualCelular -----> " + dataAtualCelular.toString());
                    // The difference is absolute, so a phone ahead of or behind the GPS both
                    // count. With the phone at 14:00 and the fix at 14:12, the 12 minutes exceed
                    // 10, so the GPS time is toasted and execute throws.
                    double diferencaCelularGPS = DateUtil.diferencaAbsolutaEntreDatasEmMinutos(dataAtualCelular, dataAtualGPS);
                    Log.i(TAG, "diferença entre celular e gps -----> " + diferencaCelularGPS);
                    if (diferencaCelularGPS > 10f) {
                        toast("GPS: " + dataAtualGPS);
                        throw new Exception("Diferença significativa entre GPS e horário do sistema.");
                    } else {
                        // The window runs from 11:00 to 15:00 on today's date by the device clock,
                        // with both ends strict. A fix at 11:00:00.000 is therefore outside, as is
                        // one at 10:59, and both get the lunch-only message.
                        if ("ALM".equals(tipoLiberacao.toUpperCase())) {
                            Boolean horaValida = Boolean.FALSE;
                            Calendar inicioAlmoco = Calendar.getInstance();
                            Calendar fimAlmoco = Calendar.getInstance();
                            inicioAlmoco.setTime(new Date());
                            inicioAlmoco.set(Calendar.HOUR_OF_DAY, 11);
                            inicioAlmoco.set(Calendar.MINUTE, 0);
                            inicioAlmoco.set(Calendar.SECOND, 0);
                            inicioAlmoco.set(Calendar.MILLISECOND, 0);
                            fimAlmoco.setTime(new Date());
                            fimAlmoco.set(Calendar.HOUR_OF_DAY, 15);
                            fimAlmoco.set(Calendar.MINUTE, 0);
                            fimAlmoco.set(Calendar.SECOND, 0);
                            fimAlmoco.set(Calendar.MILLISECOND, 0);
                            if ((dataAtualGPS.after(inicioAlmoco.getTime())) && (dataAtualGPS.before(fimAlmoco.getTime()))) {
                                horaValida = true;
                            }
                            if (horaValida) {
                                // The two possible results differ only in the second flag and the
                                // message.
                                localizacaoMirinix = new LocalizacaoMirinix("offline", Boolean.TRUE, Boolean.TRUE, "autorizado a marcar OFF-LINE!");
                            } else {
                                localizacaoMirinix = new LocalizacaoMirinix("offline", Boolean.FALSE, Boolean.TRUE, "uso OFF-LINE liberado apenas no horário de almoço (11h-15h) !");
                            }
                        } else {
                            localizacaoMirinix = new LocalizacaoMirinix("offline", Boolean.TRUE, Boolean.TRUE, "autorizado a marcar OFF-LINE!");
                        }
                    }
                }
            }

            @Override
            public void updateView(Boolean success, String mensagem) {
                Log.i(TAG, "TaskAtualizaLocalizacaoDataHora updateView...: isSucesso: " + success);
                if (success) {
                    executandoTaskLocalizacao = false;
                    if (!isNullOrEmpty(localizacaoMirinix)) {
                        ((TextView) findViewById(R.id.txtTituloGps)).setText(localizacaoMirinix.getMensagem());
                        ImageView imgPin = ((ImageView) findViewById(R.id.imgPin));
                        ImageView imgResultadoLocalizacao = ((ImageView) findViewById(R.id.imgResultadoLocalizacao));
                        if (Boolean.TRUE.equals(localizacaoMirinix.isAutorizado())) {
                            imgResultadoLocalizacao.setImageResource(R.mipmap.success);
                            imgPin.setImageResource(R.mipmap.pin_orange);
                        } else {
                            imgResultadoLocalizacao.setImageResource(R.mipmap.failure);
                            imgPin.setImageResource(R.mipmap.pin_grey);
                            Button btnAtualizarLocalizacao = (Button) findViewById(R.id.btnAtualizarLocalizacao);
                            btnAtualizarLocalizacao.setEnabled(true);
                            btnAtualizarLocalizacao.setTextColor(Color.parseColor("#FFFFFF"));
                            btnAtualizarLocalizacao.setBackgroundColor(Color.parseColor("#8BABBA"));
                        }
                        // These strings must be set before exibeCarregando(false), which copies
                        // them into the form.
                        somenteDataAtual = DateUtil.dateTimeToString(dataAtualGPS, "dd/MM/yyyy");
                        somenteHoraAtual = DateUtil.dateTimeToString(dataAtualGPS, "HH:mm");
                        exibeCarregando(false, "");
                        // The offline punch load finishes later and recomputes the last known
                        // punch and the alerts from dataAtualGPS.
                        startTask(TaskBuscaMarcacoesOff());
                        // Shows the password form only for an authorized result. Otherwise the
                        // refresh form is shown.
                        exibeControleMarcacao();
                    }
                } else {
                    String mensagemErro = "Erro ao obter localização, data e hora - " + mensagem;
                    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro(getContext(), l, mensagemErro);
                }
                // This check runs whatever the success flag says. A mock fix stops the updates and
                // shows an error whose confirmation closes the screen.
                if(isMockLocation) {
                    stopLocationUpdates();
                    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro(getContext(), l,  "GPS falso detectado!");
                }
            }

            @Override
            public void error(Exception e) {
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "TaskAtualizaLocalizacao onCancel... executandoTaskLocalizacao = false;");
                Button btnAtualizarLocalizacao = (Button) findViewById(R.id.btnAtualizarLocalizacao);
                btnAtualizarLocalizacao.setEnabled(true);
                btnAtualizarLocalizacao.setTextColor(Color.parseColor("#FFFFFF"));
                btnAtualizarLocalizacao.setBackgroundColor(Color.parseColor("#8BABBA"));
                executandoTaskLocalizacao = false;
            }
        };
    }

    /**
     * Loads the stored offline punches for this registration and folds the newest one into the
     * last-known punch and the alerts.
     */
    private TaskCallback TaskBuscaMarcacoesOff() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
            }

            @Override
            public void execute() throws Exception {
                listaMarcacoesOff = ControleAplicativo.getInstance().listarMarcacoesOff(registro);
            }

            @Override
            public void updateView(Boolean success, String mensagem) {
                if (success) {
                    // Nothing is updated until a GPS time exists, because every alert compares
                    // against dataAtualGPS.
                    if (!isNullOrEmpty(dataAtualGPS)) {
                        try {
                            if (!isNullOrEmpty(listaMarcacoesOff) && listaMarcacoesOff.size() > 0) {
                                // Treats the first element of the list as the last offline punch.
                                // A parse failure is ignored, and the previous value is kept.
                                dataHoraUltimaMarcacaoOff = DateUtil.stringToDate(listaMarcacoesOff.get(0).getData(), "dd/MM/yyyy HH:mm");
                            }
                        } catch (Exception e) {

                        }
                        // Marks updates as wanted, so a later onResume on a connected client
                        // restarts them.
                        mRequestingLocationUpdates = true;
                        // The merge must run before the alert check, because the alert reads the
                        // merged date.
                        atualizaTelaUltimaMarcacao(true);
                        atualizaAlertaMenosUmaHora();
                    }
                } else {
                    String mensagemErro = "Erro ao carregar marcações - " + mensagem;
                    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro(getContext(), l, mensagemErro);
                }
            }

            @Override
            public void error(Exception e) {
                toast("Ocorreu um erro4: " + e.getMessage());
            }

            @Override
            public void onCancel() {
                // A cancelled load closes the screen.
                finish();
            }
        };
    }

    /**
     * Checks the typed password against the stored offline token and then stores the punch with
     * the GPS time, the registration, the fix coordinates and device details. On success it opens
     * the success screen and closes this one. On failure it shows the message and stays.
     */
    private TaskCallback TaskMarcarPonto() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
            }

            @Override
            public void execute() throws Exception {
                // The token is computed from the key and password concatenated in that order, so
                // key "ABC" with password "x" hashes the text "ABCx".
                String tokenDigitado = gerarToken(chave + senha);
                if (!tokenDigitado.equals(tokenOff)) {
                    throw new AppDemoException("Senha inválida!");
                }
                // Uses dataAtualGPS in "dd/MM/yyyy HH:mm" form and the coordinates of the accepted
                // fix, so both must already be set. marcarPonto checks for the fix before it
                // starts this task.
                marcacaoOffRegistrada = ControleAplicativo.getInstance().registrarPontoOffLine(DateUtil.dateTimeToString(dataAtualGPS, "dd/MM/yyyy HH:mm").toString(), registro, locationCelularEmpregado.getLatitude(), locationCelularEmpregado.getLongitude(), AppInfo.getInfoAdicionalDispositivo());
            }

            @Override
            public void updateView(Boolean success, String mensagem) {
                if (success) {
                    try {
                        EditText edSenha = (EditText) findViewById(R.id.edSenha);
                        // The password field is cleared before leaving the screen.
                        senha = "";
                        edSenha.setText(senha);
                        Intent intent = new Intent(MarcacaoPontoOffActivity.this, SucessoMarcacaoActivity.class);
                        intent.putExtra("nome", marcacaoOffRegistrada.getNumReg());
                        intent.putExtra("dataHora", marcacaoOffRegistrada.getData());
                        intent.putExtra("mensagem", "sucesso off");
                        intent.putExtra("isOffline", true);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        Log.e(TAG, "ocorreu um erro5: " + e);
                    }
                } else {
                    // The error dialog has no listener, so the user stays on the form and can
                    // retry.
                    Dlg.getInstance().showErro(getContext(), null, mensagem);
                }
            }

            @Override
            public void error(Exception e) {

            }

            @Override
            public void onCancel() {
                // A cancelled punch closes the screen.
                finish();
            }
        };
    }

    /**
     * Handles the punch button. It ignores taps less than one second apart and refuses while a
     * mock fix has been seen. It also requires a non-blank password, which it stores trimmed
     * before marcarPonto runs the interval checks.
     */
    public void clickRegistrarPontoOff(View view) {
        // limitando clique marcação aplicativo a cada 1 segundo.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Confirming this error closes the screen.
        if(isMockLocation) {
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            Dlg.getInstance().showErro(getContext(), l,  "GPS falso detectado!");
        } else {
            EditText edSenha = (EditText) findViewById(R.id.edSenha);
            senha = edSenha.getText().toString();
            // Whitespace-only input counts as blank, and focus returns to the field.
            if (senha.trim().length() == 0) {
                Dlg.getInstance().showErro(getContext(), null, "Informe a senha de rede!");
                edSenha.requestFocus();
            } else {
                senha = edSenha.getText().toString().trim();
                marcarPonto();
            }
        }
    }

    /**
     * Re-checks the location settings and, when they are satisfied, applies the same interval
     * rules as the alert panel. On the same day, a gap above 59 minutes punches at once, and a
     * shorter one asks for confirmation. On another day, the 24-hour rest question, when it
     * applies, comes before the 11-hour question, and other gaps punch at once. For example, gaps
     * of 30 and 90 minutes on the same day give a question and a direct punch, respectively.
     */
    private void marcarPonto() {
        if (isNullOrEmpty(mGoogleApiClient)) {
        } else {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i(TAG, "All location settings are satisfied.");
                            // A disconnected client makes a satisfied settings check do nothing.
                            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                                try {
                                    if (!isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) && DateUtil.isSameDay(dataHoraUltimaMarcacaoConhecida, dataAtualGPS)) {
                                        if (isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) || DateUtil.diferencaEntreDatasEmMinutos(dataHoraUltimaMarcacaoConhecida, dataAtualGPS) > 59f) {
                                            // Each path that starts a punch needs an accepted fix.
                                            // Without one, an info dialog asks the user to wait.
                                            if (locationCelularEmpregado != null) {
                                                startTask(TaskMarcarPonto(), Boolean.FALSE);
                                            } else {
                                                Dlg.getInstance().showInfo(getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                            }
                                        } else {
                                            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case DialogInterface.BUTTON_POSITIVE:
                                                            Log.i(TAG, "Marcar ponto com intervalo menor de uma hora: true");
                                                            if (locationCelularEmpregado != null) {
                                                                startTask(TaskMarcarPonto(), Boolean.FALSE);
                                                            } else {
                                                                Dlg.getInstance().showInfo(getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                            }
                                                            break;

                                                        case DialogInterface.BUTTON_NEGATIVE:
                                                            Log.i(TAG, "Marcar ponto com intervalo menor de uma hora: false");
                                                            break;
                                                    }
                                                }
                                            };
                                            // Choosing yes starts the punch with the same fix
                                            // check, and choosing no only logs.
                                            Dlg.getInstance().showYesNo(getContext(), l, "Deseja marcar o ponto com MENOS de 1 hora de intervalo?", R.string.tituloQuestaoMarcar, botoesSimNao);
                                        }
                                    } else {
                                        // Once employee data has loaded, having no known last
                                        // punch skips both questions and goes straight to the
                                        // punch.
                                        if (!descansouUltimos6Dias && !isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) && DateUtil.diferencaEntreDatasEmMinutos(dataHoraUltimaMarcacaoConhecida, dataAtualGPS) < 1440f) {
                                            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case DialogInterface.BUTTON_POSITIVE:
                                                            Log.i(TAG, "Marcar ponto com intervalo menor de 24 horas: true");
                                                            if (locationCelularEmpregado != null) {
                                                                startTask(TaskMarcarPonto(), Boolean.FALSE);
                                                            } else {
                                                                Dlg.getInstance().showInfo(getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                            }
                                                            break;

                                                        case DialogInterface.BUTTON_NEGATIVE:
                                                            Log.i(TAG, "Marcar ponto com intervalo menor de 24 horas: false");
                                                            break;
                                                    }
                                                }
                                            };
                                            Dlg.getInstance().showYesNo(getContext(), l, "Deseja marcar o ponto sem um descanso semanal de 24 horas?", R.string.tituloQuestaoMarcar, botoesSimNao);
                                        }else{
                                            if (!isNullOrEmpty(dataHoraUltimaMarcacaoConhecida) && DateUtil.diferencaEntreDatasEmMinutos(dataHoraUltimaMarcacaoConhecida, dataAtualGPS) < 660f) {
                                                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                Log.i(TAG, "Marcar ponto com intervalo menor de 11 horas: true");
                                                                if (locationCelularEmpregado != null) {
                                                                    startTask(TaskMarcarPonto(), Boolean.FALSE);
                                                                } else {
                                                                    Dlg.getInstance().showInfo(getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                                }
                                                                break;

                                                            case DialogInterface.BUTTON_NEGATIVE:
                                                                Log.i(TAG, "Marcar ponto com intervalo menor de 11 horas: false");
                                                                break;
                                                        }
                                                    }
                                                };
                                                Dlg.getInstance().showYesNo(getContext(), l, "Deseja marcar o ponto com MENOS de 11 horas de intervalo?", R.string.tituloQuestaoMarcar, botoesSimNao);
                                            }else{
                                                if (locationCelularEmpregado != null) {
                                                    startTask(TaskMarcarPonto(), Boolean.FALSE);
                                                } else {
                                                    Dlg.getInstance().showInfo(getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception in these checks becomes a toast, and no punch
                                    // is started.
                                    toast("Ocorreu um erro ao marcar o ponto: " + e.getMessage());
                                }
                            }
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // The answer to this dialog only updates
                                // mRequestingLocationUpdates in onActivityResult, so the user must
                                // tap again to punch.
                                status.startResolutionForResult(MarcacaoPontoOffActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            mRequestingLocationUpdates = false;
                            break;
                    }
                }
            });
        }
    }

    public void clickAtualizaLocalizacao(View view) {
        // Forces a fresh fix and a fresh mock check by clearing the stored fix and the mock flag.
        // It also blanks the status title and icon until the new result arrives.
        Log.i(TAG, "atualizaLocalizacao...");
        locationCelularEmpregado = null;
        isMockLocation = false;
        // Starting the counter at 2 instead of 0 means the fourth new fix is accepted rather than
        // the sixth. Clearing localizacaoMirinix makes that fix start a new time and authorization
        // task. The button stays disabled until a refusal or a cancel enables it again.
        countAtualizaLocationCelularEmpregado = 2;
        localizacaoMirinix = null;
        ((TextView) findViewById(R.id.txtTituloGps)).setText("aguarde... ");
        ((ImageView) findViewById(R.id.imgResultadoLocalizacao)).setImageResource(android.R.color.transparent);
        Button btnAtualizarLocalizacao = (Button) findViewById(R.id.btnAtualizarLocalizacao);
        btnAtualizarLocalizacao.setEnabled(false);
        btnAtualizarLocalizacao.setTextColor(Color.parseColor("#F2F2F2"));
        btnAtualizarLocalizacao.setBackgroundColor(Color.parseColor("#D8D8D8"));
    }

    /**
     * On API 18 and above, each fix reports whether it came from a mock provider. On older
     * versions the global mock-location setting is read instead, and any value other than "0"
     * flags every fix.
     */
    private static boolean isMockLocationOn(Context context, Location location) {
        if (Build.VERSION.SDK_INT >= 18) {
            return location.isFromMockProvider();
        } else {
            String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            return !mockLocation.equals("0");
        }
    }

    /**
     * Loads the employees stored on the device and the record for this registration, then parses
     * its last online punch dates and rest flag. Without a record the rest flag is true, so the
     * 24-hour question never appears.
     */
    private TaskCallback TaskBuscaEmpregados() {
        return new TaskCallback() {
            @Override
            public void onPreExecute() throws Exception {
                // Starts from an empty list, so the count check in updateView has a list even
                // before execute assigns one.
                listaEmpregados = new ArrayList<>();
            }

            @Override
            public void execute() throws Exception {
                listaEmpregados = ControleAplicativo.getInstance().listarEmpregados();
                empregadoSelecionado = ControleAplicativo.getInstance().loadEmpregado(registro);
                if (empregadoSelecionado != null) {
                    dataUltimaMarcacaoON = DateUtil.stringToDate(empregadoSelecionado.getDataUltimaMarcacao(), "dd/MM/yyyy HH:mm");
                    dataAtuUltimaMarcacaoON = DateUtil.stringToDate(empregadoSelecionado.getDataAtuUltimaMarcacao(), "dd/MM/yyyy HH:mm");
                    // The numeric rest value from the record is turned into the flag that gates
                    // the 24-hour warning and question.
                    descansouUltimos6Dias = AppDemoUtil.numberToBoolean(empregadoSelecionado.getDescansouUltimos6Dias());
                } else {
                    descansouUltimos6Dias = true;
                }
            }

            @Override
            public void updateView(Boolean success, String mensagem) {
                TextView tvChaveUsuarioLogado = (TextView) findViewById(R.id.tvChaveUsuarioLogado);
                if (!success) {
                    toast("erro ao listar empregados do aparelho: tela marcar ponto OFF-line!");
                } else {
                    // The logged-in key is shown only when more than one employee is stored on the
                    // device.
                    if (listaEmpregados != null && listaEmpregados.size() > 1) {
                        tvChaveUsuarioLogado.setVisibility(View.VISIBLE);
                        tvChaveUsuarioLogado.setText(PrefsController.getChaveEmpregado(getContext()));
                    } else {
                        tvChaveUsuarioLogado.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void error(Exception e) {

            }

            @Override
            public void onCancel() {

            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shows the password form for an authorized result and the refresh form otherwise, including
     * when no result exists yet.
     */
    private void exibeControleMarcacao() {
        if (!isNullOrEmpty(localizacaoMirinix) && localizacaoMirinix.isAutorizado()) {
            ((LinearLayout) findViewById(R.id.llusuario_atualizacao_form)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llusuario_login_form)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.llusuario_login_form)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llusuario_atualizacao_form)).setVisibility(View.VISIBLE);
        }
    }

}
