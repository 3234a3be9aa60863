/*
 * Exercises ControleAplicativo against the ServidorRfs test server: login and the session data it
 * stores, the punch history with its cached last-punch data, and sending offline punches in a
 * batch. Each test calls limpar on the server first, while ControleAplicativo is the shared
 * singleton.
 */
package com.mirinix.rfsgeo.controle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.mirinix.rfsgeo.AppEmTeste;
import com.mirinix.rfsgeo.pojo.ListaMarcacoesHistoricoDTO;
import com.mirinix.rfsgeo.pojo.MarcacaoOffLine;
import com.mirinix.rfsgeo.util.AppDemoUtil;
import com.mirinix.rfsgeo.util.UserNotAuthorizedException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import servidor.ServidorRfs;

/** Login, listas e lote do ControleAplicativo contra o stand-in do servidor. */
@RunWith(RobolectricTestRunner.class)
public class ControleAplicativoTest {

    private final ControleAplicativo controle = ControleAplicativo.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private ServidorRfs servidor;

    @Before
    public void preparar() throws Exception {
        servidor = AppEmTeste.servidor();
        servidor.limpar();
    }

    @Test
    public void loginGuardaSessaoTokenEEmpregado() throws Exception {
        controle.loginEmpregado("C345678", "segredo3", "teste");
        // Logging in a second time with the same key must not duplicate the employee: the count
        // stays 1.
        controle.loginEmpregado("C345678", "segredo3", "teste");
        assertEquals(1, (int) controle.countEmpregados());
        assertEquals("ALM", controle.loadEmpregado("34567").getTipoLiberacao());
        assertEquals("Carla Dias", PrefsController.getNomeEmpregado(app));
        assertEquals("1", PrefsController.getAutorizadoOffline(app));
        // The offline token is AppDemoUtil.gerarToken over key and password joined with no
        // separator, here C345678segredo3, and the same value is stored in preferences and on the
        // employee record.
        assertEquals(AppDemoUtil.gerarToken("C345678segredo3"), PrefsController.getTokenOffEmpregado(app));
        assertEquals(PrefsController.getTokenOffEmpregado(app), controle.loadEmpregado("34567").getTokenOffline());
    }

    @Test
    public void listaDeMarcacoesSoAtualizaOCacheQuandoHaMarcacoes() throws Exception {
        controle.loginEmpregado("C123456", "segredo1", "teste");
        ListaMarcacoesHistoricoDTO vazia = controle.listarMarcacoes(app, "12345");
        assertTrue(vazia.getListaMarcacoesRetorno().isEmpty());
        // An empty history leaves the cached update date null, because the cache changes only when
        // the server returns punches.
        assertNull(controle.loadEmpregado("12345").getDataAtuUltimaMarcacao());

        Date agora = new Date();
        servidor.adicionarMarcacao("12345", agora);
        ListaMarcacoesHistoricoDTO lista = controle.listarMarcacoes(app, "12345");
        // The last punch is kept at minute precision, so the expected value formats the same
        // instant with dd/MM/yyyy HH:mm.
        String minuto = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(agora);
        assertEquals(minuto, lista.getDataHoraUltimaMarcacao());
        assertEquals("1", lista.getListaMarcacoesRetorno().get(0).getProcessado());
        assertTrue(lista.getPossuiHorarioPonto());
        assertEquals("Intervalo após 4 horas de trabalho", lista.getDescricaoSugestao());
        assertEquals(minuto, controle.loadEmpregado("12345").getDataUltimaMarcacao());
        assertEquals(Integer.valueOf(1), controle.loadEmpregado("12345").getPossuiHorarioPonto());
        // atualizarDataHoraAtual gives back a Date for the registration that falls in the same
        // minute as the last punch.
        assertEquals(minuto, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(controle.atualizarDataHoraAtual("12345")));
    }

    @Test
    public void loteComSenhaErradaNaoMarcaEnviadoEOProximoLimpaOsEnviados() throws Exception {
        controle.loginEmpregado("C123456", "segredo1", "teste");
        controle.registrarPontoOffLine("09/06/2026 08:00", "12345", -25.4, -49.2, "a");
        try {
            // A wrong password makes the batch throw UserNotAuthorizedException with the server's
            // message, and the punch is left without the sent flag.
            controle.registrarPontoEmLote("C123456", "errada", "12345", "info", controle.listarMarcacoesOff("12345"));
            fail();
        } catch (UserNotAuthorizedException e) {
            assertEquals("Senha inválida!", e.getMessage());
        }
        assertFalse(controle.listarMarcacoesOff("12345").get(0).isEnviado());

        assertEquals("Ana Paula Souza", controle.registrarPontoEmLote("C123456", "segredo1", "12345", "info", controle.listarMarcacoesOff("12345")).getNome());
        assertTrue(controle.listarMarcacoesOff("12345").get(0).isEnviado());
        controle.registrarPontoOffLine("09/06/2026 12:00", "12345", -25.4, -49.2, "b");
        // The second batch carries only the first listed punch. Afterwards the one local row left
        // is the 12:00 punch, so rows flagged as sent are removed once a later batch succeeds.
        List<MarcacaoOffLine> pendentes = controle.listarMarcacoesOff("12345").subList(0, 1);
        controle.registrarPontoEmLote("C123456", "segredo1", "12345", "info", pendentes);

        List<MarcacaoOffLine> restantes = controle.listarMarcacoesOff("12345");
        assertEquals(1, restantes.size());
        assertEquals("09/06/2026 12:00", restantes.get(0).getData());
        assertEquals(2, servidor.empregado("12345").getMarcacoes().size());
        // The server stores the batch-level info argument, not the per-punch texts a and b.
        assertEquals("info", servidor.empregado("12345").getMarcacoes().get(1).informacoes);
    }
}
