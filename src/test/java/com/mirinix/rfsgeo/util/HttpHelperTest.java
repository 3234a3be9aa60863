/*
 * Starts a JDK HttpServer on loopback, shared by every test in the class. The first path segment
 * selects the response: a numeric segment becomes the status, "eco" returns the request body, and
 * "lento" waits 2 s and then answers 200. A second segment becomes a {"detail":...} body; without
 * it the body is "erro interno". The tests check how HttpHelper turns each status into an
 * exception and message, for GET and for POST. They also lower the private TIMEOUT by reflection
 * to cause a timeout, and connect to a closed port.
 */
package com.mirinix.rfsgeo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** O mapeamento de erros HTTP que o login, a marcação e as listas usam. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private static HttpServer http;
    private static String url;

    @BeforeClass
    public static void subir() throws Exception {
        // Port 0 lets the system pick a free port. A backlog of 0 uses the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            // The leading slash makes partes[0] empty. "/404/nao-achou" gives ["", "404",
            // "nao-achou"].
            String[] partes = ex.getRequestURI().getPath().split("/");
            if (partes[1].equals("lento")) {
                try {
                    // 2000 ms is well beyond the 300 ms timeout set in the timeout test.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (partes[1].equals("eco")) {
                // The JSON sent by doPost comes back unchanged.
                corpo(ex, 200, ex.getRequestBody().readAllBytes());
                return;
            }
            // Example: "/401/sem-acesso" answers 401 with {"detail":"sem-acesso"}; "/500" answers
            // 500 with "erro interno".
            int codigo = partes[1].equals("lento") ? 200 : Integer.parseInt(partes[1]);
            corpo(ex, codigo, (partes.length > 2 ? "{\"detail\":\"" + partes[2] + "\"}" : "erro interno").getBytes(StandardCharsets.UTF_8));
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private static void corpo(HttpExchange ex, int codigo, byte[] corpo) throws IOException {
        // Declares the exact body length. In this API a length of 0 would mean a chunked body.
        ex.sendResponseHeaders(codigo, corpo.length);
        ex.getResponseBody().write(corpo);
        ex.close();
    }

    @AfterClass
    public static void parar() {
        http.stop(0);
    }

    /**
     * Requires exactly AppDemoException, not a subclass, and returns its message. A GET that does
     * not throw fails the test.
     */
    private static String mensagemDoGet(String caminho) {
        try {
            HttpHelper.doGet(url + caminho, "UTF-8");
        } catch (Exception e) {
            assertEquals(AppDemoException.class, e.getClass());
            return e.getMessage();
        }
        throw new AssertionError("sem exceção");
    }

    /**
     * Returns whatever was thrown, so the caller can check the exception class.
     */
    private static Exception erroDoPost(String caminho) {
        try {
            HttpHelper.doPost(url + caminho, "{}", "UTF-8");
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("sem exceção");
    }

    @Test
    public void getTrazODetailDos4xx() throws Exception {
        // On 200 the body is returned as is.
        assertEquals("{\"detail\":\"ok\"}", HttpHelper.doGet(url + "/200/ok", "UTF-8"));
        // For GET, 401 and 403 both give AppDemoException whose message is the detail text.
        assertEquals("sem-acesso", mensagemDoGet("/401/sem-acesso"));
        assertEquals("proibido", mensagemDoGet("/403/proibido"));
        // Other 4xx codes get the prefix with the status and the detail.
        assertEquals("Falha de comunicação: status 404 - nao-achou", mensagemDoGet("/404/nao-achou"));
        // A body without a detail ends the message with "...".
        assertEquals("Falha de comunicação: status 500 - ...", mensagemDoGet("/500"));
    }

    @Test
    public void postSeparaNaoAutorizadoDeProibido() {
        Exception e = erroDoPost("/401/senha-errada");
        // Unlike GET, POST gives distinct exception types for 401 and 403.
        assertEquals(UserNotAuthorizedException.class, e.getClass());
        assertEquals("senha-errada", e.getMessage());
        e = erroDoPost("/403/bloqueado");
        assertEquals(UserForbiddenException.class, e.getClass());
        assertEquals("bloqueado", e.getMessage());
        // Other statuses fall back to the generic prefixed message.
        e = erroDoPost("/422/dados");
        assertEquals(AppDemoException.class, e.getClass());
        assertEquals("Falha de comunicação: status 422 - dados", e.getMessage());
    }

    @Test
    public void postDeMapaVaiComoJsonELeituraFalhaViraIOException() throws Exception {
        // The map is sent as JSON, and the value "C 1" keeps its space.
        assertEquals("{\"chave\":\"C 1\"}", HttpHelper.doPost(url + "/eco", Collections.singletonMap("chave", "C 1"), "UTF-8"));
        // A stream that fails on its first read. IOUtils.toString turns the failure into an
        // IOException with its own fixed message.
        InputStream quebrado = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("fim inesperado");
            }
        };
        try {
            IOUtils.toString(quebrado, "UTF-8");
            fail();
        } catch (IOException e) {
            assertEquals("Erro ao ler o conteúdo!", e.getMessage());
        }
    }

    @Test
    public void demoraAlemDoTimeoutViraFalhaDeComunicacao() throws Exception {
        // TIMEOUT is read and set by reflection, lowered to 300 ms and restored in finally, so a
        // failed assertion cannot leave the short value in place.
        Field timeout = HttpHelper.class.getDeclaredField("TIMEOUT");
        timeout.setAccessible(true);
        int original = timeout.getInt(null);
        timeout.setInt(null, 300);
        try {
            assertEquals("Falha de comunicação: timeout!", mensagemDoGet("/lento"));
            assertEquals("Falha de comunicação: timeout!", erroDoPost("/lento").getMessage());
        } finally {
            timeout.setInt(null, original);
        }
        try {
            // Port 1 on loopback normally refuses the connection. This gives the generic "Falha de
            // comunicação!" message, distinct from the timeout message.
            HttpHelper.doGet("http://127.0.0.1:1/fechado", "UTF-8");
            fail();
        } catch (AppDemoException e) {
            assertEquals("Falha de comunicação!", e.getMessage());
        }
    }
}
