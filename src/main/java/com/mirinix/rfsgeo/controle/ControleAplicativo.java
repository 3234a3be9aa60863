/*
 * Coordinates an employee time-clock client: logins, punches, location checks, server time and
 * punch history go as JSON over HttpHelper to the base URL from getUrlApi, and each reply is
 * parsed into a pojo. Results are mirrored locally, in preferences through PrefsController and in
 * a DatabaseHelper created anew on each call, since the class keeps no instance state. Offline
 * punches are first saved by registrarPontoOffLine and later sent together by
 * registrarPontoEmLote, which then updates the stored rows. Alarms for the next suggested punch
 * and the overtime limit are rescheduled through AlarmeUtil, keyed by the numeric registration.
 * Errors of the app's own exception types pass through unchanged; anything else is logged and
 * replaced by a plain Exception carrying a user-facing message.
 */
package com.mirinix.rfsgeo.controle;

import android.content.Context;
import android.util.Log;

import com.mirinix.rfsgeo.alarm.AlarmeUtil;
import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.ListaMarcacoesHistoricoDTO;
import com.mirinix.rfsgeo.pojo.LocalizacaoMirinix;
import com.mirinix.rfsgeo.pojo.MarcacaoHistorico;
import com.mirinix.rfsgeo.pojo.MarcacaoLoteRegistrada;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;
import com.mirinix.rfsgeo.pojo.MarcacaoRegistrada;
import com.mirinix.rfsgeo.pojo.marcacaolote.MarcacaoOfflineOutDTO;
import com.mirinix.rfsgeo.pojo.marcacaolote.MarcarPontoLoteOutDTO;
import com.mirinix.rfsgeo.util.Ambiente;
import com.mirinix.rfsgeo.util.AppDemoApplication;
import com.mirinix.rfsgeo.util.AppDemoException;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.DatabaseHelper;
import com.mirinix.rfsgeo.util.DateUtil;
import com.mirinix.rfsgeo.util.HttpHelper;
import com.mirinix.rfsgeo.util.UserForbiddenException;
import com.mirinix.rfsgeo.util.UserNotAuthorizedException;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControleAplicativo {

	private static final String TAG = "ControleAplicativo";

	private static ControleAplicativo instance = null;

	public static final int LOGIN_SUCESSO = 2;

	/**
	 * Creates the shared object on the first call and returns that same object on every later
	 * call; callers reach all methods through it.
	 */
	public static ControleAplicativo getInstance() {
		if (instance == null) {
			instance = new ControleAplicativo();
		}
		return instance;
	}

	/** Busca no servidor a data e hora atual. */
	public Date atualizarDataHoraAtual(String registro) throws Exception {
		Log.i(TAG, "atualizarDataHoraAtual - registro: " + registro);
		try {
			// The reply must be a JSON object whose dataHoraAtual field uses the dd/MM/yyyy HH:mm
			// pattern, so the returned Date has minute precision with zero seconds.
			// AppDemoException is rethrown as is; any parse or network failure becomes the generic
			// message.
			return parserDataHoraAtualJSON(HttpHelper.doGet(getUrlApi() + "/v2/empregados/" + registro + "/data-hora-atual", "UTF-8"));
		} catch (AppDemoException e) {
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "erro ao buscar data/hora atual: " + e);
			throw new Exception("Erro ao listar data/hora atual!");
		}
	}

	private Date parserDataHoraAtualJSON(String json) throws Exception {
		JSONObject jsonObject = new JSONObject(json);
		String strDataHora = jsonObject.getString("dataHoraAtual");
		return DateUtil.stringToDate(strDataHora, "dd/MM/yyyy HH:mm");
	}

	/**
	 * Stores a punch locally without contacting the server; the record starts as neither sent nor
	 * confirmed, which is how it waits for the batch upload in registrarPontoEmLote. The same
	 * object that was inserted is returned to the caller.
	 */
	public MarcacaoOffLine registrarPontoOffLine(String data, String registro, double latitude, double longitude, String informacoes) throws Exception {
		Log.i(TAG, "Solicitando registro ponto offline: " + data + " - registro: " + registro + " - latitude: " + latitude + " - longitude: " + longitude + " - informacoes: " + informacoes);
		try {

			DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());

			final MarcacaoOffLine marcacaoOffLine = new MarcacaoOffLine();
			marcacaoOffLine.setNumReg(registro);
			marcacaoOffLine.setData(data);
			marcacaoOffLine.setLatitude(latitude);
			marcacaoOffLine.setLongitude(longitude);
			marcacaoOffLine.setInformacoesAdicionais(informacoes);
			marcacaoOffLine.setEnviado(false);
			marcacaoOffLine.setConfirmado(false);

			databaseHelper.insertMarcacaoOff(marcacaoOffLine);

			return marcacaoOffLine;
		} catch (Exception e) {
			Log.e(TAG, "Erro ao incluir marcação off-line: " + e);
			throw new Exception("Erro ao incluir marcação off-line!");
		}

	}

	/**
	 * Sends the given offline punches in one POST, then updates local rows only after the server
	 * reply has been parsed, so a failed request leaves every stored punch untouched for a later
	 * retry.
	 */
	public MarcacaoLoteRegistrada registrarPontoEmLote(String chave, String senha, String registro, String informacoes, List<MarcacaoOffLine> listaMarcacoesOff) throws Exception {
		Log.i(TAG, "Solicitando registro ponto em lote: " + chave + " - registro: " + registro + " - informacoes: " + informacoes);
		try {

			MarcarPontoLoteOutDTO marcarPontoLoteOutDTO = new MarcarPontoLoteOutDTO();
			marcarPontoLoteOutDTO.setChave(chave);
			marcarPontoLoteOutDTO.setSenha(senha);

			// With a null list the batch DTO keeps no punch list, yet the request is still sent
			// with only the key and password, and no local row is marked afterward.
			if (listaMarcacoesOff != null) {

				final List<MarcacaoOfflineOutDTO> marcacoesDTO = new ArrayList<MarcacaoOfflineOutDTO>();
				MarcacaoOfflineOutDTO marcacaoDTO = null;

				for (MarcacaoOffLine marcacaoOffLine : listaMarcacoesOff) {
					marcacaoDTO = new MarcacaoOfflineOutDTO();
					marcacaoDTO.setData(marcacaoOffLine.getData());
					marcacaoDTO.setLatitude(marcacaoOffLine.getLatitude());
					marcacaoDTO.setLongitude(marcacaoOffLine.getLongitude());
					// Every DTO takes the informacoes argument of this call, not the
					// informacoesAdicionais stored with each offline record, so all punches in one
					// batch carry the same text.
					marcacaoDTO.setInformacoesAdicionais(informacoes);
					marcacoesDTO.add(marcacaoDTO);
				}

				marcarPontoLoteOutDTO.setListaMarcacaoInDTO(marcacoesDTO);
			}

			Gson gson = new Gson();
			String json = gson.toJson(marcarPontoLoteOutDTO);
			String strResponse = HttpHelper.doPost(getUrlApi() + "/v2/empregados/" + registro + "/marcacoes-lote", json, "UTF-8");

			Log.i(TAG, strResponse.toString());

			// Gson maps the reply onto MarcacaoLoteRegistrada by field name; a body that is not
			// valid JSON for that type throws and ends in the generic transmit error.
			MarcacaoLoteRegistrada marcacaoRegistrada = gson.fromJson(strResponse, MarcacaoLoteRegistrada.class);

			// The delete of transmitted rows runs before this batch is marked, so it can only
			// remove rows marked by an earlier successful call; the punches just sent stay stored
			// until the next batch.
			this.limparMarcacoesOffTransmitidas(registro);

			if (listaMarcacoesOff != null) {
				for (MarcacaoOffLine marcacaoOffLine : listaMarcacoesOff) {
					this.updateMarcacaoOffTransmitido(marcacaoOffLine);
				}
			}

			return marcacaoRegistrada;
		} catch (UserForbiddenException e) {
			Log.e(TAG, "Erro UserForbiddenException: " + e);
			throw e;
		} catch (UserNotAuthorizedException e) {
			Log.e(TAG, "Erro UserNotAuthorizedException: " + e);
			throw e;
		} catch (AppDemoException e) {
			Log.e(TAG, "Erro ao transmitir as marcações: " + e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Erro ao transmitir as marcações: " + e);
			throw new Exception("Erro ao transmitir as marcações!");
		}
	}

	public Integer limparMarcacoesOffTransmitidas(String registro) {
		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		return databaseHelper.excluirMarcacoesOffTransmitidas(registro);
	}

	public Long updateMarcacaoOffTransmitido(MarcacaoOffLine marcacaoOffLine) {
		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		return databaseHelper.updateMarcacaoOffTransmitido(marcacaoOffLine);
	}

	public Long atualizaAlertaEmpregado(String registro, Boolean alertaAtivada) {
		// Turning the alert off first clears the manual suggestion by passing a null date, which
		// also cancels the pending next-punch alarm; any failure there is ignored so the flag
		// below is still written.
		if (!alertaAtivada) {
			try {
				atualizaAlertaManualEmpregado(registro, null);
			} catch (Exception e) {

			}
		}
		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		return databaseHelper.atualizaAlertaEmpregado(registro, alertaAtivada);
	}

	public Long updateCacheOnDoEmpregado(ListaMarcacoesHistoricoDTO listaMarcacoesHistoricoDTO, String registro) {
		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		// Reads element 0 of the returned list, so the list must be non-empty; listarMarcacoes
		// checks this before calling. The first record's display date is cached together with the
		// summary fields of the reply.
		return databaseHelper.updateCache(listaMarcacoesHistoricoDTO.getListaMarcacoesRetorno().get(0).getDataExibicao(), listaMarcacoesHistoricoDTO.getDescansouUltimos6Dias(), listaMarcacoesHistoricoDTO.getDataHoraSugestao(), listaMarcacoesHistoricoDTO.getLimiteHoraExtra(),
				listaMarcacoesHistoricoDTO.getDescricaoSugestao(), registro, listaMarcacoesHistoricoDTO.getDescricaoLimiteHoraExtra(), listaMarcacoesHistoricoDTO.getPossuiHorarioPonto());
	}

	public Long atualizaAlertaManualEmpregado(String registro, String dataSugestaoManual) {
		Log.i(TAG, "atualizando alerta manual para " + registro + " data: " + dataSugestaoManual);
		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		try {
			// The old alarm is cancelled before the date is parsed, so a null or badly formatted
			// date still removes it. A non-numeric registro makes parseInt throw, which skips both
			// alarm steps, and the database write below runs whatever happened here.
			AlarmeUtil.cancelarUmAlarme(Integer.parseInt(registro), AlarmeUtil.ALARME_PROXIMA_MARCACAO);
			AlarmeUtil.criarUmAlarme(DateUtil.stringToDate(dataSugestaoManual, "dd/MM/yyyy HH:mm"), Integer.parseInt(registro), AlarmeUtil.ALARME_PROXIMA_MARCACAO);
		} catch (Exception e) {

		}
		return databaseHelper.atualizaAlertaManualEmpregado(registro, dataSugestaoManual);
	}

	public void atualizaAlertaAutomaticoEmpregado(String registro, String dataSugestao) {
		Log.i(TAG, "atualizando alerta automatico para " + registro + " data: " + dataSugestao);
		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		try {
			// Reschedules only the next-punch alarm, with the same cancel-then-create order as the
			// manual variant; nothing is written to the database here.
			AlarmeUtil.cancelarUmAlarme(Integer.parseInt(registro), AlarmeUtil.ALARME_PROXIMA_MARCACAO);
			AlarmeUtil.criarUmAlarme(DateUtil.stringToDate(dataSugestao, "dd/MM/yyyy HH:mm"), Integer.parseInt(registro), AlarmeUtil.ALARME_PROXIMA_MARCACAO);
		} catch (Exception e) {

		}
	}

	public void atualizaAlarmesEmpregado(Empregado empregado) {

		// Nothing is scheduled or cancelled when the employee is null or empty.
		if (AppDemoUtil.isNullOrEmpty(empregado)) {
			return;
		}

		// ALARME PROXIMA SUGESTÃO DE MARCAÇÃO
		try {
			// Each alarm is cancelled first so that a stale one disappears even when the
			// conditions below schedule nothing new. A manual suggestion takes precedence over the
			// automatic one, and both require possuiHorarioPonto and alertaAtivado to be 1.
			AlarmeUtil.cancelarUmAlarme(empregado.getRegistro().intValue(), AlarmeUtil.ALARME_PROXIMA_MARCACAO);
			// If either Integer flag is null, equals throws, the catch swallows it, and no
			// next-punch alarm is set. Because the overtime block has its own try, it still runs.
			if ((!AppDemoUtil.isNullOrEmpty(empregado.getDataHoraSugestaoManual())) && (empregado.getPossuiHorarioPonto().equals(1)) && empregado.getAlertaAtivado().equals(1)) {
				Log.i(TAG, "agendando alarme manual de sugestão proxima ao iniciar...");
				AlarmeUtil.criarUmAlarme(DateUtil.stringToDate(empregado.getDataHoraSugestaoManual(), "dd/MM/yyyy HH:mm"), empregado.getRegistro().intValue(), AlarmeUtil.ALARME_PROXIMA_MARCACAO);
			} else if ((!AppDemoUtil.isNullOrEmpty(empregado.getDataHoraSugestao())) && (empregado.getPossuiHorarioPonto().equals(1)) && empregado.getAlertaAtivado().equals(1)) {
				Log.i(TAG, "agendando alarme de sugestão proxima ao iniciar...");
				AlarmeUtil.criarUmAlarme(DateUtil.stringToDate(empregado.getDataHoraSugestao(), "dd/MM/yyyy HH:mm"), empregado.getRegistro().intValue(), AlarmeUtil.ALARME_PROXIMA_MARCACAO);
			} else {
				Log.i(TAG, "NÃO agendado alarme de sugestão proxima ao iniciar...");
			}
		} catch (Exception e) {

		}

		// ALARME LIMITE HORA EXTRA
		try {
			AlarmeUtil.cancelarUmAlarme(empregado.getRegistro().intValue(), AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
			// Unlike the suggestion alarm, the overtime limit alarm ignores alertaAtivado and
			// needs only a non-empty limit date and possuiHorarioPonto equal to 1.
			if ((!AppDemoUtil.isNullOrEmpty(empregado.getDataHoraLimiteHE())) && (empregado.getPossuiHorarioPonto().equals(1))) {
				Log.i(TAG, "agendando alarme de limite de hora extra ao iniciar...");
				AlarmeUtil.criarUmAlarme(DateUtil.stringToDate(empregado.getDataHoraLimiteHE(), "dd/MM/yyyy HH:mm"), empregado.getRegistro().intValue(), AlarmeUtil.ALARME_LIMITE_HORA_EXTRA);
			} else {
				Log.i(TAG, "NÃO agendado alarme de limite de hora extra ao iniciar...");
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Atualiza no banco o token de uso offline do empregado.
	 * 
	 * @param tokenAtual
	 * @param registroEmpregado
	 */
	public Long updateTokenUsoOffline(String tokenAtual, String registroEmpregado) {
		Log.i(TAG, "updateTokenUsoOffline - registro: " + registroEmpregado);
		// Starts at 0 and stays 0 when the update throws, so callers see the same value for a
		// failure as for a call where the database returns 0.
		Long registroAtualizado = 0L;

		try {
			DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
			registroAtualizado = databaseHelper.updateTokenUsoOffline(tokenAtual, registroEmpregado);
		} catch (Exception e) {
			Log.e(TAG, "updateTokenUsoOffline - erro ao atualizar tokenOff no banco: " + e.getMessage());
		}

		Log.i(TAG, "updateTokenUsoOffline - registroAtualizado: " + registroAtualizado);
		return registroAtualizado;
	}

	public MarcacaoRegistrada registrarPonto(String chave, String senha, String registro, double latitude, double longitude, String infoAdicionais, boolean isNaBase) throws Exception {
		Log.i(TAG, "Solicitando registro ponto: " + chave + " - registro: " + registro + " - latitude: " + latitude + " - longitude: " + longitude + " - informacoes: " + infoAdicionais);
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("chave", chave);
		jsonParam.put("senha", senha);
		jsonParam.put("latitude", latitude);
		jsonParam.put("longitude", longitude);
		// The base flag is appended to the free text; for example, infoAdicionais "gps" with
		// isNaBase true is sent as "gps;isNaBase:true", and a null infoAdicionais gives
		// "null;isNaBase:true" through Java string concatenation.
		jsonParam.put("informacoesAdicionais", infoAdicionais + ";isNaBase:" + isNaBase);

		try {
			String strResponse = HttpHelper.doPost(getUrlApi() + "/v2/empregados/" + registro + "/marcacoes-qualquer", jsonParam, "UTF-8");
			Log.i(TAG, strResponse.toString());

			MarcacaoRegistrada marcacaoRegistrada = parserMarcacaoRegistradaJSON(strResponse);
			return marcacaoRegistrada;
		} catch (UserForbiddenException e) {
			Log.e(TAG, "Erro UserForbiddenException: " + e);
			throw e;
		} catch (UserNotAuthorizedException e) {
			Log.e(TAG, "Erro UserNotAuthorizedException: " + e);
			throw e;
		} catch (AppDemoException e) {
			Log.e(TAG, "Erro ao marcar ponto: " + e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Erro ao marcar ponto: " + e);
			throw new Exception("Erro ao marcar ponto!");
		}
	}

	/**
	 * Every field is read with getString, so a missing key throws JSONException instead of
	 * yielding null.
	 */
	private MarcacaoRegistrada parserMarcacaoRegistradaJSON(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		String nome = jsonObject.getString("nome");
		String dataHora = jsonObject.getString("dataHora");
		String mensagem = jsonObject.getString("mensagem");
		return new MarcacaoRegistrada(nome, dataHora, mensagem);
	}

	private LocalizacaoMirinix parserLocalizacaoMirinixJSON(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		String apelido = jsonObject.getString("apelidoEndereco");
		// The flags autorizado and naBase must be JSON booleans; getBoolean also accepts the
		// strings "true" and "false" and throws on anything else.
		boolean isAutorizado = jsonObject.getBoolean("autorizado");
		String mensagem = jsonObject.getString("mensagem");
		boolean isNaBase = jsonObject.getBoolean("naBase");
		return new LocalizacaoMirinix(apelido, isAutorizado, isNaBase, mensagem);
	}

	private Empregado parserLoginMirinixJSON(String json) throws JSONException {

		JSONObject jsonObject = new JSONObject(json);

		String nome = jsonObject.getString("nome");
		Long registro = jsonObject.getLong("numReg");
		String chave = jsonObject.getString("chave");
		String dataHoraLogin = jsonObject.getString("dataHoraLogin");
		// The server's boolean indicOffline is converted to a number through booleanToNumber; only
		// these six fields come from the reply, and the remaining constructor arguments are passed
		// as empty strings or null.
		Integer isOffLine = AppDemoUtil.booleanToNumber(jsonObject.getBoolean("indicOffline"));
		String tipoLiberacao = jsonObject.getString("tipoLiberacaoForaBase");

		return new Empregado(registro, nome, chave, dataHoraLogin, isOffLine, "", tipoLiberacao, "", "", "", null, "", "");
	}

	public String getUrlApi() {
		String url = "";
		// Only DSV can be overridden, through a system property with a built-in default; HML and
		// PRD are fixed. If the environment matches no case, the empty string is returned and
		// every endpoint path ends up relative.
		switch (Ambiente.getAmbiente()) {
		case DSV:
			url = System.getProperty("rfsgeo.urlApiDsv", "http://10.7.2.192:8080/rfsweb/rest/api"); // DSV (a propriedade aponta para o servidor de teste)
			break;
		case HML:
			url = "https://hml.rfsponto.example/rfsweb/rest/api"; // HML
			break;
		case PRD:
			url = "https://www.rfsponto.example/rfsweb/rest/api"; // PRD
			break;
		}
		return url;

	}

	/**
	 * isNull is true both for an absent key and for an explicit JSON null, so either case returns
	 * null instead of a string form of JSON null.
	 */
	public static String optString(final JSONObject json, final String name) {
		if (json.isNull(name))
			return null;
		return json.optString(name, null);
	}

	public LocalizacaoMirinix atualizarLocalizacaoEmpregado(String registro, double latitude, double longitude, String informacoes) throws Exception {
		Log.i(TAG, "Solicitando atualizarLocalizacaoEmpregado: " + registro + " - lat/lon: " + latitude + " / " + longitude);
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("latitude", latitude);
		jsonParam.put("longitude", longitude);
		jsonParam.put("informacoesAdicionais", informacoes);

		try {
			// Any reply missing apelidoEndereco, autorizado, mensagem or naBase fails parsing and
			// becomes the generic location error.
			String strResponse = HttpHelper.doPost(getUrlApi() + "/v2/empregados/" + registro + "/verifica-local-qualquer", jsonParam, "UTF-8");
			Log.i(TAG, strResponse.toString());

			LocalizacaoMirinix localizacaoMirinix = parserLocalizacaoMirinixJSON(strResponse);
			return localizacaoMirinix;
		} catch (AppDemoException e) {
			Log.e(TAG, "Erro ao atualizar localização empregado: " + e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Erro ao atualizar localização empregado: " + e);
			throw new Exception("Erro ao atualizar localização!");
		}
	}

	public Empregado loginEmpregado(String usuario, String senha, String informacoes) throws Exception {
		Log.i(TAG, "Solicitando login: " + usuario + " - informacoes: " + informacoes);
		JSONObject jsonParam = new JSONObject();

		jsonParam.put("username", usuario);
		jsonParam.put("password", senha);
		try {

			String strResponse = HttpHelper.doPost(getUrlApi() + "/v2/login", jsonParam, "UTF-8");
			Log.i(TAG, strResponse.toString());

			Empregado empregado = parserLoginMirinixJSON(strResponse);

			// The offline token is derived from the user name and password joined with no
			// separator, so it changes whenever either one changes.
			empregado.setTokenOffline(AppDemoUtil.gerarToken(usuario + senha));

			// Preferences are written only after the login reply has parsed, so a rejected or
			// malformed login leaves the previous values in place.
			PrefsController.setChaveEmpregado(AppDemoApplication.getInstance().getApplicationContext(), usuario);
			PrefsController.setRegistroEmpregado(AppDemoApplication.getInstance().getApplicationContext(), empregado.getRegistro().toString());
			PrefsController.setNomeEmpregado(AppDemoApplication.getInstance().getApplicationContext(), empregado.getNomeCompleto());
			PrefsController.setIsLogado(AppDemoApplication.getInstance().getApplicationContext(), true);
			PrefsController.setSenhaEmpregado(AppDemoApplication.getInstance().getApplicationContext(), senha);

			PrefsController.setTokenOffEmpregado(AppDemoApplication.getInstance().getApplicationContext(), empregado.getTokenOffline());
			// getUsoOffline is expected to return the value of indicOffline, which the parser
			// converted to a number; toString on it throws if it is null, and that ends in the
			// generic login error.
			PrefsController.setAutorizadoOffline(AppDemoApplication.getInstance().getApplicationContext(), empregado.getUsoOffline().toString());

			PrefsController.setTipoLiberacao(AppDemoApplication.getInstance().getApplicationContext(), empregado.getTipoLiberacao());

			DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
			// Deleting before inserting replaces any stored copy of this employee instead of
			// creating a duplicate record.
			databaseHelper.excluirEmpregado(empregado);
			databaseHelper.insertEmpregado(empregado);

			return empregado;
		} catch (UserForbiddenException | UserNotAuthorizedException | AppDemoException e) {
			Log.e(TAG, "Erro ao fazer login do empregado: " + e);
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "Erro ao fazer login do empregado: " + e);
			throw new Exception("Erro ao fazer login!");
		}
	}

	public Boolean isLogado(Context contexto) {
		// Reads only the preference flag that loginEmpregado sets; no server check is made.
		return PrefsController.getIsLogado(contexto);
	}

	public List<Empregado> listarEmpregados() {

		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		return databaseHelper.listarEmpregados();
	}

	public Empregado loadEmpregado(String registro) {

		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		return databaseHelper.loadEmpregado(registro);
	}

	public Integer countEmpregados() {

		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		return databaseHelper.countEmpregados();
	}

	public void excluirEmpregado(Empregado empregado) {
		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		databaseHelper.excluirEmpregado(empregado);
	}

	public List<MarcacaoOffLine> listarMarcacoesOff(String registro) {

		DatabaseHelper databaseHelper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		return databaseHelper.listarMarcacoesOff(registro);
	}

	public ListaMarcacoesHistoricoDTO listarMarcacoes(Context contexto, String registro) throws Exception {
		Log.i(TAG, "listarMarcacoes: " + registro);
		ListaMarcacoesHistoricoDTO listaMarcacoesHistoricoDTO;
		try {
			listaMarcacoesHistoricoDTO = parserArrayMarcacoesJSON(HttpHelper.doGet(getUrlApi() + "/v3/empregados/" + registro + "/marcacoes", "UTF-8"));
		} catch (AppDemoException e) {
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "erro ao buscar marcações:  " + e);
			throw new Exception("Erro ao listar marcações, tente novamente!");
		}
		// The cache is refreshed only when at least one record came back, which protects the
		// get(0) in updateCacheOnDoEmpregado; an empty history still returns the parsed DTO with
		// its summary fields.
		if (listaMarcacoesHistoricoDTO != null && listaMarcacoesHistoricoDTO.getListaMarcacoesRetorno() != null && listaMarcacoesHistoricoDTO.getListaMarcacoesRetorno().size() > 0) {
			updateCacheOnDoEmpregado(listaMarcacoesHistoricoDTO, registro);
		}
		return listaMarcacoesHistoricoDTO;
	}

	private ListaMarcacoesHistoricoDTO parserArrayMarcacoesJSON(String json) throws Exception {
		ListaMarcacoesHistoricoDTO listaMarcacoesHistoricoDTO = new ListaMarcacoesHistoricoDTO();
		List<MarcacaoHistorico> listaMarcacoes = new ArrayList<MarcacaoHistorico>();
		JSONObject jsonObject = new JSONObject(json);

		// All summary fields are required, since getString and getBoolean throw on a missing key,
		// and that turns into the generic history error in listarMarcacoes.
		String sugestao = jsonObject.getString("sugestao");
		String descSugestao = jsonObject.getString("descricaoSugestao");
		String limiteHoraExtra = jsonObject.getString("limiteHoraExtra");
		String descricaoLimiteHoraExtra = jsonObject.getString("descricaoLimiteHoraExtra");
		boolean descansouUltimos6Dias = jsonObject.getBoolean("descansouUltimos6Dias");
		boolean possuiHorarioPonto = jsonObject.getBoolean("possuiHorarioPonto");

		listaMarcacoesHistoricoDTO.setDataHoraSugestao(sugestao);
		listaMarcacoesHistoricoDTO.setDescricaoSugestao(descSugestao);
		listaMarcacoesHistoricoDTO.setLimiteHoraExtra(limiteHoraExtra);
		listaMarcacoesHistoricoDTO.setDescricaoLimiteHoraExtra(descricaoLimiteHoraExtra);
		listaMarcacoesHistoricoDTO.setDescansouUltimos6Dias(descansouUltimos6Dias);
		listaMarcacoesHistoricoDTO.setPossuiHorarioPonto(possuiHorarioPonto);
		listaMarcacoesHistoricoDTO.setDataHoraUltimaMarcacao(jsonObject.getString("ultimaMarcacao"));

		// Records are copied in the order the server sends them; an empty listaRegistro yields an
		// empty list, not null.
		JSONArray jsonArray = jsonObject.getJSONArray("listaRegistro");

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectMarcacao = jsonArray.getJSONObject(i);
			String data = jsonObjectMarcacao.getString("data");
			String processado = jsonObjectMarcacao.getString("processado");
			String dataExibicao = jsonObjectMarcacao.getString("dataExibicao");
			listaMarcacoes.add(new MarcacaoHistorico(data, processado, dataExibicao));
		}
		listaMarcacoesHistoricoDTO.setListaMarcacoesRetorno(listaMarcacoes);
		return listaMarcacoesHistoricoDTO;
	}
}
