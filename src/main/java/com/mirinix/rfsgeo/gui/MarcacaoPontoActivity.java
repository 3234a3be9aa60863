/*
 * Drives the employee time-punch screen: it confirms the server's date and time, loads the
 * employee's past punches, gets a GPS fix that the server must accept, and then registers the
 * punch with a typed password or a fingerprint. onResume starts a chain of background tasks
 * (server time, then punch history, then the device's employees). In parallel, Google Play
 * location updates feed onLocationChanged, which starts the server location check once that chain
 * has filled dataAtual and listaMarcacoes. The fields are shared state between these callbacks.
 * The last punch, server time and location verdict decide which rest-interval alerts and which
 * confirmation dialogs appear before TaskMarcarPonto runs.
 */
package com.mirinix.rfsgeo.gui;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.ListaMarcacoesHistoricoDTO;
import com.mirinix.rfsgeo.pojo.LocalizacaoMirinix;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;
import com.mirinix.rfsgeo.pojo.MarcacaoRegistrada;
import com.mirinix.rfsgeo.service.BroadcastService;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.AppInfo;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.DateUtil;
import com.mirinix.rfsgeo.util.Dlg;
import com.mirinix.rfsgeo.util.FingerprintHandler;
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

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The activity is its own Play services connection listener, fused-location listener and
 * fingerprint result callback, so every one of those events arrives on the methods below.
 */
public class MarcacaoPontoActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener ,
        FingerprintHandler.Callback {

    // Controle Check Settings Resolution
    protected static final int REQUEST_CHECK_SETTINGS = 0x1;

    //Variaveis GPS
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Built in onConnected with a 500 ms high-accuracy request. settingsRequest and marcarPonto
     * pass it to the location settings check, so they depend on onConnected having run first.
     */
    protected LocationRequest mLocationRequest;
    /**
     * Becomes true once the punch history is loaded or the user accepts the location settings
     * dialog. onResume only starts location updates when this is true and the client is already
     * connected.
     */
    protected Boolean mRequestingLocationUpdates;

    // usar esta opcao para teste, ela define a quantidade de vezes que sera
    // programadamente atualizado localizacao antes de enviar o pedido para a
    // API do servidor
    private int qtdCoordenadasTeste = 1;

    // variaveis de localizacao
    private int countAtualizaLocationCelularEmpregado = 0;
    /**
     * The latest accepted GPS fix. TaskMarcarPonto reads its latitude and longitude, so every path
     * that starts a punch first checks it for null. It is cleared by stopLocationUpdates and
     * clickAtualizaLocalizacao.
     */
    private Location locationCelularEmpregado;
    /**
     * Guard that stops onLocationChanged from starting a second location check while one is
     * running. It is set in onPreExecute and cleared in updateView on success or in onCancel.
     */
    private boolean executandoTaskLocalizacao;

    //controles relacionados a app
    private long mLastClickTime = 0;
    /**
     * Server time from TaskAtualizaDataAtual, then overwritten by each tick the date/time service
     * broadcasts. The interval rules measure against this value, not the phone clock.
     */
    Date dataAtual = null;
    /**
     * Filled by TaskMarcarPonto.execute. Its name, time and message are passed to the success
     * screen.
     */
    MarcacaoRegistrada marcacaoRegistrada = null;
    /**
     * Formatted date and hour of dataAtual, written into the header by exibeCarregando(false,
     * ...).
     */
    private String somenteDataAtual="";
    private String somenteHoraAtual="";
    /**
     * Kept so onPause can stop the same service that onResume started.
     */
    private Intent intentServiceDataHora;

    // variaveis de localizacao do empregado
    private LocalizacaoMirinix localizacaoMirinix;
    /**
     * Stays true once any fix is flagged as mock. It blocks punching and ends the screen. Only
     * stopLocationUpdates and clickAtualizaLocalizacao set it back to false.
     */
    private boolean isMockLocation;

    // variaveis do empregado
    private String chave = "";
    /**
     * Employee id read from preferences in onCreate. Every server call is keyed by it.
     */
    private String registro = "";
    /**
     * Password used by TaskMarcarPonto. It comes from the text field, or from preferences after a
     * fingerprint match, and is emptied after a successful punch.
     */
    private String senha = "";
    /**
     * Last failure text from the server time task. The offline-mode dialogs reuse it.
     */
    String mensagemErro = "";

    //variaveis lista
    ListaMarcacoesHistoricoDTO listaMarcacoes = null;
    List<Empregado> listaEmpregados = null;
    Empregado empregadoSelecionado = null;
    /**
     * Preference flag. Only the value "1" enables the offline branches: offering offline punching
     * when the server time fails, and loading offline punches.
     */
    private String isAutorizadoOff = "";
    /**
     * Yes/no button labels shared by every confirmation dialog here.
     */
    private final int[] botoesSimNao = { R.string.btDialogoSim,
            R.string.btDialogoNao };
    /**
     * Last online punch of the current employee, parsed in TaskBuscaEmpregados.
     */
    private Date dataUltimaMarcacaoON = null;
    private Date dataAtuUltimaMarcacaoON = null;
    /**
     * All offline punches read in TaskBuscaMarcacoes. Element 0 supplies
     * dataHoraUltimaMarcacaoOff.
     */
    List<MarcacaoOffLine> listaTodasMarcacoesOff = null;
    /**
     * Subset of the offline punches not yet sent. A non-empty list triggers the prompt to send
     * them.
     */
    List<MarcacaoOffLine> listaMarcacoesOffPendentes = null;
    private Date dataHoraUltimaMarcacaoOff = null;
    /**
     * Later of the online and offline last punches, merged in atualizaTelaUltimaMarcacao. It
     * drives both the warning panel and the confirmation dialogs in marcarPonto.
     */
    private Date dataHoraUltimaMarcacaoConhecida = null;
    /**
     * Set by TaskBuscaEmpregados from the stored employee's record, or true when no employee is
     * stored. false triggers the weekly 24-hour rest warning.
     */
    private Boolean descansouUltimos6Dias = null;

    //Configuracoes validacao digital
    private boolean isDigital = false;
    /**
     * Alias of the AES key in the Android keystore. generateKey creates the key under this name
     * and initCipher loads it by the same name.
     */
    private static final String KEY_NAME = "yourKey";
    /**
     * Cipher initialised for encryption in initCipher and wrapped in the CryptoObject that
     * fingerprint authentication unlocks.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private FingerprintHandler helperFingerPrint;
    private TextView textView;

    /**
     * Request code echoed back in onRequestPermissionsResult to recognise the location permission
     * answer.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99; //chave controle

    private static final String TAG = "MarcacaoPontoActivity";

    /**
     * Receives the periodic date/time broadcasts from BroadcastService. It is registered in
     * onResume and unregistered in onPause, so ticks only update the screen while it is visible.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            atualizaTelaDataHoraViaService(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and before exibeCarregando at the
        // end of this method.
        setContentView(R.layout.activity_marcacao_ponto);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runtime permissions exist only from API 23. The request is asynchronous, so on a first
        // run buildGoogleApiClient below still sees no grant.
        if ( android.os.Build.VERSION.SDK_INT >= 23 ) {
            checkLocationPermission();
        }

        // On API 23+ this leaves mGoogleApiClient null until the permission is granted. Later code
        // checks the client for null before using it.
        buildGoogleApiClient();

        // Both flags start false, so neither a location check nor location updates begin until the
        // data chain and the settings check allow them.
        executandoTaskLocalizacao = false;
        mRequestingLocationUpdates = false;
        chave = PrefsController.getChaveEmpregado(getApplicationContext());
        registro = PrefsController.getRegistroEmpregado(getApplicationContext());
        isAutorizadoOff = PrefsController.getAutorizadoOffline(getApplicationContext());
        // Shows the loading panel until the first valid time broadcast or location verdict
        // switches to the form.
        exibeCarregando(true,"");
        Log.i(TAG, "conectado a internet: "+ AppDemoUtil.isConnectingToInternet( getContext()) );
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume...");

        //busca data atual
        startTask(TaskAtualizaDataAtual(), false);

        //usar servicao
        intentServiceDataHora = new Intent(this, BroadcastService.class);
        // The service pushes the current time through broadcasts with the action registered below.
        // It is stopped again in onPause.
        startService(intentServiceDataHora);
        IntentFilter intentFilter = new IntentFilter("com.mirinix.rfs.atualizahora");
        registerReceiver(broadcastReceiver, intentFilter);


        final Switch switchDigital = ( Switch ) findViewById(R.id.swtDigital);
        // The fingerprint switch is only usable when hardware, permission, an enrolled finger and
        // a secure lock screen are all present.
        if(possuiEquipamentoDigital()) {

            // The switch is set before its listener is attached, so restoring the saved state does
            // not fire the listener.
            isDigital = PrefsController.getFingerPrintOk( getApplicationContext() );

            if (isDigital) {
                switchDigital.setChecked(true);
            } else {
                switchDigital.setChecked(false);
            }

            switchDigital.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isHabilitado) {
                        Log.i(TAG, "switchDigital - isHabilitado: " + isHabilitado);
                        // The preference is written as soon as the switch moves. In the "off" case
                        // the dialog below then settles the final value: Yes keeps false, No
                        // writes true back and re-checks the switch.
                        PrefsController.setFingerPrintOk(getContext(), isHabilitado);

                        if(isHabilitado) {
                            // Fingerprint mode needs a saved password, because onAuthenticated
                            // sends the stored one. Without a saved password estaUsandoDigital
                            // stays false and the next punch still asks for the password.
                            if( AppDemoUtil.isNullOrEmpty( PrefsController.getSenhaEmpregado( getContext() ) ) ) {
                                Dlg.getInstance().showInfo(getContext(), null, "Digite sua senha de rede para habilitar a utilização da digital. Sua próxima marcação será via leitura digital");
                            }

                            // recarregar a tela
                            exibeControleMarcacao();
                        } else {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Log.i(TAG, "Configura desativacao digital: false");
                                            PrefsController.setFingerPrintOk(getContext(), false);
                                            switchDigital.setChecked(false);
                                            exibeControleMarcacao();
                                            // Cancels any pending sensor listen so a later touch
                                            // cannot trigger a punch after the feature is off.
                                            stopFingerPrint();//cancela a operacao de escutar digitais
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            Log.i(TAG, "Configura desativacao digital: true");
                                            PrefsController.setFingerPrintOk(getContext(), true);
                                            switchDigital.setChecked(true);
                                            exibeControleMarcacao(); // recarregar a tela
                                            break;
                                    }
                                }
                            };

                            Dlg.getInstance().showYesNo(MarcacaoPontoActivity.this.getContext(), listener, "Deseja desativar o uso de impressão digital?", R.string.tituloQuestaoConfirmar, botoesSimNao);
                        }
                    }
                }
            );

        } else {
            // INVISIBLE rather than GONE keeps the switch's space in the layout.
            switchDigital.setVisibility(View.INVISIBLE);
        }

        // iniciar conexao com api gps
        if ( !AppDemoUtil.isNullOrEmpty( mGoogleApiClient )  ) {
            if ( !mGoogleApiClient.isConnected() ) {
                Log.i(TAG, "iniciando conexao mGoogleApiClient..." );
                // connect() is asynchronous, so isConnected is normally still false just after it.
                // Location updates then begin from onConnected.
                mGoogleApiClient.connect();
            }
            //iniciar tarefa atualização localizacao
            if ( mGoogleApiClient.isConnected()  && mRequestingLocationUpdates) {
                startLocationUpdates();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: the receiver and service are paired so no broadcasts arrive while
        // paused.
        unregisterReceiver(broadcastReceiver);
        stopService(intentServiceDataHora);

        // Also resets the fix counter, stored fix and mock flag, so each resume starts counting
        // fixes afresh.
        stopLocationUpdates();

        // Releases the fingerprint sensor and restores the punch buttons when the screen leaves
        // the foreground.
        stopFingerPrint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if ( !AppDemoUtil.isNullOrEmpty( mGoogleApiClient ) ) {
            // Disconnecting on stop pairs with the connect() in onResume.
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Applies one tick from BroadcastService. A positive "time" extra is taken as epoch
     * milliseconds. For example, 1000 becomes a Date one second after the epoch, which is
     * formatted into the date and HH:mm strings and shown on the form. A missing or non-positive
     * value (the default is -1) returns to the loading panel, with the service's "mensagem" shown
     * as the reason.
     */
    private void atualizaTelaDataHoraViaService(Intent intent) {
        Long time = intent.getLongExtra("time", -1);
        String mensagem = intent.getStringExtra("mensagem");
        Date dataDoServico = new Date();
        if (time > 0) {
            dataDoServico.setTime(time);
            dataAtual = dataDoServico;
            try {
                somenteDataAtual = DateUtil.dateTimeToString(dataAtual, "dd/MM/yyyy");
                somenteHoraAtual = DateUtil.dateTimeToString(dataAtual, "HH:mm");

                // Rebuilds the header, alerts and punch controls on every tick, so the interval
                // warnings follow the server clock.
                exibeCarregando(false, "");

            } catch (Exception e) {
                Log.e(TAG, "ocorreu um erro: "+e);
            }

        } else {
            exibeCarregando(true, mensagem);
        }

    }

    /**
     * Merges the online and offline last punches into dataHoraUltimaMarcacaoConhecida by taking
     * the later one. For example, online 08:00 and offline 12:30 give 12:30; with only one
     * present, that one is used. isAcao=false hides the "last punch" line; the alert panel uses
     * this when it shows the same date itself.
     */
    private void atualizaTelaUltimaMarcacao( boolean isAcao ) {
        try {
            TextView textViewUltimaMarcacao;
            LinearLayout llUltimaMarcacao;

            // The online date is taken first, then the offline date replaces it only when it is
            // later, so the result is the maximum of the two.
            if( !AppDemoUtil.isNullOrEmpty( dataUltimaMarcacaoON ) ) {
                dataHoraUltimaMarcacaoConhecida = dataUltimaMarcacaoON;
            }

            if( !AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoOff ) ) {
                if( !AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida ) ) {
                    if ( dataHoraUltimaMarcacaoOff.after( dataHoraUltimaMarcacaoConhecida ) ) {
                        dataHoraUltimaMarcacaoConhecida = dataHoraUltimaMarcacaoOff;
                    }
                } else {
                    dataHoraUltimaMarcacaoConhecida = dataHoraUltimaMarcacaoOff;
                }

            }

            textViewUltimaMarcacao = (TextView) findViewById(R.id.textViewUltimaMarcacao);
            llUltimaMarcacao = (LinearLayout) findViewById(R.id.llUltimaMarcacao);

            // Shows the line only when asked and when a last punch is known; otherwise the row is
            // removed from the layout.
            if ( isAcao ) {
                if( !AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida )  ) {
                    textViewUltimaMarcacao.setText( "Última marcação: "+
                    		DateUtil.dateTime2ToString( dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm" ) );
                    llUltimaMarcacao.setVisibility(View.VISIBLE);
                } else {
                    llUltimaMarcacao.setVisibility(View.GONE);
                }
            } else {
                llUltimaMarcacao.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "ocorreu um erro: "+e);
        }
    }

    /**
     * Chooses which warning to show from the known last punch and the server time. Same day: a gap
     * under 60 minutes shows the alert. Other day or no punch: no weekly rest shows the 24-hour
     * alert, and a gap under 660 minutes (11 hours) shows the 11-hour alert. For example, last
     * punch 22:00 and now 06:00 the next day give 480 minutes, so the 11-hour alert appears. When
     * an alert shows, the separate last-punch line is hidden to avoid showing the date twice.
     */
    private void atualizaAlertaMenosUmaHora() {
        try {
        int menosQueUmaHora = 60;
        int menosQueOnzeHoras = 660;
        LinearLayout llAlerta = (LinearLayout) findViewById(R.id.llAlerta);

        // Same calendar day as the server time counts as a break within the shift, so only the
        // one-hour rule applies in this branch.
        if( !AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida ) && DateUtil.isSameDay( dataHoraUltimaMarcacaoConhecida, dataAtual ) ) {

            if( !AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida ) ) {
            	// For example, last punch 12:10 and now 12:50 give 40 minutes, which is under 60,
            	// so the alert is shown with the last punch time. 12:10 against 13:20 gives 70
            	// minutes, so the alert is hidden.
            	if ( DateUtil.diferencaEntreDatasEmMinutos ( dataHoraUltimaMarcacaoConhecida, dataAtual )  < menosQueUmaHora ) {
            		
            		TextView textViewUltimaMarcacaoAlerta = (TextView) findViewById(R.id.textViewUltimaMarcacaoAlerta);
            		textViewUltimaMarcacaoAlerta.setText( "Última marcação: "+ DateUtil.dateTime2ToString( dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm" ) );
            		
                    //mostrar alerta
                    llAlerta.setVisibility(View.VISIBLE);
                    
                    //esconder nao alertar
                    atualizaTelaUltimaMarcacao( false );
                    
                } else {
                	
                	//esconder alerta
                    atualizaTelaUltimaMarcacao( true );
                    llAlerta.setVisibility(View.GONE);
                }
            } else {
                // esconder alerta
                atualizaTelaUltimaMarcacao( true );
                llAlerta.setVisibility(View.GONE);
            }
        } else {
            //primeira marcacao do dia ou nao trabalhou...
            if ( !descansouUltimos6Dias ) {
                TextView textViewUltimaMarcacaoAlerta = (TextView) findViewById(R.id.textViewUltimaMarcacaoAlerta);
                textViewUltimaMarcacaoAlerta.setText( "Última marcação: "+
                DateUtil.dateTime2ToString( dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm" ) );
        
                TextView textViewTextoAlerta = (TextView) findViewById(R.id.textViewTextoAlerta);
                // The alert body is overwritten here and in the 11-hour case. The one-hour case
                // leaves whatever text the view already holds.
                textViewTextoAlerta.setText( "Você já descansou as 24 horas?" );

                //mostrar alerta
                llAlerta.setVisibility(View.VISIBLE);

                //esconder nao alertar
                atualizaTelaUltimaMarcacao( false );

            } else {

                // Rested, with no previous punch at all, gives nothing to compare, so there is no
                // alert.
                if ( AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida ) ) {
                    atualizaTelaUltimaMarcacao( true );
                	llAlerta.setVisibility(View.GONE);
                } else {
                    // 660 minutes is 11 hours. A gap of exactly 660 minutes already counts as
                    // enough rest.
                    if( DateUtil.diferencaEntreDatasEmMinutos ( dataHoraUltimaMarcacaoConhecida, dataAtual )  >= menosQueOnzeHoras ) {

                        // esconder alerta
                        llAlerta.setVisibility(View.GONE);

                        //exibir última marcação
                        atualizaTelaUltimaMarcacao( true );

                    } else {

                        TextView textViewUltimaMarcacaoAlerta = (TextView) findViewById(R.id.textViewUltimaMarcacaoAlerta);
                        textViewUltimaMarcacaoAlerta.setText( "Última marcação: "+ DateUtil.dateTime2ToString( dataHoraUltimaMarcacaoConhecida, "dd/MM/yyyy HH:mm" ) );

                        TextView textViewTextoAlerta = (TextView) findViewById(R.id.textViewTextoAlerta);
                        textViewTextoAlerta.setText( "MENOS de 11 horas de intervalo!" );

                        //mostrar alerta
                        llAlerta.setVisibility(View.VISIBLE);

                        //esconder nao alertar
                        atualizaTelaUltimaMarcacao( false );
                    }
                }
            }
        }

        // The out-of-base banner follows the server's location verdict. It is refreshed on each
        // call, so it changes after TaskAtualizaLocalizacao stores a new verdict.
        LinearLayout llAlertaForaBase = (LinearLayout) findViewById(R.id.llAlertaForaBase);
        if( !localizacaoMirinix.isNaBase() ) {
            llAlertaForaBase.setVisibility(View.VISIBLE);
        } else {
            llAlertaForaBase.setVisibility(View.GONE);
        }

        } catch (Exception e) {
            Log.e(TAG, "ocorreu um erro: "+e);

        }
    }

    /**
     * Switches between the loading panel and the form. It is called from onCreate, every time
     * tick, and the location and employee tasks. It always ends by recomputing the alerts and the
     * punch controls, so both panels stay in step with the latest shared state.
     */
    private void exibeCarregando(Boolean isCarregando, String mensagem) {
        LinearLayout llCorpoCarregando = (LinearLayout) findViewById(R.id.llCorpoCarregando);
        LinearLayout llCorpoFormulario = (LinearLayout) findViewById(R.id.llCorpoFormulario);

        if (isCarregando) {
            llCorpoCarregando.setVisibility(View.VISIBLE);
            llCorpoFormulario.setVisibility(View.GONE);


            WebView webViewLoading = (WebView) findViewById(R.id.wvLoading);
            WebSettings webSettings = webViewLoading.getSettings();

            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setLoadWithOverviewMode(true);
            // The spinner is a local HTML asset shown in a WebView, reloaded each time the loading
            // panel is shown.
            webViewLoading.loadUrl("file:///android_asset/loading.html");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webViewLoading.setBackgroundColor(0x01000000);
            } else {
                webViewLoading.setBackgroundColor(0x00000000);
            }

            TextView txtErroSincHorario = (TextView) findViewById(R.id.txtErroSincHorario);

            // Text under the spinner: the service's reason when given, otherwise cleared so an old
            // error does not remain.
            if( !AppDemoUtil.isNullOrEmpty( mensagem ) ) {
                txtErroSincHorario.setText(mensagem);
            } else {
                txtErroSincHorario.setText("");
            }

        } else {
            llCorpoCarregando.setVisibility(View.GONE);
            llCorpoFormulario.setVisibility(View.VISIBLE);

            TextView textViewData = (TextView) findViewById(R.id.textViewData);
            TextView textViewHora = (TextView) findViewById(R.id.textViewHora);

            textViewData.setVisibility(View.VISIBLE);
            textViewHora.setVisibility(View.VISIBLE);

            // The strings come from the last valid time tick or from TaskBuscaMarcacoes, so they
            // stay empty before either has run.
            textViewData.setText(somenteDataAtual);
            textViewHora.setText(somenteHoraAtual);

        }

        //atualizar alerta de uma hora
        atualizaAlertaMenosUmaHora();


        exibeControleMarcacao( );
    }

    /**
     * Chooses the form from the server's location verdict. Authorized shows the punch form, with
     * the password panel hidden when fingerprint mode is active. No verdict yet, or not
     * authorized, shows the form with the refresh-location button.
     */
    private void exibeControleMarcacao( ) {

        if( !AppDemoUtil.isNullOrEmpty( localizacaoMirinix ) && localizacaoMirinix.isAutorizado() ) {
            LinearLayout llUsuarioLoginForm = (LinearLayout) findViewById(R.id.llusuario_login_form);
            LinearLayout llUsuarioAtualizacaoForm = (LinearLayout) findViewById(R.id.llusuario_atualizacao_form);
            LinearLayout llPainelSenha = (LinearLayout) findViewById(R.id.llPainelSenha);

            llUsuarioAtualizacaoForm.setVisibility( View.GONE );
            llUsuarioLoginForm.setVisibility( View.VISIBLE );

            if (estaUsandoDigital()) {
                llPainelSenha.setVisibility(View.GONE);
            } else {
                llPainelSenha.setVisibility(View.VISIBLE);
            }

        } else {
            LinearLayout llUsuarioLoginForm = (LinearLayout) findViewById(R.id.llusuario_login_form);
            LinearLayout llUsuarioAtualizacaoForm = (LinearLayout) findViewById(R.id.llusuario_atualizacao_form);

            llUsuarioLoginForm.setVisibility(View.GONE);
            llUsuarioAtualizacaoForm.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public void onConnected( @Nullable Bundle bundle ) {
        Log.i(TAG, "onConnected..." );

        //criar request de GPS
        mLocationRequest = LocationRequest.create();
        // ativar atualizar fixo via tempo (milisegundos):
        mLocationRequest.setInterval(500);
        mLocationRequest.setFastestInterval(500);

        mLocationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );

        //se tiver permissão para GPS inicia as requisicoes
        if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended( int i ) {
        Log.i(TAG, "onConnectionSuspended..." );

    }

    @Override
    public void onConnectionFailed( @NonNull ConnectionResult connectionResult ) {
        Log.i(TAG, "onConnectionFailed..." );

    }

    /**
     * Handles each fused-location fix. It counts the fix, records whether it was mocked, and once
     * the count reaches qtdCoordenadasTeste stores it as the employee's position. The first stored
     * fix starts the server check, provided no verdict exists yet, the server time and a non-empty
     * punch list are loaded, and no check is running. With qtdCoordenadasTeste = 1 the first fix
     * already qualifies; later fixes only refresh locationCelularEmpregado, because
     * localizacaoMirinix is then set.
     */
    @Override
    public void onLocationChanged( Location location ) {
        countAtualizaLocationCelularEmpregado++;
        Log.i(TAG, "onLocationChanged...: "+ location.getLatitude()+","+ location.getLongitude()+" - contador: "+ countAtualizaLocationCelularEmpregado );

        // verificar se gps falso
        try {
            // A single mocked fix sets the flag for the rest of the session. A later real fix does
            // not clear it.
            if ( isMockLocationOn( getApplicationContext(), location ) ) {
                isMockLocation = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "ocorreu um erro: "+e);
        }

        Log.i(TAG, "onLocationChanged isMockLocation: "+ isMockLocation );

        //atualiza coordenada para teste e evitar múltiplas coordenadas, alterar a variavel qtdCoordenadasTeste
        // para atualiza assim que uma coordenada chegar
        if ( countAtualizaLocationCelularEmpregado >= qtdCoordenadasTeste ) {
            Log.i(TAG, "onLocationChanged atualizando localizacao empregado...: "+ location.getLatitude()+","+ location.getLongitude()+" - contador: "+ countAtualizaLocationCelularEmpregado );

            locationCelularEmpregado = location;

            //inicia tarefa atualizar localizacao
            if( AppDemoUtil.isNullOrEmpty( localizacaoMirinix ) &&
                !AppDemoUtil.isNullOrEmpty( dataAtual ) &&
                !AppDemoUtil.isNullOrEmpty( listaMarcacoes ) &&
                !AppDemoUtil.isNullOrEmpty( listaMarcacoes.getListaMarcacoesRetorno() ) ) {

                Log.i(TAG, "onLocationChanged TaskAtualizaLocalizacao...: "+location );
                if( !executandoTaskLocalizacao ) {
                    startTask( TaskAtualizaLocalizacao() );
                }
            }

        } else {
            // While fewer fixes than needed have arrived, the GPS title shows progress as
            // count/total, for example "1/3".
            if( localizacaoMirinix == null ) {
                TextView txtTituloGps = (TextView) findViewById(R.id.txtTituloGps);
                txtTituloGps.setText("Determinando sua localização... "+ countAtualizaLocationCelularEmpregado +"/"+ qtdCoordenadasTeste);
            }
        }
    }

    /**
     * Updates are not requested here directly. settingsRequest checks the device location settings
     * and requests updates only when they are satisfied.
     */
    @SuppressWarnings("MissingPermission")
    protected void startLocationUpdates() {
        Log.i(TAG, "ini startLocationUpdates...");

        if ( android.os.Build.VERSION.SDK_INT >= 23 ) {
            checkLocationPermission();
        }

        settingsRequest();

        Log.i(TAG, "fim startLocationUpdates...");
    }


    /**
     * Resets the fix counter, stored fix and mock flag, then removes the listener when connected.
     * Anything that reads locationCelularEmpregado afterwards finds it null until a new fix is
     * stored.
     */
    protected void stopLocationUpdates() {
        Log.i(TAG, "ini stopLocationUpdates...");
        PendingResult<Status> resultado = null;
        locationCelularEmpregado = null;
        isMockLocation = false;
        countAtualizaLocationCelularEmpregado = 0;

        if ( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
            resultado = LocationServices.FusedLocationApi.removeLocationUpdates( mGoogleApiClient, this );
        }

        Log.i(TAG, "fim stopLocationUpdates...: "+resultado );
    }

    /**
     * Builds the Play services client with this activity as connection and failure listener. On
     * API 23+ it is only built when fine location is already granted; below 23 the grant comes
     * with install, so it is always built. It does not connect; onResume does.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "buildGoogleApiClient..." );

        if ( android.os.Build.VERSION.SDK_INT >= 23 ) {
            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {
                mGoogleApiClient = new GoogleApiClient.Builder( this )
                        .addConnectionCallbacks( this )
                        .addOnConnectionFailedListener( this )
                        .addApi( LocationServices.API )
                        .build();
            }
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder( this )
                    .addConnectionCallbacks( this )
                    .addOnConnectionFailedListener( this )
                    .addApi( LocationServices.API )
                    .build();
        }
    }

    //usado para verificar se é necessário que o usuário ative o GPS
    private void settingsRequest() {
        // Needs the client because the settings check runs through it. mLocationRequest must
        // already be built by onConnected.
        if( !AppDemoUtil.isNullOrEmpty( mGoogleApiClient ) ) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest( mLocationRequest );
            // Asks Play services to show its "turn on location" dialog even when the user declined
            // it before.
            builder.setAlwaysShow( true );

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings( mGoogleApiClient, builder.build() );

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult( LocationSettingsResult result ) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch ( status.getStatusCode() ) {
                        // Settings are fine: updates start only if the client is still connected
                        // when the asynchronous answer arrives.
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i(TAG, "All location settings are satisfied.");
                            if( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {
                                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, MarcacaoPontoActivity.this );
                            }
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Shows the system dialog that lets the user enable location. The
                                // answer arrives in onActivityResult with REQUEST_CHECK_SETTINGS.
                                status.startResolutionForResult( MarcacaoPontoActivity.this, REQUEST_CHECK_SETTINGS );
                            } catch ( IntentSender.SendIntentException e ) {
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

    /**
     * Receives the answer to the location settings dialog. OK sets the request flag so the next
     * onResume with a connected client starts updates; cancel clears it.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        Log.i(TAG, "onActivityResult...: requestCode: "+requestCode+" - resultCode: "+resultCode );
        switch ( requestCode ) {
            case REQUEST_CHECK_SETTINGS:
                switch ( resultCode ) {
                    case Activity.RESULT_OK:
                        mRequestingLocationUpdates = true;
                        break;
                    case Activity.RESULT_CANCELED:
                        mRequestingLocationUpdates = false;
                        break;
                }
                break;
        }
    }

    /**
     * Requests fine location when not yet granted; both branches make the same request. Returns
     * whether the permission was already held. The user's answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.ACCESS_FINE_LOCATION ) ) {
                ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSIONS_REQUEST_LOCATION );
            } else {
                ActivityCompat.requestPermissions( this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, MY_PERMISSIONS_REQUEST_LOCATION );
            }
            return false;
        }

        return true;
    }

    /**
     * Handles the permission answer. A grant builds the location client, which was skipped in
     * onCreate. A denial only shows a toast, so the screen stays without location and never
     * reaches the location check.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {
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
     * Sends the stored GPS fix to the server and stores the verdict in localizacaoMirinix.
     * onLocationChanged starts it at most once at a time through executandoTaskLocalizacao. After
     * a failed punch it is also started directly from the error dialog.
     */
    private TaskCallback TaskAtualizaLocalizacao() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
                Log.i(TAG, "TaskAtualizaLocalizacao onPreExecute... executandoTaskLocalizacao = true;" );
                executandoTaskLocalizacao = true;
            }

            @Override
            public void execute() throws Exception {
                Log.i(TAG, "TaskAtualizaLocalizacao execute...");

                // Without a stored fix or server time, execute sends nothing and
                // localizacaoMirinix keeps its current value.
                if( !AppDemoUtil.isNullOrEmpty( locationCelularEmpregado ) && !AppDemoUtil.isNullOrEmpty( dataAtual ) ) {
                    Log.i(TAG, "TaskAtualizaLocalizacao locationCelularEmpregado: "+ locationCelularEmpregado.getLatitude()+","+ locationCelularEmpregado.getLongitude()  );
                    localizacaoMirinix = ControleAplicativo.getInstance().atualizarLocalizacaoEmpregado(
                            registro,
                            locationCelularEmpregado.getLatitude(),
                            locationCelularEmpregado.getLongitude(),
                            AppInfo.getInfoAdicionalDispositivo()+";isGpsFake: "+isMockLocation);
                }

            }

            @Override
            public void updateView(Boolean isSucesso, String mensagem) {
                Log.i(TAG, "TaskAtualizaLocalizacao updateView...: isSucesso: "+ isSucesso );
                // The running flag is cleared only on success or cancel. After a failure the
                // activity finishes anyway.
                if ( isSucesso ) {
                    executandoTaskLocalizacao = false;
                    if ( ! AppDemoUtil.isNullOrEmpty( localizacaoMirinix ) ) {
                        TextView txtTituloGps = (TextView) findViewById(R.id.txtTituloGps);
                        txtTituloGps.setText( localizacaoMirinix.getMensagem() );

                        ImageView imgPin = (ImageView) findViewById(R.id.imgPin);
                        ImageView imgResultadoLocalizacao = (ImageView) findViewById(R.id.imgResultadoLocalizacao);
                        // Authorized shows the success icon and orange pin. Otherwise the grey pin
                        // appears and the refresh button is re-enabled, so the user can try a new
                        // fix.
                        if ( localizacaoMirinix.isAutorizado() ) {
                            imgResultadoLocalizacao.setImageResource(R.mipmap.success);
                            imgPin.setImageResource(R.mipmap.pin_orange);

                        } else {
                            imgResultadoLocalizacao.setImageResource(R.mipmap.failure);
                            imgPin.setImageResource(R.mipmap.pin_grey);

                            //habilitar o botao atualizar localizacao
                            Button btnAtualizarLocalizacao = (Button) findViewById(R.id.btnAtualizarLocalizacao);
                            btnAtualizarLocalizacao.setEnabled( true );
                            btnAtualizarLocalizacao.setTextColor(Color.parseColor( "#FFFFFF" ) ) ;
                            btnAtualizarLocalizacao.setBackgroundColor(Color.parseColor( "#8BABBA" ) );
                        }
                        // Switching to the form also reruns exibeControleMarcacao, which now sees
                        // the verdict and shows the right form.
                        exibeCarregando( false, "" );
                    }
                } else {
                    String mensagemErro = "Erro ao verificar localização - " + mensagem;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro( getContext(), listener, mensagemErro );
                }

                //desabilitar atualizar localizacao para quem possui app fake de GPS
                if ( isMockLocation ) {
                    stopLocationUpdates();
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro( getContext(), listener, "GPS falso detectado!!" );

                    toast("enviado com sucesso...");
                }
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "TaskAtualizaLocalizacao onCancel... executandoTaskLocalizacao = false;" );

                //habilitar o botao atualizar localizacao
                Button btnAtualizarLocalizacao = (Button) findViewById(R.id.btnAtualizarLocalizacao);
                btnAtualizarLocalizacao.setEnabled( true );
                btnAtualizarLocalizacao.setTextColor(Color.parseColor( "#FFFFFF" ) ) ;
                btnAtualizarLocalizacao.setBackgroundColor(Color.parseColor( "#8BABBA" ) );

                executandoTaskLocalizacao = false;
            }

            @Override
            public void error(Exception e) {

            }
        };
    }

    /**
     * First task in the load chain. It fetches the server's current time into dataAtual for the
     * employee's id. Success hands over to TaskBuscaMarcacoes. Failure either offers offline
     * punching (when the flag is "1") or shows an error that closes the screen.
     */
    private TaskCallback TaskAtualizaDataAtual() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
            }

            @Override
            public void execute() throws Exception {
                Log.i(TAG, "TaskAtualizaDataAtual execute...");
                dataAtual = ControleAplicativo.getInstance().atualizarDataHoraAtual( registro );
            }

            @Override
            public void updateView(Boolean isSucesso, String mensagem) {
                Log.i(TAG, "TaskAtualizaDataAtual updateView...");
                if( isSucesso ) {
                    startTask( TaskBuscaMarcacoes(), false );
                } else {

                    mensagemErro = mensagem;
                    // Offline-authorized users can choose the offline punch screen. Choosing No
                    // still ends this screen after showing the error.
                    if ( "1".equals( isAutorizadoOff ) ) {
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        Log.i(TAG, "deseja marcar offline: true");

                                        Intent ListaOffActivityIntent = new Intent(MarcacaoPontoActivity.this, MarcacaoPontoOffActivity.class);
                                        // finish() before startActivity: the offline screen
                                        // replaces this one rather than stacking on top of it.
                                        finish();
                                        startActivity(ListaOffActivityIntent);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Log.i(TAG, "deseja marcar offline: false");

                                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        };
                                        Dlg.getInstance().showErro( getContext(), listener, "Você optou por não usar o modo OFF-LINE: "+mensagemErro );

                                        break;
                                    default:
                                        break;
                                }
                            }
                        };

                        Dlg.getInstance().showYesNo(MarcacaoPontoActivity.this.getContext(), listener, "Deseja marcar ponto no modo OFF-LINE?", R.string.tituloQuestaoMarcarOff,botoesSimNao);

                    } else {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        };
                        Dlg.getInstance().showErro( getContext(), listener, "Erro ao buscar data/hora do servidor: " + mensagemErro );
                    }
                }

            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void error(Exception e) {

            }
        };
    }

    /**
     * Second task in the chain. It loads the online punch history and, for offline-authorized
     * users, the stored offline punches and the unsent ones among them. On success it may prompt
     * to send the pending ones, then starts TaskBuscaEmpregados and allows location updates. On
     * failure an error dialog closes the screen.
     */
    private TaskCallback TaskBuscaMarcacoes() {
        return new TaskCallback() {
            @Override
            public void onPreExecute() throws Exception {
            }

            @Override
            public void execute() throws Exception {
                listaMarcacoes = ControleAplicativo.getInstance().listarMarcacoes( getContext(), registro );

                //listar Off-line
                if ( "1".equals( isAutorizadoOff ) ) {
                    listaTodasMarcacoesOff = ControleAplicativo.getInstance().listarMarcacoesOff( registro );
                    if( listaTodasMarcacoesOff != null && listaTodasMarcacoesOff.size() > 0 ) {
                        try {
                            // Element 0 of the offline list is taken as the latest offline punch.
                            // A date that cannot be parsed leaves dataHoraUltimaMarcacaoOff null,
                            // and it is then ignored in the merge.
                            dataHoraUltimaMarcacaoOff = DateUtil.stringToDate( listaTodasMarcacoesOff.get( 0 ).getData(), "dd/MM/yyyy HH:mm" );
                        } catch (Exception e) {
                        }

                        // The pending list is only rebuilt when offline punches exist. With none,
                        // it keeps whatever value it had before.
                        listaMarcacoesOffPendentes = new ArrayList<MarcacaoOffLine>();
                        for (MarcacaoOffLine marcacao : listaTodasMarcacoesOff) {
                            if( !marcacao.isEnviado() ) {
                                listaMarcacoesOffPendentes.add( marcacao );
                            }
                        }
                    }
                }
            }

            @Override
            public void updateView(Boolean isSucesso, String mensagem) {
                if ( isSucesso ) {


                    if ( "1".equals( isAutorizadoOff ) ) {
                        // The prompt is non-blocking: the code below still starts
                        // TaskBuscaEmpregados while the dialog is open. Yes opens the offline list
                        // asking for the password and closes this screen.
                        if( listaMarcacoesOffPendentes != null && listaMarcacoesOffPendentes.size() > 0 ) {
                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Log.i(TAG, "deseja enviar offline: true");

                                            Intent ListaOffActivityIntent = new Intent( MarcacaoPontoActivity.this, ListaMarcacoesOffActivity.class );
                                            ListaOffActivityIntent.putExtra( "solicitarSenha", "SIM" );
                                            startActivity( ListaOffActivityIntent );
                                            finish();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            Log.i(TAG, "deseja enviar offline: false");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };

                            Dlg.getInstance().showYesNo(MarcacaoPontoActivity.this.getContext(), listener, "Enviar marcações off-line agora?", R.string.tituloQuestaoEnviarPendentesOff, botoesSimNao);
                        }
                    }

                    // The employee load and the location permission flag wait for the server time,
                    // because the interval rules and the location trigger both depend on
                    // dataAtual.
                    if( !AppDemoUtil.isNullOrEmpty( dataAtual ) ) {
                        startTask( TaskBuscaEmpregados(), false );
                        mRequestingLocationUpdates = true;


                        somenteDataAtual = DateUtil.dateTimeToString( dataAtual, "dd/MM/yyyy");
                        somenteHoraAtual = DateUtil.dateTimeToString( dataAtual, "HH:mm");
                    }

                } else {
                    String mensagemErro = "Erro ao carregar marcações - " + mensagem;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    Dlg.getInstance().showErro( getContext(), listener, mensagemErro );
                }
            }

            @Override
            public void error(Exception e) {
                toast("Ocorreu um erro: "+e.getMessage());
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
    }

    /**
     * Registers the punch on the server with credentials, the stored GPS fix, the device
     * description and the base flag from the location verdict. Callers must check that
     * locationCelularEmpregado is set; localizacaoMirinix is also read. Success saves credentials
     * as allowed and opens the success screen. Failure shows an error whose button restarts the
     * location check and reloads the punch history.
     */
    private TaskCallback TaskMarcarPonto() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {

            }

            @Override
            public void execute() throws Exception {
                marcacaoRegistrada = ControleAplicativo.getInstance().registrarPonto(chave, senha, registro,
                        locationCelularEmpregado.getLatitude(),
                        locationCelularEmpregado.getLongitude(), AppInfo.getInfoAdicionalDispositivo(),
                        localizacaoMirinix.isNaBase() );
            }

            @Override
            public void updateView(Boolean isSucesso, String mensagem) {
                if ( isSucesso ) {
                    // After a successful online punch, a token made from key and password is
                    // stored for later offline punches by this employee.
                    ControleAplicativo.getInstance().updateTokenUsoOffline( AppDemoUtil.gerarToken( chave + senha ), registro );
                    try {
                        // The password is kept for fingerprint punches only on a single-employee
                        // device. With several employees it is wiped and fingerprint mode is
                        // turned off, so one person's finger cannot send another's password.
                        if( listaEmpregados.size() == 1) {
                            //salvar senha para marcações por digital
                            PrefsController.setSenhaEmpregado (getContext(), senha );
                        } else {
                            PrefsController.setSenhaEmpregado (getContext(), "" );
                            PrefsController.setFingerPrintOk( getContext(), false);
                        }

                        EditText edSenha = (EditText) findViewById( R.id.edSenha );
                        senha = "";
                        edSenha.setText( senha );

                        // The success screen receives the server's name, time and message plus the
                        // employee id. This activity then finishes, so Back does not return to the
                        // punch form.
                        Intent SucessoMarcacaoIntent = new Intent( MarcacaoPontoActivity.this, SucessoMarcacaoActivity.class );
                        SucessoMarcacaoIntent.putExtra( "nome", marcacaoRegistrada.getNome() );
                        SucessoMarcacaoIntent.putExtra( "dataHora", marcacaoRegistrada.getDataHora() );
                        SucessoMarcacaoIntent.putExtra( "mensagem", marcacaoRegistrada.getMensagem() );
                        SucessoMarcacaoIntent.putExtra( "registro", registro );
                        startActivity( SucessoMarcacaoIntent );

                        MarcacaoPontoActivity.this.finish();
                    } catch (Exception e) {
                        Log.e(TAG, "ocorreu um erro: "+e);
                    }
                } else {
                    String mensagemErro = "Erro ao marcar ponto - " + mensagem;
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //iniciar tarefa atualização localizacao
                            startTask( TaskAtualizaLocalizacao() );

                            //atualizar a data/hora marcacoes
                            startTask( TaskBuscaMarcacoes(), false );
                        }
                    };
                    Dlg.getInstance().showErro( getContext(), listener, mensagemErro );
                }

                // Any path through the result closes the fingerprint panel and restores the
                // buttons when that mode was used.
                if ( estaUsandoDigital() ) {
                    stopFingerPrint();
                }
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void error(Exception e) {

            }
        };
    }

    /**
     * Handler for the punch button. Taps within 1000 ms of the previous accepted tap are ignored.
     * For example, taps at 5000 ms and 5400 ms differ by 400 ms, so the second is dropped. A mock
     * fix ends the screen. Otherwise it either starts the fingerprint reader, which continues in
     * onAuthenticated, or reads the typed password and continues with marcarPonto.
     */
    public void clickRegistrarPonto(View v) {

        // Evitar multiplos cliques rapidos
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
            return;
        }
        // The timestamp is stored before any checks, so a rejected tap still starts the 1000 ms
        // window.
        mLastClickTime = SystemClock.elapsedRealtime();

        if ( isMockLocation ) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            Dlg.getInstance().showErro( getContext(), listener, "GPS falso detectado!" );
            return;
        }

        //verificar se é necessário a leitura via digital ou digitação da senha
        if ( estaUsandoDigital() ) {
            iniFingerPrint();
        } else {
            EditText edSenha = (EditText) findViewById( R.id.edSenha );
            senha = edSenha.getText().toString();
            // A password of only spaces counts as empty. An accepted password is trimmed before it
            // is sent.
            if( senha.trim().length() == 0 ) {
                Dlg.getInstance().showErro(getContext(), null, "Informe a senha de rede!");
                edSenha.requestFocus();
                return;
            } else {
                senha = edSenha.getText().toString().trim();
                marcarPonto();
            }
        }
    }

    /**
     * Fingerprint mode needs both the preference on and a non-empty saved password.
     * temSenhaGravada holds the isNullOrEmpty result, so it is true when nothing is saved, and the
     * result is then false.
     */
    private boolean estaUsandoDigital() {
        boolean isHabilitado = PrefsController.getFingerPrintOk( getContext() );
        boolean temSenhaGravada =  AppDemoUtil.isNullOrEmpty( PrefsController.getSenhaEmpregado( getContext() ) );

        return isHabilitado && !temSenhaGravada;
    }

    /**
     * Runs the location settings check again, then applies the interval rules before punching.
     * Same day with 59 minutes or less since the last punch asks for confirmation. On another day,
     * a missing weekly rest asks about the 24-hour rest. A gap under 660 minutes asks about the
     * 11-hour interval. Every other case punches at once. Each punch path needs a stored GPS fix;
     * without one it only shows "Aguarde".
     */
    private void marcarPonto() {
        if ( !AppDemoUtil.isNullOrEmpty( mGoogleApiClient ) ) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest( mLocationRequest );
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult( LocationSettingsResult result ) {
                    final Status status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();
                    switch ( status.getStatusCode() ) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            Log.i(TAG, "All location settings are satisfied.");
                            if( mGoogleApiClient != null && mGoogleApiClient.isConnected() ) {

                                try {
                                    if( !AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida ) && DateUtil.isSameDay( dataHoraUltimaMarcacaoConhecida, dataAtual ) ) {

                                        if ( !AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida ) ) {
                                            // For example, last punch 12:00 and now 12:59 give 59
                                            // minutes, which asks for confirmation. At 13:00 the
                                            // gap is 60 minutes and the punch proceeds directly.
                                            if ( DateUtil.diferencaEntreDatasEmMinutos ( dataHoraUltimaMarcacaoConhecida, dataAtual )  <= 59 ) {

                                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                Log.i(TAG, "Marcar ponto com intervalo menor de uma hora: true");
                                                                if ( locationCelularEmpregado != null ) {
                                                                    startTask(TaskMarcarPonto(), false);
                                                                } else {
                                                                    Dlg.getInstance().showInfo(MarcacaoPontoActivity.this.getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                                }
                                                                break;
                                                            case DialogInterface.BUTTON_NEGATIVE:
                                                                Log.i(TAG, "Marcar ponto com intervalo menor de uma hora: false");
                                                                // Declining closes the fingerprint panel so the
                                                                // normal buttons return. In password mode the call
                                                                // only resets the panels.
                                                                stopFingerPrint();
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                };
                                                Dlg.getInstance().showYesNo(MarcacaoPontoActivity.this.getContext(), listener, "Deseja marcar o ponto com MENOS de 1 hora de intervalo?", R.string.tituloQuestaoMarcar,botoesSimNao);


                                            } else {
                                                // marcar ponto
                                                if ( locationCelularEmpregado != null ) {
                                                    startTask(TaskMarcarPonto(), false);
                                                } else {
                                                    Dlg.getInstance().showInfo(MarcacaoPontoActivity.this.getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                }
                                            }
                                        } else {
                                            if ( locationCelularEmpregado != null )  {
                                                // marcar ponto
                                                startTask( TaskMarcarPonto(), false );
                                            } else {
                                                Dlg.getInstance().showInfo(MarcacaoPontoActivity.this.getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                            }
                                        }
                                    } else {
                                        // Across days the weekly rest flag is checked first. When
                                        // it is false, the 24-hour question appears whatever the
                                        // gap since the last punch.
                                        if ( !descansouUltimos6Dias ) {

                                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    switch (which) {
                                                        case DialogInterface.BUTTON_POSITIVE:
                                                            Log.i(TAG, "Marcar ponto com intervalo menor de 24 horas: true");

                                                            if ( locationCelularEmpregado != null ) {
                                                                startTask(TaskMarcarPonto(), false);
                                                            } else {
                                                                Dlg.getInstance().showInfo(MarcacaoPontoActivity.this.getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                            }
                                                            break;
                                                        case DialogInterface.BUTTON_NEGATIVE:
                                                            Log.i(TAG, "Marcar ponto com intervalo menor de 24 horas: false");
                                                            stopFingerPrint();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            };
                                            Dlg.getInstance().showYesNo(MarcacaoPontoActivity.this.getContext(), listener, "Deseja marcar o ponto sem um descanso semanal de 24 horas?", R.string.tituloQuestaoMarcar,botoesSimNao);

                                        } else {
                                            // Rested, with no known previous punch, there is no
                                            // interval to check, so the punch proceeds.
                                            if ( AppDemoUtil.isNullOrEmpty( dataHoraUltimaMarcacaoConhecida ) ) {
                                                // marcar ponto
                                                if ( locationCelularEmpregado != null ) {
                                                    startTask(TaskMarcarPonto(), false);
                                                } else {
                                                    Dlg.getInstance().showInfo(MarcacaoPontoActivity.this.getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                }
                                            } else {
                                                // For example, last punch 23:30 and now 08:00 the
                                                // next day give 510 minutes, which is under 660, so
                                                // the 11-hour question appears.
                                                if( DateUtil.diferencaEntreDatasEmMinutos ( dataHoraUltimaMarcacaoConhecida, dataAtual )  < 660 ) {

                                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            switch (which) {
                                                                case DialogInterface.BUTTON_POSITIVE:
                                                                    Log.i(TAG, "Marcar ponto com intervalo menor de 11 horas: true");

                                                                    if ( locationCelularEmpregado != null ) {
                                                                        startTask(TaskMarcarPonto(), false);
                                                                    } else {
                                                                        Dlg.getInstance().showInfo(MarcacaoPontoActivity.this.getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                                    }
                                                                    break;
                                                                case DialogInterface.BUTTON_NEGATIVE:
                                                                    Log.i(TAG, "Marcar ponto com intervalo menor de 11 horas: false");
                                                                    stopFingerPrint();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    };
                                                    Dlg.getInstance().showYesNo(MarcacaoPontoActivity.this.getContext(), listener, "Deseja marcar o ponto com MENOS de 11 horas de intervalo?", R.string.tituloQuestaoMarcar,botoesSimNao);


                                                } else {
                                                    // marcar ponto
                                                    if ( locationCelularEmpregado != null ) {
                                                        startTask(TaskMarcarPonto(), false);
                                                    } else {
                                                        Dlg.getInstance().showInfo(MarcacaoPontoActivity.this.getContext(), null, "Aguarde", "Atualizando sua localização...", null);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch ( Exception e ) {
                                    // Errors from the date rules are reported as a toast, and
                                    // nothing is punched for that tap.
                                    toast("Ocorreu um erro ao marcar o ponto: "+e.getMessage());
                                }
                            }
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Location is off: the system dialog is shown instead of punching,
                                // and the user must tap the button again afterwards.
                                status.startResolutionForResult( MarcacaoPontoActivity.this, REQUEST_CHECK_SETTINGS );
                            } catch ( IntentSender.SendIntentException e ) {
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

    /**
     * Handler for the refresh-location button. It clears the fix, mock flag and verdict, and sets
     * the counter to 2, which is at least qtdCoordenadasTeste (1). The next fix is therefore
     * stored at once, and because localizacaoMirinix is now null it starts a new server check.
     * Updates are not restarted here, so this relies on them still running. The button stays
     * disabled until that check returns not authorized or is cancelled.
     */
    public void clickAtualizaLocalizacao(View v) {
        Log.i(TAG, "atualizaLocalizacao...");
        locationCelularEmpregado = null;
        isMockLocation = false;
        countAtualizaLocationCelularEmpregado = 2;
        localizacaoMirinix = null;

        TextView txtTituloGps = (TextView) findViewById(R.id.txtTituloGps);
        txtTituloGps.setText("aguarde... ");

        ImageView imgResultadoLocalizacao = (ImageView) findViewById(R.id.imgResultadoLocalizacao);
        imgResultadoLocalizacao.setImageResource( android.R.color.transparent );

        Button btnAtualizarLocalizacao = (Button) findViewById(R.id.btnAtualizarLocalizacao);
        btnAtualizarLocalizacao.setEnabled( false );
        btnAtualizarLocalizacao.setTextColor(Color.parseColor( "#F2F2F2" ) );
        btnAtualizarLocalizacao.setBackgroundColor(Color.parseColor( "#D8D8D8" ) );

    }

    /**
     * From API 18 the fix itself reports whether it came from a mock provider. Older systems read
     * the global "allow mock locations" setting and treat any value other than "0" as mocked.
     */
    private static boolean isMockLocationOn( Context context, Location location ) {
       return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? location.isFromMockProvider()
                : !Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    /**
     * Shows the fingerprint panel and hides the punch buttons. On API 23+ it repeats the
     * capability checks, writing the first failing reason into tvMsgCompDigital. When all pass it
     * creates a fresh key, initialises the cipher and starts listening through FingerprintHandler,
     * with this activity receiving the result. Below API 23 only the panel changes.
     */
    private void iniFingerPrint() {

        long checkpoint = System.currentTimeMillis();

        LinearLayout llPainelDigital = (LinearLayout) findViewById(R.id.llPainelDigital);
        llPainelDigital.setVisibility(View.VISIBLE);

        TextView tvMensagemDigital = (TextView) findViewById(R.id.tvMensagemDigital);
        tvMensagemDigital.setText("Toque o sensor");
        tvMensagemDigital.setTextColor( ContextCompat.getColor( getContext(), R.color.colorAccent ) ) ;

        LinearLayout llComandosMarcar = (LinearLayout) findViewById(R.id.llComandosMarcar);
        llComandosMarcar.setVisibility(View.GONE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            try {

                KeyguardManager keyguardManager = ( KeyguardManager ) getSystemService( KEYGUARD_SERVICE );
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                textView = (TextView) findViewById( R.id.tvMsgCompDigital );


                if ( !fingerprintManager.isHardwareDetected() ) {
                    textView.setText("Seu aparelho não suporta autenticação via digital");
                } else if ( ActivityCompat.checkSelfPermission( this, Manifest.permission.USE_FINGERPRINT ) != PackageManager.PERMISSION_GRANTED ) {
                    textView.setText("Aplicativo sem permissão para utilizar digital");
                } else if ( !fingerprintManager.hasEnrolledFingerprints() ) {
                    textView.setText("Sem digital cadastrada. Configure ao menos uma digital no aparelho");
                } else if (!keyguardManager.isKeyguardSecure()) {
                    textView.setText("É necessário utilizar bloqueio de tela como segurança do aparelho");
                } else {
                    try {
                        // A key failure is only logged. initCipher then fails to load a key and
                        // returns false, so listening never starts.
                        generateKey();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if ( initCipher() ) {
                            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                            // The handler gets this activity both as context and as the Callback
                            // that receives onAuthenticated and the error events.
                            helperFingerPrint = new FingerprintHandler( this, senha, this );
                            helperFingerPrint.startAuth(fingerprintManager, cryptoObject);
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            } catch ( Exception e ) {
                Log.e(TAG, "ocorreu um erro: "+e);
            }

            // Elapsed milliseconds since entry, printed for timing only.
            long fimFingerPrint = System.currentTimeMillis() - checkpoint;
            System.out.println("------------> fimFingerPrint "+fimFingerPrint);
        }
    }

    /**
     * Same four checks as iniFingerPrint (hardware, permission, enrolled finger, secure lock
     * screen) but only as a yes/no. It is false below API 23 or when any check throws, and it
     * decides whether onResume shows the switch.
     */
    private boolean possuiEquipamentoDigital() {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            try {
                KeyguardManager keyguardManager = ( KeyguardManager ) getSystemService( KEYGUARD_SERVICE );
                FingerprintManager fingerprintManager = ( FingerprintManager ) getSystemService( FINGERPRINT_SERVICE );

                if( !fingerprintManager.isHardwareDetected() ) {
                    return false;
                } else if( ActivityCompat.checkSelfPermission( this, Manifest.permission.USE_FINGERPRINT ) != PackageManager.PERMISSION_GRANTED ) {
                    return false;
                } else if ( !fingerprintManager.hasEnrolledFingerprints() ) {
                    return false;
                } else if (!keyguardManager.isKeyguardSecure()) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Restores the punch buttons and hides the fingerprint panel, then cancels sensor listening if
     * a handler was created. It is called on pause, on cancel, on a declined confirmation and
     * after every punch result in fingerprint mode.
     */
    private void stopFingerPrint() {
        LinearLayout llPainelDigital = (LinearLayout) findViewById(R.id.llPainelDigital);
        llPainelDigital.setVisibility(View.GONE);

        LinearLayout llComandosMarcar = (LinearLayout) findViewById(R.id.llComandosMarcar);
        llComandosMarcar.setVisibility(View.VISIBLE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            try {
                if ( helperFingerPrint != null ) {
                    Log.i(TAG, " ini stopFingerPrint ... " );
                    helperFingerPrint.stopListening();
                    Log.i(TAG, " fim stopFingerPrint ... " );
                }
            } catch ( Exception e ) {
                Log.e(TAG, "ocorreu um erro: "+e);
            }
        }
    }

    /**
     * Creates the AES key under KEY_NAME in the Android keystore for CBC with PKCS7 padding. It
     * runs on every fingerprint attempt, so each attempt gets a newly created key under the same
     * alias. setUserAuthenticationRequired makes the key usable only through a successful
     * fingerprint authentication. Any failure is rethrown wrapped.
     */
    private void generateKey() throws Exception {
        System.out.println("1------------> inigenerateKey");
        long setKeyFinger = System.currentTimeMillis();
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            System.out.println("2------------> generateKey: "+keyStore);
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            System.out.println("3------------> generateKey: "+keyGenerator);
            // The Android keystore takes no input stream, so it is loaded with null before
            // generating a key.
            keyStore.load(null);
            System.out.println("4------------> generateKey: load");
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes( KeyProperties.BLOCK_MODE_CBC )
                    .setUserAuthenticationRequired( true )
                    .setEncryptionPaddings( KeyProperties.ENCRYPTION_PADDING_PKCS7 )
                    .build());
            System.out.println("5------------> generateKey: init");
            keyGenerator.generateKey();
            System.out.println("6------------> generateKey: generateKey "+keyGenerator.generateKey());
        } catch ( Exception e ) {
            e.printStackTrace();
            throw new Exception("erro ao gerar key", e);
        }

        long fimSetKeyFinger = System.currentTimeMillis() - setKeyFinger;
        System.out.println("------------> fimgenerateKey "+fimSetKeyFinger);
    }

    /**
     * Creates an "AES/CBC/PKCS7Padding" cipher and initialises it for encryption with the key
     * stored under KEY_NAME. Failure to get the cipher is thrown. Any failure to load or use the
     * key returns false, and iniFingerPrint then does not start listening. It relies on keyStore
     * having been set by generateKey.
     */
    public boolean initCipher() throws Exception {
        try {
            cipher = Cipher.getInstance( KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7 );
        } catch ( Exception e ) {
            throw new Exception( "Failed to get Cipher", e );
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Successful fingerprint: the saved password replaces senha and the same marcarPonto flow as a
     * typed password follows, including the interval confirmations.
     */
    @Override
    public void onAuthenticated() {
        TextView tvMensagemDigital = (TextView) findViewById(R.id.tvMensagemDigital);
        tvMensagemDigital.setText("Digital reconhecida!");
        tvMensagemDigital.setTextColor( ContextCompat.getColor( getContext(), R.color.colorAccent ) ) ;
        senha = PrefsController.getSenhaEmpregado(getContext());
        marcarPonto();
    }

    /**
     * Errors and help hints from the sensor are shown in red. The panel stays open, so the user
     * can try again or cancel.
     */
    @Override
    public void onAuthenticationError(String mensagem) {
        TextView tvMensagemDigital = (TextView) findViewById(R.id.tvMensagemDigital);
        tvMensagemDigital.setText( mensagem );
        tvMensagemDigital.setTextColor( 0xFFFF0000 ) ;
    }

    @Override
    public void onAuthenticationHelp(String mensagem) {
        TextView tvMensagemDigital = (TextView) findViewById(R.id.tvMensagemDigital);
        tvMensagemDigital.setText( mensagem );
        tvMensagemDigital.setTextColor( 0xFFFF0000 ) ;
    }

    /**
     * A finger that does not match only shows a retry message; listening continues until
     * cancelled.
     */
    @Override
    public void onAuthenticationFailed() {

        TextView tvMensagemDigital = (TextView) findViewById(R.id.tvMensagemDigital);
        tvMensagemDigital.setText("Reconhecimento falhou, tente novamente!");
        tvMensagemDigital.setTextColor( 0xFFFF0000 ) ;
    }

    public void clickCancelarLeitorDigital(View v) {
        stopFingerPrint();
    }

    /**
     * Last task in the chain. It loads every employee registered on the device and the current
     * one, parses that employee's last online punch dates, and sets the weekly rest flag. With no
     * stored employee the flag defaults to true. On success it adjusts the fingerprint option for
     * shared devices and shows the form, last punch and alerts.
     */
    private TaskCallback TaskBuscaEmpregados() {
        return new TaskCallback() {

            @Override
            public void onPreExecute() throws Exception {
                // Starts from an empty list, so a failed load is never read as null by
                // TaskMarcarPonto's size check.
                listaEmpregados = new ArrayList<Empregado>();
            }

            @Override
            public void execute() throws Exception {
                listaEmpregados = ControleAplicativo.getInstance().listarEmpregados( );
                empregadoSelecionado = ControleAplicativo.getInstance().loadEmpregado( registro );

                if( empregadoSelecionado != null ) {
                    dataUltimaMarcacaoON = DateUtil.stringToDate( empregadoSelecionado.getDataUltimaMarcacao(), "dd/MM/yyyy HH:mm" );
                    dataAtuUltimaMarcacaoON = DateUtil.stringToDate( empregadoSelecionado.getDataAtuUltimaMarcacao(), "dd/MM/yyyy HH:mm" );
                    // The server's numeric rest indicator is turned into the Boolean read by the
                    // alert and confirmation rules.
                    descansouUltimos6Dias = AppDemoUtil.numberToBoolean(empregadoSelecionado.getDescansouUltimos6Dias());
                } else {
                    descansouUltimos6Dias = true;
                }
            }

            @Override
            public void updateView(Boolean isSucesso, String msg) {
                TextView tvChaveUsuarioLogado = (TextView) findViewById(R.id.tvChaveUsuarioLogado);
                Switch switchDigital = (Switch) findViewById(R.id.swtDigital);

                if ( isSucesso ) {
                    // More than one employee on the device shows whose key is active, hides the
                    // fingerprint switch, and wipes the saved password and fingerprint preference.
                    // TaskMarcarPonto applies the same rule after each punch.
                    if( listaEmpregados != null && listaEmpregados.size() > 1 ) {
                        tvChaveUsuarioLogado.setVisibility( View.VISIBLE );
                        tvChaveUsuarioLogado.setText( PrefsController.getChaveEmpregado( getContext() ) );

                        switchDigital.setVisibility( View.INVISIBLE );
                        PrefsController.setSenhaEmpregado (getContext(), "" );
                        PrefsController.setFingerPrintOk( getContext(), false );

                    } else {
                        tvChaveUsuarioLogado.setVisibility( View.GONE );
                    }
                    // Switching to the form also recomputes alerts. The last-punch line and alert
                    // are then redrawn now that dataUltimaMarcacaoON and descansouUltimos6Dias are
                    // loaded.
                    exibeCarregando( false, "" );

                    //exibir última marcação
                    atualizaTelaUltimaMarcacao( true );
                    atualizaAlertaMenosUmaHora();
                }
            }

            @Override
            public void error(Exception e) {
                toast("Ocorreu um erro ao listar empregados do aparelho: "+e.getMessage());
            }

            @Override
            public void onCancel() {

            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the system Back button.
        onBackPressed();
        return true;
    }

    private class FingerprintException extends Exception {
        public FingerprintException( Exception e ) {
            super(e);
        }
    }
}
