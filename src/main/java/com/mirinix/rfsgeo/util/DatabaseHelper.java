/*
 * Keeps employee rows and offline marcação records in a local SQLite file, rfs.db, and builds,
 * migrates, inserts, updates, deletes and queries both tables. The nested classes TabelaEmpregados
 * and TabelaMarcacoesOff hold the table and column names that every CREATE, ALTER, ContentValues
 * key and selection is built from, so schema, migration and data methods must all agree on them.
 * Each data method builds its own helper from the application context in AppDemoApplication, opens
 * a writable database, runs one statement and closes the database before returning. Offline
 * records are inserted, marked sent one at a time by sequence number, and then deleted in bulk per
 * registration once marked.
 */
package com.mirinix.rfsgeo.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SQLiteOpenHelper subclass: the framework calls onCreate for a missing database and onUpgrade
 * when the stored version is lower than VERSAO; the public methods are self-contained data
 * operations that do not share an open connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	/**
	 * Schema version handed to SQLiteOpenHelper; an installed database with a lower number reaches
	 * onUpgrade with that number as oldVersion, so raising it needs a matching onUpgrade branch
	 * and the same columns in the CREATE statements.
	 */
	private static final int VERSAO = 8;

	private static final String NOME_BANCO = "rfs.db";

	public DatabaseHelper(Context context) {
		// A null cursor factory makes queries return the default cursor type.
		super(context, NOME_BANCO, null, VERSAO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		criarTabelaEmpregados(db);
		criarTabelaMarcacoesOff(db);
	}

	private void criarTabelaEmpregados(SQLiteDatabase db) {
		Log.i(TAG, "criando tabela: " + TabelaEmpregados.TABLE_NAME);
		// NUM_REG is a text primary key, so there is at most one row per registration and a second
		// insert with the same value fails; the column list must equal the sum of every column
		// added in onUpgrade.
		db.execSQL("CREATE TABLE " + TabelaEmpregados.TABLE_NAME + " ( "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG + " text primary key, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_NOME_PROF + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_CHAVE_PROF + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DATA_LOGIN + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE + " integer, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_MARCACAO + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_FOLGA + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS + " INTEGER, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_LIMITE_HE + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_ALERTA_ATIVADO + " integer, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE + " text, "
				+ TabelaEmpregados.COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO + " integer " + ")");
		Log.i(TAG, "tabela: " + TabelaEmpregados.TABLE_NAME + " criada...");
	}

	private void criarTabelaMarcacoesOff(SQLiteDatabase db) {
		Log.i(TAG, "criando tabela: " + TabelaMarcacoesOff.TABLE_NAME);
		// NUM_SEQ is an autoincrement integer key, so each record gets a rising number used for
		// newest-first ordering and for marking a record sent; NUM_REG is not unique, so a
		// registration may own many records.
		db.execSQL("CREATE TABLE " + TabelaMarcacoesOff.TABLE_NAME + " ( "
				+ TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_REG + " text, "
				+ TabelaMarcacoesOff.COL_TB_MARC_OFF_DATA + " text, "
				+ TabelaMarcacoesOff.COL_TB_MARC_OFF_LT + " REAL, "
				+ TabelaMarcacoesOff.COL_TB_MARC_OFF_LG + " REAL, " + TabelaMarcacoesOff.COL_TB_MARC_OFF_INFO
				+ " text, " + TabelaMarcacoesOff.COL_TB_MARC_ENVIADO + " integer, "
				+ TabelaMarcacoesOff.COL_TB_MARC_CONFIRMADO + " integer " + ")");
		Log.i(TAG, "tabela: " + TabelaMarcacoesOff.TABLE_NAME + " criada...");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The branches are separate ifs, not else-ifs, so an old database runs every branch whose
		// test it meets, in order. Example: oldVersion 1 runs the ==1, <=2, <=3 and <=7 branches;
		// oldVersion 5 runs ==5 and <=7; oldVersion 6 runs only <=7.
		Log.i(TAG, "onUpgrade banco de dados..: oldVersion: " + oldVersion + "--> newVersion" + newVersion);

		// Version 1 lacked the three offline columns and the offline table; existing rows then get
		// USO_OFFLINE 0 and TIPO_LIBERACAO an empty string rather than NULL, while the token stays
		// NULL.
		if (oldVersion == 1) {
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE + " integer ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE + " text ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO + " text ");
			db.execSQL("UPDATE " + TabelaEmpregados.TABLE_NAME + " SET " + TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE
					+ " = 0 ");
			db.execSQL("UPDATE " + TabelaEmpregados.TABLE_NAME + " SET " + TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO
					+ " = '' ");
			// Creates the offline table with all its current columns, so no later branch ever
			// needs to alter it.
			criarTabelaMarcacoesOff(db);
		}

		// Columns added here start as NULL in every existing row until updateCache writes them.
		if (oldVersion <= 2) {
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_MARCACAO + " TEXT ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO + " TEXT ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_FOLGA + " TEXT ");

		}

		if (oldVersion <= 3) {

			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS + " INTEGER ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO + " TEXT ");

			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_LIMITE_HE + " TEXT ");

			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_ALERTA_ATIVADO + " TEXT ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL + " TEXT ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO + " TEXT ");

		}

		// Runs only for a database stored at version 5, which the <=3 branch above does not reach,
		// and adds the suggestion description column there.
		if (oldVersion == 5) {

			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO + " TEXT ");

		}

		// SQLite rejects ADD COLUMN for a name that already exists, so for any given oldVersion
		// each column may be added by only one branch that runs.
		if (oldVersion <= 7) {
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE + " TEXT ");
			db.execSQL("ALTER TABLE " + TabelaEmpregados.TABLE_NAME + " ADD COLUMN " + " "
					+ TabelaEmpregados.COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO + " INTEGER ");
		}

	}

	/**
	 * Returns the row id SQLite assigns, which for an INTEGER PRIMARY KEY is the new NUM_SEQ, or
	 * -1 when the insert fails; NUM_SEQ is not put, so SQLite picks it.
	 */
	public Long insertMarcacaoOff(MarcacaoOffLine marcacao) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_REG, marcacao.getNumReg());
		values.put(TabelaMarcacoesOff.COL_TB_MARC_OFF_DATA, marcacao.getData());
		values.put(TabelaMarcacoesOff.COL_TB_MARC_OFF_LT, marcacao.getLatitude());
		values.put(TabelaMarcacoesOff.COL_TB_MARC_OFF_LG, marcacao.getLongitude());
		values.put(TabelaMarcacoesOff.COL_TB_MARC_OFF_INFO, marcacao.getInformacoesAdicionais());
		// The two flags go through AppDemoUtil.booleanToNumber because the columns are integers;
		// listarMarcacoesOff reverses this with numberToBoolean.
		values.put(TabelaMarcacoesOff.COL_TB_MARC_ENVIADO, AppDemoUtil.booleanToNumber(marcacao.isEnviado()));
		values.put(TabelaMarcacoesOff.COL_TB_MARC_CONFIRMADO, AppDemoUtil.booleanToNumber(marcacao.isConfirmado()));

		// A null nullColumnHack means an insert with no values at all is not turned into an
		// all-NULL row.
		long retorno = db.insert(TabelaMarcacoesOff.TABLE_NAME, TabelaMarcacoesOff.COL_NULLABLE, values);
		db.close();
		return retorno;
	}

	/**
	 * Writes the refreshed server values into the existing row for numReg and returns how many
	 * rows changed; when no row has that registration the result is 0 and nothing is inserted.
	 * Boolean arguments are stored as numbers through booleanToNumber.
	 */
	public Long updateCache(String dataUltimaMarcacao, Boolean descansouUltimos6Dias, String dataSugestao,
			String dataLimiteHE, String descricaoSugestao, String numReg, String descricaoLimiteHE,
			Boolean possuiHorarioPonto) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_MARCACAO, dataUltimaMarcacao);
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS,
				AppDemoUtil.booleanToNumber(descansouUltimos6Dias));
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO, dataSugestao);
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DT_LIMITE_HE, dataLimiteHE);
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO, descricaoSugestao);
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE, descricaoLimiteHE);
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO,
				AppDemoUtil.booleanToNumber(possuiHorarioPonto));

		// Stamps the moment of this refresh using the pattern dd/MM/yyyy HH:mm, which has minutes
		// but no seconds field.
		String horaAtual = DateUtil.dateTimeToString(new Date(), "dd/MM/yyyy HH:mm");

		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO, horaAtual);

		// The registration is bound through the ? placeholder as an argument, so it is passed as a
		// parameter rather than spliced into the SQL text.
		String where = TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG + "=?";
		String[] id = { numReg };

		long retorno = db.update(TabelaEmpregados.TABLE_NAME, values, where, id);
		db.close();
		return retorno;
	}

	/**
	 * Replaces only the offline token of one registration; with NUM_REG as primary key the
	 * returned count is 0 or 1.
	 */
	public Long updateTokenUsoOffline(String token_offline, String numReg) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE, token_offline);

		String where = TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG + "=?";
		String[] id = { numReg };

		long retorno = db.update(TabelaEmpregados.TABLE_NAME, values, where, id);
		db.close();
		return retorno;
	}

	/**
	 * Sets only the alert flag, converted with booleanToNumber, on the row for numReg and returns
	 * the changed-row count.
	 */
	public Long atualizaAlertaEmpregado(String numReg, Boolean AlertaAtivado) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_ALERTA_ATIVADO, AppDemoUtil.booleanToNumber(AlertaAtivado));

		String where = TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG + "=?";
		String[] id = { numReg };

		long retorno = db.update(TabelaEmpregados.TABLE_NAME, values, where, id);
		db.close();
		return retorno;
	}

	/**
	 * Stores the manual suggestion value exactly as given, without formatting, on the row for
	 * numReg.
	 */
	public Long atualizaAlertaManualEmpregado(String numReg, String DataHoraSugestaoManual) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL, DataHoraSugestaoManual);

		String where = TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG + "=?";
		String[] id = { numReg };

		long retorno = db.update(TabelaEmpregados.TABLE_NAME, values, where, id);
		db.close();
		return retorno;
	}

	/**
	 * Sets ENVIADO to 1 on the single record whose NUM_SEQ matches; getNumSeq must be non-null
	 * because toString is called on it, and records read by listarMarcacoesOff always have it set.
	 */
	public Long updateMarcacaoOffTransmitido(MarcacaoOffLine marcacao) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(TabelaMarcacoesOff.COL_TB_MARC_ENVIADO, 1);

		String where = TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_SEQ + "=?";
		String[] id = { marcacao.getNumSeq().toString() };

		long retorno = db.update(TabelaMarcacoesOff.TABLE_NAME, values, where, id);
		db.close();
		return retorno;
	}

	/**
	 * Deletes only the records of numReg whose ENVIADO equals 1, meaning those already marked by
	 * updateMarcacaoOffTransmitido; unmarked records survive, so marking must come before this
	 * call. Returns the number of rows removed.
	 */
	public Integer excluirMarcacoesOffTransmitidas(String numReg) {

		Log.i(TAG, "Excluindo marcacoes ja transmitidas: " + numReg);
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();

		String where = TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_REG + "=?  AND "
				+ TabelaMarcacoesOff.COL_TB_MARC_ENVIADO + "=1";

		String[] id = { numReg };

		int qtdLinhas = db.delete(TabelaMarcacoesOff.TABLE_NAME, where, id);

		Log.i(TAG, "Qtd linhas excluidas: " + qtdLinhas);
		db.close();
		return qtdLinhas;
	}

	/**
	 * Returns null rather than an empty list when the registration has no records, so callers must
	 * check for null.
	 */
	public List<MarcacaoOffLine> listarMarcacoesOff(String numeroRegistro) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		List<MarcacaoOffLine> marcacoes = null;

		String colunas[] = { TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_SEQ, TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_REG,
				TabelaMarcacoesOff.COL_TB_MARC_OFF_DATA, TabelaMarcacoesOff.COL_TB_MARC_OFF_LT,
				TabelaMarcacoesOff.COL_TB_MARC_OFF_LG, TabelaMarcacoesOff.COL_TB_MARC_OFF_INFO,
				TabelaMarcacoesOff.COL_TB_MARC_ENVIADO, TabelaMarcacoesOff.COL_TB_MARC_CONFIRMADO };

		String where = TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_REG + "=?";
		String[] id = { numeroRegistro };

		// Descending NUM_SEQ puts the newest insert first, e.g. sequence numbers come back as 3,
		// 2, 1.
		String orderBy = TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_SEQ + " DESC ";

		Cursor cursor = db.query(TabelaMarcacoesOff.TABLE_NAME, colunas, where, id, null, null, orderBy);

		// moveToFirst returns false for a cursor with zero rows, which together with the
		// isNullOrEmpty check keeps the do-while loop from reading a row that is not there.
		if (!AppDemoUtil.isNullOrEmpty(cursor) && cursor.moveToFirst()) {
			marcacoes = new ArrayList<MarcacaoOffLine>();

			do {
				MarcacaoOffLine o = new MarcacaoOffLine();

				// Every name looked up by getColumnIndex is in the projection above, so none of
				// these lookups returns -1.
				o.setNumSeq(cursor.getInt(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_SEQ)));
				o.setNumReg(cursor.getString(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_OFF_NUM_REG)));
				o.setData(cursor.getString(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_OFF_DATA)));
				o.setLatitude(cursor.getDouble(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_OFF_LT)));
				o.setLongitude(cursor.getDouble(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_OFF_LG)));
				o.setInformacoesAdicionais(
						cursor.getString(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_OFF_INFO)));
				o.setEnviado(AppDemoUtil.numberToBoolean(
						cursor.getInt(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_ENVIADO))));
				o.setConfirmado(AppDemoUtil.numberToBoolean(
						cursor.getInt(cursor.getColumnIndex(TabelaMarcacoesOff.COL_TB_MARC_CONFIRMADO))));

				marcacoes.add(o);

			} while (cursor.moveToNext());
		}

		// The cursor is closed before the database that produced it.
		cursor.close();
		db.close();

		return marcacoes;
	}

	/**
	 * Fills only the seven login columns; the cache, alert and suggestion columns stay NULL until
	 * the update methods write them. Returns -1 if the registration already exists, because
	 * NUM_REG is the primary key.
	 */
	public Long insertEmpregado(Empregado empregado) {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG, empregado.getRegistro());
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_NOME_PROF, empregado.getNomeCompleto());
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_CHAVE_PROF, empregado.getChave());
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_DATA_LOGIN, empregado.getDataLogin());
		// Offline use is stored as the value the getter returns, without booleanToNumber.
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE, empregado.getUsoOffline());
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE, empregado.getTokenOffline());
		values.put(TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO, empregado.getTipoLiberacao());

		long retorno = db.insert(TabelaEmpregados.TABLE_NAME, TabelaEmpregados.COL_NULLABLE, values);
		db.close();
		return retorno;
	}

	/**
	 * Removes the employee row only; offline records in the other table for the same registration
	 * are left as they are, and the deleted count is only logged.
	 */
	public void excluirEmpregado(Empregado empregado) {

		Log.i(TAG, "Excluindo empregado: " + empregado.getRegistro());
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();

		String where = TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG + "=?";

		// The registration is turned into a string so it can be bound as the selection argument
		// against the text key.
		String[] id = { empregado.getRegistro().toString() };

		int qtdLinhas = db.delete(TabelaEmpregados.TABLE_NAME, where, id);

		Log.i(TAG, "Qtd linhas excluidas: " + qtdLinhas);
		db.close();
	}

	/**
	 * Reads every employee ordered by name ascending and returns null when the table is empty;
	 * DT_ULT_FOLGA is neither selected nor set.
	 */
	public List<Empregado> listarEmpregados() {
		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Empregado> empregados = null;

		String colunas[] = { TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG,
				TabelaEmpregados.COL_TB_EMPREGADOS_NOME_PROF,
				TabelaEmpregados.COL_TB_EMPREGADOS_CHAVE_PROF,
				TabelaEmpregados.COL_TB_EMPREGADOS_DATA_LOGIN,
				TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE,
				TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE,
				TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_MARCACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_LIMITE_HE,
				TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_ALERTA_ATIVADO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL,
				TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE,
				TabelaEmpregados.COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO

		};

		String orderBy = TabelaEmpregados.COL_TB_EMPREGADOS_NOME_PROF + " ASC ";

		Cursor cursor = db.query(TabelaEmpregados.TABLE_NAME, colunas, null, null, null, null, orderBy);

		if (!AppDemoUtil.isNullOrEmpty(cursor) && cursor.moveToFirst()) {
			empregados = new ArrayList<Empregado>();

			do {
				Empregado o = new Empregado();

				// NUM_REG is stored as text but read with getLong, which has SQLite convert the
				// stored digits to an integer.
				o.setRegistro(cursor.getLong(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG)));
				o.setChave(cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_CHAVE_PROF)));
				o.setNomeCompleto(cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_NOME_PROF)));
				o.setDataLogin(cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DATA_LOGIN)));
				o.setUsoOffline(
						cursor.getInt(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE)));
				o.setTokenOffline(
						cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE)));
				o.setTipoLiberacao(
						cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO)));
				o.setDataUltimaMarcacao(
						cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_MARCACAO)));
				o.setDataAtuUltimaMarcacao(cursor
						.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO)));
				// Unlike the offline records, the integer flags here are handed to the Empregado
				// setters as ints, without numberToBoolean.
				o.setDescansouUltimos6Dias(cursor.getInt(
						cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS)));
				o.setDataHoraSugestao(
						cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO)));
				o.setDescricaoSugestao(
						cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO)));
				o.setDataHoraLimiteHE(
						cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_LIMITE_HE)));
				o.setDescricaoLimiteHoraExtra(cursor
						.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE)));
				o.setPossuiHorarioPonto(cursor.getInt(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO)));
				o.setAlertaAtivado(cursor.getInt(cursor
						.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_ALERTA_ATIVADO)));
				o.setDataHoraSugestaoManual(
						cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL)));

				empregados.add(o);

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return empregados;
	}

	/**
	 * Returns the one row for the registration, or null when none exists; calling toString on the
	 * argument means a null registration throws before any query runs.
	 */
	public Empregado loadEmpregado(String numeroRegistro) {

		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		Empregado empregado = null;

		String colunas[] = { TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG,
				TabelaEmpregados.COL_TB_EMPREGADOS_NOME_PROF,
				TabelaEmpregados.COL_TB_EMPREGADOS_CHAVE_PROF,
				TabelaEmpregados.COL_TB_EMPREGADOS_DATA_LOGIN,
				TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE,
				TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE,
				TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_MARCACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_LIMITE_HE,
				TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO,
				TabelaEmpregados.COL_TB_EMPREGADOS_ALERTA_ATIVADO,
				TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL,
				TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE,
				TabelaEmpregados.COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO };

		String where = TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG + "=?";

		String[] id = { numeroRegistro.toString() };

		// No ORDER BY is needed because the primary key lets at most one row match.
		Cursor cursor = db.query(TabelaEmpregados.TABLE_NAME, colunas, where, id, null, null, null);

		if (!AppDemoUtil.isNullOrEmpty(cursor) && cursor.moveToFirst()) {
			empregado = new Empregado();

			empregado.setRegistro(cursor.getLong(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_NUM_REG)));
			empregado.setChave(cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_CHAVE_PROF)));
			empregado.setNomeCompleto(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_NOME_PROF)));
			empregado.setDataLogin(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DATA_LOGIN)));
			empregado.setUsoOffline(
					cursor.getInt(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_USO_OFFLINE)));
			empregado.setTokenOffline(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_TOKEN_OFFLINE)));
			empregado.setTipoLiberacao(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_TIPO_LIBERACAO)));
			empregado.setDataUltimaMarcacao(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_ULT_MARCACAO)));
			empregado.setDataAtuUltimaMarcacao(cursor
					.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO)));
			empregado.setDescansouUltimos6Dias(cursor
					.getInt(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS)));
			empregado.setDataHoraSugestao(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO)));
			empregado.setDescricaoSugestao(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO)));
			empregado.setDataHoraLimiteHE(
					cursor.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_LIMITE_HE)));
			empregado.setDescricaoLimiteHoraExtra(cursor
					.getString(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE)));
			empregado.setPossuiHorarioPonto(cursor.getInt(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO)));
			empregado.setAlertaAtivado(cursor
					.getInt(cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_ALERTA_ATIVADO)));
			empregado.setDataHoraSugestaoManual(cursor.getString(
					cursor.getColumnIndex(TabelaEmpregados.COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL)));
		}

		cursor.close();
		db.close();
		return empregado;
	}

	/**
	 * count(*) always yields exactly one row, so an empty table gives 0 rather than leaving the
	 * default unchanged by accident.
	 */
	public Integer countEmpregados() {

		DatabaseHelper helper = new DatabaseHelper(AppDemoApplication.getInstance().getApplicationContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		Integer qtdEmpregados = 0;
		Cursor cursor = db.rawQuery(
				"select count(*)" + " from " + TabelaEmpregados.TABLE_NAME, null);

		if (!AppDemoUtil.isNullOrEmpty(cursor) && cursor.moveToFirst()) {
			cursor.moveToFirst();
			qtdEmpregados = cursor.getInt(0);
			cursor.close();
		}

		db.close();
		return qtdEmpregados;
	}

	/**
	 * Holds only the table and column name constants; being abstract, it is never instantiated.
	 */
	public static abstract class TabelaEmpregados {

		public static final String TABLE_NAME = "TB_EMPREGADOS";

		public static final String COL_TB_EMPREGADOS_NUM_REG = "COL_TB_EMPREGADOS_NUM_REG";
		public static final String COL_TB_EMPREGADOS_NOME_PROF = "COL_TB_EMPREGADOS_NOME_PROF";
		public static final String COL_TB_EMPREGADOS_CHAVE_PROF = "COL_TB_EMPREGADOS_CHAVE_PROF";
		public static final String COL_TB_EMPREGADOS_DATA_LOGIN = "COL_TB_EMPREGADOS_DATA_LOGIN";
		public static final String COL_TB_EMPREGADOS_USO_OFFLINE = "COL_TB_EMPREGADOS_USO_OFFLINE";
		public static final String COL_TB_EMPREGADOS_TOKEN_OFFLINE = "COL_TB_EMPREGADOS_TOKEN_OFFLINE";
		public static final String COL_TB_EMPREGADOS_TIPO_LIBERACAO = "COL_TB_EMPREGADOS_TIPO_LIBERACAO";

		/**
		 * The stored column names end in _ULT_MARC, unlike the constant names; changing the
		 * strings would no longer match columns already added to installed databases.
		 */
		public static final String COL_TB_EMPREGADOS_DT_ULT_MARCACAO = "COL_TB_EMPREGADOS_DT_ULT_MARC";
		public static final String COL_TB_EMPREGADOS_DT_ATU_ULT_MARCACAO = "COL_TB_EMPREGADOS_DT_ATU_ULT_MARC";
		/**
		 * Created and added during migration, but no method in this class writes or reads it.
		 */
		public static final String COL_TB_EMPREGADOS_DT_ULT_FOLGA = "COL_TB_EMPREGADOS_DT_ULT_FOLGA";

		public static final String COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS = "COL_TB_EMPREGADOS_DESCANSOU_ULTIMOS_6DIAS";
		public static final String COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO = "COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO";
		public static final String COL_TB_EMPREGADOS_DT_LIMITE_HE = "COL_TB_EMPREGADOS_DT_LIMITE_HE";
		public static final String COL_TB_EMPREGADOS_ALERTA_ATIVADO = "COL_TB_EMPREGADOS_ALERTA_ATIVADO";
		public static final String COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL = "COL_TB_EMPREGADOS_DT_SUGESTAO_MARCACAO_MANUAL";
		public static final String COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO = "COL_TB_EMPREGADOS_DESCRICAO_SUGESTAO";

		public static final String COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE = "COL_TB_EMPREGADOS_DESCRICAO_LIMITE_HE";
		public static final String COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO = "COL_TB_EMPREGADOS_POSSUI_HORARIO_PONTO";

		/**
		 * Passed to insert as nullColumnHack; null means no column is filled with NULL to allow an
		 * otherwise empty insert.
		 */
		public static final String COL_NULLABLE = null;

	}

	/**
	 * Name constants for the offline record table, read by creation, migration and the offline
	 * data methods.
	 */
	public static abstract class TabelaMarcacoesOff {

		public static final String TABLE_NAME = "TB_MARCACOES_OFF";

		public static final String COL_TB_MARC_OFF_NUM_SEQ = "COL_TB_MARC_OFF_NUM_SEQ";
		public static final String COL_TB_MARC_OFF_NUM_REG = "COL_TB_MARC_OFF_NUM_REG";
		public static final String COL_TB_MARC_OFF_DATA = "COL_TB_MARC_OFF_DATA";
		public static final String COL_TB_MARC_OFF_LT = "COL_TB_MARC_OFF_LT";
		public static final String COL_TB_MARC_OFF_LG = "COL_TB_MARC_OFF_LG";
		public static final String COL_TB_MARC_OFF_INFO = "COL_TB_MARC_OFF_INFO";
		/**
		 * Holds 1 once updateMarcacaoOffTransmitido has run for a record, and
		 * excluirMarcacoesOffTransmitidas matches that literal 1.
		 */
		public static final String COL_TB_MARC_ENVIADO = "COL_TB_MARC_ENVIADO";
		public static final String COL_TB_MARC_CONFIRMADO = "COL_TB_MARC_CONFIRMADO";

		public static final String COL_NULLABLE = null;

	}

}
