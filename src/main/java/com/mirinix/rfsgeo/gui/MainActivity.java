/*
 * Main screen: a toolbar, a navigation drawer whose menu and header depend on whether a user is
 * logged in, and one container whose content swaps among three fragment instances held in fields.
 * onCreate makes sure a short device identifier exists in preferences, builds the drawer and, for
 * a logged-in user, picks the start fragment. onResume then refreshes the connectivity flag,
 * rebuilds the drawer and starts a background refresh of the offline marking cache. That refresh
 * starts one fetch task per employee, at most once per two minutes, and then updates each
 * employee's alarms.
 */
package com.mirinix.rfsgeo.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirinix.rfsgeo.R;
import com.mirinix.rfsgeo.alarm.AlarmeUtil;
import com.mirinix.rfsgeo.controle.ControleAplicativo;
import com.mirinix.rfsgeo.controle.PrefsController;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.ListaMarcacoesHistoricoDTO;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.BaseActivity;
import com.mirinix.rfsgeo.util.Ctx;
import com.mirinix.rfsgeo.util.TaskCallback;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * <pre>
 * Classe responsável por controlar a Activity principal do aplicativo.
 * </pre>
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
	
    private static final String TAG = "MainActivity";

    /**
     * Loaded in onCreate and reloaded in the refresh task's onPreExecute; the refresh and alarm
     * loops read it from here.
     */
    List<Empregado> listaEmpregados = null;
    
    
    // Criar os fragments
    Fragment fragmentListaMarcacoes = new MarcacaoHistoricoFragment();
    /**
     * Each fragment is created once per activity instance and reused, so choosing the same drawer
     * item again puts back the same object rather than a new one.
     */
    Fragment fragmentSobre = new SobreFragment();
    Fragment fragmentHomeMultiUsuario = new HomeMultiUsuarioFragment();
    
    /**
     * Read by the background refresh task; set from the connectivity check in onResume and
     * atualizaCacheOffline just before that task is started.
     */
    boolean isConectadoInternet = false;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        listaEmpregados = ControleAplicativo.getInstance().listarEmpregados();
        Log.i(TAG, "conectado a internet: "+ isConectadoInternet );
        
        
        
        try {
        	// The identifier is created only once and then reused from preferences; any exception
        	// here is swallowed, so startup continues without it.
        	String uuidPrefs = PrefsController.getUUIDEqpto(this.getApplicationContext());
            if( AppDemoUtil.isNullOrEmpty(uuidPrefs) ) {
            	Log.i(TAG, "gerando uuid... ");
            	// Keeps the first 8 characters of a random UUID, which are hex digits, e.g.
            	// "3f2a9c1e-..." gives "3f2a9c1e".
            	uuidPrefs = UUID.randomUUID().toString().substring(0, 8);
            	PrefsController.setUUIDEqpto(this.getApplicationContext(), uuidPrefs);
            }else {
            	Log.i(TAG, "uuid:" + uuidPrefs);
            }
		} catch (Exception e) {}
        
        
    	
        setContentView(R.layout.activity_main);

        // Guardar o context da Aplicacao no Singleton (para ser usado em toda aplicacao)
        Ctx.getInstance().setContext(this.getApplicationContext());
        
        // Criar a Action Bar (barra supeior)
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        // Criar o Drawer Menu (Menu lateral esquerdo)
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        
        // Only acts when logged in; otherwise onResume's atualizaNavigationDrawer puts the "Sobre"
        // fragment in the container.
        atualizaHomeMultiOuListaMarcacoes();
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.i(TAG, "onResume...");
    	try {
			// Connectivity is checked before the drawer is rebuilt; if either step throws, only
			// the message is logged and the cache refresh below still runs.
			isConectadoInternet = AppDemoUtil.isConnectingToInternet(this.getContext());
			atualizaNavigationDrawer();
		}catch(Exception e) {
			Log.i(TAG, e.getMessage());
		}
    	
    	atualizaCacheOffline();
    }
    
    
    public void atualizaCacheOffline() {
    	// Buscar as marcações do servidor (App RFS)
        // e atualizar o cache Offline de todos os empregados do aparelho.
	    try {
	    	isConectadoInternet = AppDemoUtil.isConnectingToInternet(this.getContext());
	    	// The returned callback holds the real work; the call itself does not block here.
	    	startTaskBackground(TaskBuscaEmpregadosEAtuCacheOffline());
		}catch(Exception e) {
			Log.i(TAG, "NÃO atualizou cache de todos os empregados do aparelho... Exception: "+e);
		}
    }
    
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, so only a second press reaches the default behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items to the options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Login, marking, offline list and the other items open activities; the last three swap
        // fragments in the main container.
        if (id == R.id.nav_entrar) {
        	startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.nav_marcacao_ponto) {
        	startActivity(new Intent(this, MarcacaoPontoActivity.class));
        } else if (id == R.id.nav_marcacao_offline) {
        	marcacoesOffline();
        } else if (id == R.id.nav_ultimas_marcacoes) {
        	replaceFragment(fragmentListaMarcacoes, false);
        } else if (id == R.id.nav_multi_usuario) {
        	replaceFragment(fragmentHomeMultiUsuario, false);
        } else if (id == R.id.nav_sobre) {
        	replaceFragment(fragmentSobre, false);
        }

        // The drawer is closed whatever item was chosen, and returning true keeps the item shown
        // as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    private void atualizaHomeMultiOuListaMarcacoes() {
    	
    	// Se está logado, exibir o homeMulti ou a lista de marcações conforme a preferência...
    	if( ControleAplicativo.getInstance().isLogado(this.getApplicationContext())) {
	        if( PrefsController.getIsHomeMultiusuario(this.getApplicationContext()) ) {
				replaceFragment(fragmentHomeMultiUsuario, false);
			}else {
				replaceFragment(fragmentListaMarcacoes, false);
			}
    	}

    }
    
    /**
     * Rebuilds the drawer menu and header on every resume, so a login or logout made in another
     * activity shows up on return.
     */
    private void atualizaNavigationDrawer() {

    	NavigationView mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setItemIconTintList(null); // para ter as cores dos ícones originais
        View headerView = mNavigationView.getHeaderView(0);
        TextView mTextViewNomeMenu = (TextView) headerView.findViewById(R.id.textViewNomeMenu);
        TextView mTextViewRegistroMenu = (TextView) headerView.findViewById(R.id.textViewRegistroMenu);
        LinearLayout llTrocaEmpregado = (LinearLayout) headerView.findViewById(R.id.llTrocaEmpregado);
        
    	if( ControleAplicativo.getInstance().isLogado(this.getApplicationContext()) ) 
    	{
    		// The menu is cleared before inflating because inflateMenu adds to the current items;
    		// without it items would repeat on every resume.
    		mNavigationView.getMenu().clear();
		    mNavigationView.inflateMenu(R.menu.activity_main_drawer_on);
		    
		    
		    // exibir o menu "Marcações Offline" somente se autorizado
    		MenuItem mMenuItemMarcacoesOffline = mNavigationView.getMenu().findItem(R.id.nav_marcacao_offline);
    		// The stored authorization value is turned into a boolean by
    		// AppDemoUtil.numberToBoolean; only that value decides whether the offline item shows.
    		boolean isVisible = AppDemoUtil.numberToBoolean(PrefsController.getAutorizadoOffline(getContext()));
    		mMenuItemMarcacoesOffline.setVisible( isVisible );
		    
		    
		    mTextViewNomeMenu.setText( PrefsController.getNomeEmpregado(this.getApplicationContext()) );
		    mTextViewRegistroMenu.setText( PrefsController.getChaveEmpregado(this.getApplicationContext()) );
		    // The "change employee" area in the header is shown only to a logged-in user;
		    // clickTrocarEmpregado handles its clicks.
		    llTrocaEmpregado.setVisibility(View.VISIBLE);

		}else {
		    mNavigationView.getMenu().clear();
		    mNavigationView.inflateMenu(R.menu.activity_main_drawer_off);
		    mTextViewNomeMenu.setText("Entre com seus dados para utilizar o aplicativo.");
		    mTextViewRegistroMenu.setText("Olá, Copeliano!");
		    
		    // quando não estiver logado, o default será "Sobre".
		    replaceFragment(fragmentSobre, false); 
		    llTrocaEmpregado.setVisibility(View.GONE);
		}
    }
    
    
    
    private void addFragment(Fragment f) {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFTransaction = supportFragmentManager.beginTransaction();
		mFTransaction.add(R.id.layout_fragments_home, f);	
		mFTransaction.commit();
	}

	/**
	 * Every call in this class passes false, so no back-stack entry is added and Back leaves the
	 * activity instead of restoring the previous fragment.
	 */
	public void replaceFragment(Fragment f, Boolean addToBackstack) {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFTransaction = supportFragmentManager.beginTransaction();
		// replace removes whatever fragment is in the container before adding f, unlike
		// addFragment, which stacks fragments there.
		mFTransaction.replace(R.id.layout_fragments_home, f);
		if(addToBackstack) {
			mFTransaction.addToBackStack(null);
		}
		mFTransaction.commit();	
	}
    
    
    
    /**
     * Public with a single View parameter, the signature an onClick attribute in a layout needs;
     * the three help handlers only show a long toast explaining one marking status.
     */
    public void clickAjudaMarcado(View v){
    	Toast.makeText(getBaseContext(), "marcado: a marcação está no servidor do Meu RH Mirinix e em breve será enviada ao SAP.", Toast.LENGTH_LONG).show();
    }
    
    public void clickAjudaProcessado(View v){
    	Toast.makeText(getBaseContext(), "enviado: a marcação foi enviada ao SAP.", Toast.LENGTH_LONG).show();
    }
    
    public void clickAjudaProcessadoSap(View v){
    	Toast.makeText(getBaseContext(), "SAP: a marcação já está no SAP.", Toast.LENGTH_LONG).show();
    }
    
    public void marcarPonto() {
    	Intent it = new Intent(MainActivity.this, MarcacaoPontoActivity.class);
        startActivity(it);
        
        // The drawer is closed after starting the activity so it is not left open when the user
        // comes back.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }
    
    public void gerenciarEmpregados() {
    	Intent it = new Intent(MainActivity.this, SelecaoEmpregadoActivity.class);
        startActivity(it);
    }
    
    /**
     * Same target as gerenciarEmpregados but with the "selecao" extra set to true, which lets
     * SelecaoEmpregadoActivity tell selection apart from management.
     */
    public void selecionarEmpregados() {
    	Intent it = new Intent(MainActivity.this, SelecaoEmpregadoActivity.class);
    	it.putExtra("selecao", true);
        startActivity(it);
    }
    
    public void marcacoesOffline() {
    	Intent it = new Intent(MainActivity.this, ListaMarcacoesOffActivity.class);
        startActivity(it);
    }
    
    public void listarUltimas() {
    	Intent it = new Intent(MainActivity.this, ListaMarcacoesActivity.class);
        startActivity(it);
    }
    
    public void clickTrocarEmpregado(View v) {
    	selecionarEmpregados();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }
    
    
    /*
     * 
     * CALLBACK - executando em background
     * Atualiza o cache Offline das marcações de todos os empregados do aparelho.
     * 
     */
    private TaskCallback TaskBuscaEmpregadosEAtuCacheOffline() {
	  // The anonymous callback writes the outer listaEmpregados field, so the alarm loop in
	  // updateView works on the list reloaded in onPreExecute.
	  return new TaskCallback() {
				
		  	@Override
			public void onPreExecute() throws Exception {
		  		listaEmpregados = ControleAplicativo.getInstance().listarEmpregados();
			}
			
			@Override
			public void execute() throws Exception {
				
				// Buscar as marcações do servidor (App RFS)
				// e atualizar o cache Offline de cada empregado.
				String strUltimaAtualizacao = PrefsController.getUltimaAtuCacheTodos(getContext());
		    	// An empty or missing timestamp counts as 0, which makes the elapsed time equal to
		    	// the current epoch time and so always over the limit.
		    	Long lUltimaAtualizacao = 0L;
				if( !AppDemoUtil.isNullOrEmpty(strUltimaAtualizacao) ) {
					lUltimaAtualizacao = Long.parseLong(strUltimaAtualizacao);
				}
				
				Long qtddMilisegs = System.currentTimeMillis() - lUltimaAtualizacao;
				
				// The refresh runs only if more than 120000 ms (two minutes) have passed: last
				// update 1,000,000 and now 1,150,000 gives 150,000, so it refreshes; now 1,100,000
				// gives 100,000, so it skips.
				if( qtddMilisegs > 120000 ) {
					Log.i(TAG, "atualizando cache de todos os empregados do aparelho... ttl: " + qtddMilisegs );
					if( isConectadoInternet ) {
						// Fetches happen only with two or more employees on the device; with zero
						// or one, nothing is fetched and the timestamp is not saved, so the check
						// repeats on every resume.
						if( listaEmpregados!=null && listaEmpregados.size()>1 ) {
							for(Empregado emp : listaEmpregados) {
								startTaskBackground(TaskBuscaMarcacoes(emp.getRegistro().toString()));
							}
							// The timestamp is saved right after the fetch tasks are started, not
							// after they finish, so the two-minute wait begins even if a fetch
							// later fails.
							PrefsController.setUltimaAtuCacheTodos(getContext(), Long.toString(System.currentTimeMillis()));
						}
					}
				}else {
					Log.i(TAG, "NÃO atualizou cache de todos os empregados do aparelho... ttl: "+ qtddMilisegs );
				}
			    
			}
			
			@Override
			public void updateView(Boolean isSucesso, String msg) {
				// Alarms are updated for every employee whenever the task reports success,
				// including runs where the two-minute check skipped the fetch.
				if(isSucesso && listaEmpregados != null) {
		    		Log.i(TAG, "SUCESSO: atualizou TODOS...");
		    		for(Empregado emp : listaEmpregados) {
		    			// verificar se precisa criar algum Alarme...
		    			ControleAplicativo.getInstance().atualizaAlarmesEmpregado(emp);
					}
			    }else {
		    		Log.i(TAG, "NÃO atualizou TODOS...");
		    	}
			}
			
			@Override
			public void onCancel() {	
			}

			@Override
			public void error(Exception e) {
			}
		};
    }
    
    
    
    /*
     * 
     * CALLBACK - executando em background
     * Busca as marcações de um empregado no servidor.
     * 
     */
    private TaskCallback TaskBuscaMarcacoes(final String registro) {
	  // One callback is created per employee registro, each holding its own result in
	  // listaMarcacoes.
	  return new TaskCallback() {
				
		  ListaMarcacoesHistoricoDTO listaMarcacoes = null;
		  
		  @Override
		  public void onPreExecute() throws Exception {
			  // Starts as an empty DTO so the field is not null before execute replaces it with
			  // the server result.
			  listaMarcacoes = new ListaMarcacoesHistoricoDTO();
		  }
			
		  @Override
		  public void execute() throws Exception {
			    Log.i(TAG, "TaskBuscaMarcacoes execute...: " + registro);
			    // The registro captured by the final parameter picks whose markings are fetched.
			    listaMarcacoes = ControleAplicativo.getInstance().listarMarcacoes(getContext(), registro);
		  }
			
		  @Override
		  public void updateView(Boolean isSucesso, String msg) {
			    Log.i(TAG, "TaskBuscaMarcacoes execute...: " + "isSucesso: " + isSucesso);
		    	if(isSucesso) {
		    		
				}
		  }
			
		  @Override
		  public void onCancel() {	
		  }

		  @Override
		  public void error(Exception e) {
		  }
	  };
    }
    
    private void criarAlarme() {
    	
    	
    	// Empregado 1 - alarme próxima marcação
    	AlarmeUtil.cancelarUmAlarme(47370, AlarmeUtil.ALARME_PROXIMA_MARCACAO);
    	// Each Calendar keeps today's date and gets only the hour, minute and second changed, so
    	// the alarm time falls on the current day.
    	Calendar calExec = Calendar.getInstance();
    	calExec.setTimeInMillis( System.currentTimeMillis() );
    	calExec.set(Calendar.HOUR_OF_DAY, 13);
    	calExec.set(Calendar.MINUTE, 53);
    	calExec.set(Calendar.SECOND, 0);
	    // The existing alarm of the same kind for the same code is cancelled first, so that code
	    // never keeps an old and a new alarm of one kind at once.
	    AlarmeUtil.criarUmAlarme(calExec.getTime(), 47370, AlarmeUtil.ALARME_PROXIMA_MARCACAO);
    	
    	// Empregado 1 - alarme chegada à hora extra
    	AlarmeUtil.cancelarUmAlarme(47370, AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
    	Calendar calExec1 = Calendar.getInstance();
    	calExec1.setTimeInMillis( System.currentTimeMillis() );
    	calExec1.set(Calendar.HOUR_OF_DAY, 13);
    	calExec1.set(Calendar.MINUTE, 54);
    	calExec1.set(Calendar.SECOND, 0);
	    AlarmeUtil.criarUmAlarme(calExec1.getTime(), 47370, AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
    	
    	

    	// Empregado 2 - alarme próxima marcação
    	AlarmeUtil.cancelarUmAlarme(50776, AlarmeUtil.ALARME_PROXIMA_MARCACAO);
    	Calendar calExec2 = Calendar.getInstance();
    	calExec2.setTimeInMillis( System.currentTimeMillis() );
    	calExec2.set(Calendar.HOUR_OF_DAY, 13);
    	calExec2.set(Calendar.MINUTE, 56);
    	calExec2.set(Calendar.SECOND, 0);
	    // The second code follows the same cancel-then-create pattern with its own times, 13:56
	    // for the next marking and 13:57 below for the overtime limit.
	    AlarmeUtil.criarUmAlarme(calExec2.getTime(), 50776, AlarmeUtil.ALARME_PROXIMA_MARCACAO);
    	
    	// Empregado 2 - alarme chegada à hora extra
    	AlarmeUtil.cancelarUmAlarme(50776, AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
    	Calendar calExec3 = Calendar.getInstance();
    	calExec3.setTimeInMillis( System.currentTimeMillis() );
    	calExec3.set(Calendar.HOUR_OF_DAY, 13);
    	calExec3.set(Calendar.MINUTE, 57);
    	calExec3.set(Calendar.SECOND, 0);
	    AlarmeUtil.criarUmAlarme(calExec3.getTime(), 50776, AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
    	
    }
    
    
    
}
