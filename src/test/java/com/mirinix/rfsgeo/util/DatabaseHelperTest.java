/*
 * Tests DatabaseHelper on Robolectric's SQLite. Each test builds a new helper on the application
 * context and uses what it reads back. One test creates an old version-1 schema under the file
 * name "rfs.db" and expects the helper to upgrade it. The others cover the ordering and deletion
 * of offline marks, and cache updates that must touch only the matching registration.
 */
package com.mirinix.rfsgeo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirinix.rfsgeo.pojo.Empregado;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Offline mark for registration 12345 at the given time, with fixed coordinates.
     */
    private static MarcacaoOffLine marcacao(String data) {
        MarcacaoOffLine m = new MarcacaoOffLine();
        m.setNumReg("12345");
        m.setData(data);
        m.setLatitude(-25.4);
        m.setLongitude(-49.2);
        return m;
    }

    @Test
    public void bancoDaVersao1GanhaTodasAsColunasNoUpgrade() {
        // Created before any helper exists, so the helper later opens an existing file instead of
        // creating a new one.
        SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("rfs.db"), null);
        // Only the four original employee columns. The newer columns must come from the upgrade.
        antigo.execSQL("CREATE TABLE TB_EMPREGADOS (COL_TB_EMPREGADOS_NUM_REG text primary key, COL_TB_EMPREGADOS_NOME_PROF text, "
                + "COL_TB_EMPREGADOS_CHAVE_PROF text, COL_TB_EMPREGADOS_DATA_LOGIN text)");
        antigo.execSQL("INSERT INTO TB_EMPREGADOS VALUES ('12345', 'Ana', 'C123456', '01/01/2020 08:00')");
        // Sets SQLite's user_version. SQLiteOpenHelper compares it with its own version to decide
        // whether to run onUpgrade.
        antigo.setVersion(1);
        // Closed so the helper opens the file on its own.
        antigo.close();

        DatabaseHelper banco = new DatabaseHelper(app);
        Empregado ana = banco.loadEmpregado("12345");
        assertEquals("Ana", ana.getNomeCompleto());
        // The old row reads usoOffline 0 after the upgrade adds that column.
        assertEquals(Integer.valueOf(0), ana.getUsoOffline());
        assertEquals(1, banco.listarEmpregados().size());
        // SQLite insert returns the new row id, or -1 on failure. A positive id shows the marks
        // table exists after the upgrade.
        assertTrue(banco.insertMarcacaoOff(marcacao("02/01/2020 08:00")) > 0);
    }

    @Test
    public void marcacoesOffListaNovasPrimeiroEExcluiSoAsEnviadas() {
        DatabaseHelper banco = new DatabaseHelper(app);
        // With no rows the helper returns null, not an empty list.
        assertNull(banco.listarMarcacoesOff("12345"));
        banco.insertMarcacaoOff(marcacao("02/01/2020 08:00"));
        banco.insertMarcacaoOff(marcacao("02/01/2020 12:00"));
        banco.insertMarcacaoOff(marcacao("02/01/2020 13:00"));

        // Newest first: 13:00 is index 0 and 08:00 is index 2.
        List<MarcacaoOffLine> lista = banco.listarMarcacoesOff("12345");
        assertEquals("02/01/2020 13:00", lista.get(0).getData());
        assertEquals("02/01/2020 08:00", lista.get(2).getData());
        // Exactly one row is flagged as sent, the 08:00 mark.
        assertEquals(1L, (long) banco.updateMarcacaoOffTransmitido(lista.get(2)));
        // Only flagged rows are deleted, so the count is 1 and the 12:00 and 13:00 marks remain
        // unsent.
        assertEquals(1, (int) banco.excluirMarcacoesOffTransmitidas("12345"));

        lista = banco.listarMarcacoesOff("12345");
        assertEquals(2, lista.size());
        assertFalse(lista.get(0).isEnviado());
        assertFalse(lista.get(1).isEnviado());
        // An unknown registration also gives null.
        assertNull(banco.listarMarcacoesOff("99999"));
    }

    @Test
    public void cacheAtualizaSoOEmpregadoDoRegistro() {
        DatabaseHelper banco = new DatabaseHelper(app);
        Empregado ana = new Empregado(12345L, "Ana", "C123456", "01/01/2020 08:00", 1, "tok", "ALL", null, null, null, null, null, null);
        banco.insertEmpregado(ana);
        // The second insert of the same registration returns -1 and leaves the first row in place.
        assertEquals(-1L, (long) banco.insertEmpregado(ana));

        // In the read-back, the second argument (true) shows as descansouUltimos6Dias 1 and the
        // last argument (false) as possuiHorarioPonto 0.
        assertEquals(1L, (long) banco.updateCache("10/06/2026 09:00", true, "10/06/2026 13:00", "10/06/2026 19:00",
                "intervalo", "12345", "limite", false));
        // An unknown registration updates 0 rows and inserts nothing.
        assertEquals(0L, (long) banco.updateCache("10/06/2026 09:00", true, null, null, null, "99999", null, true));
        Empregado lido = banco.loadEmpregado("12345");
        assertEquals("10/06/2026 09:00", lido.getDataUltimaMarcacao());
        assertEquals(Integer.valueOf(1), lido.getDescansouUltimos6Dias());
        assertEquals(Integer.valueOf(0), lido.getPossuiHorarioPonto());
        assertEquals("10/06/2026 13:00", lido.getDataHoraSugestao());
        assertEquals("limite", lido.getDescricaoLimiteHoraExtra());
        // The helper stamps this field itself. Its value depends on the clock, so only the
        // 16-character length of a "dd/MM/yyyy HH:mm" text is checked.
        assertEquals(16, lido.getDataAtuUltimaMarcacao().length());
        // Still one employee after the duplicate insert and the unmatched update.
        assertEquals(1, (int) banco.countEmpregados());
    }
}
