/*
 * Stand-in (stubs/) do servidor REST da empresa (/rfsweb/rest/api), que não pode ser tido aqui.
 * Escrito a partir do que ControleAplicativo e HttpHelper chamam e leem. Os empregados vêm de
 * empregados.csv, ao lado deste arquivo; as marcações recebidas ficam em memória.
 *
 * Regras do stand-in:
 * - login: chave e senha do arquivo; senão 401 com "detail".
 * - verifica-local-qualquer: naBase quando a distância até a base cabe no raio; autorizado quando
 *   naBase, ou fora da base com liberação ALL (o dia todo) ou ALM (das 11h às 15h).
 * - marcacoes-qualquer e marcacoes-lote: chave e senha conferidas (senão 401); cada marcação é
 *   guardada com a sua data e posição (no lote, a data que o aparelho gravou).
 * - processado: "1" (recebida) para as marcações de hoje, "2" (enviada) para as de ontem, "3"
 *   (processada) para as mais antigas.
 * - descansouUltimos6Dias: houve, nos últimos 6 dias até agora, um intervalo de 24 horas ou mais
 *   sem marcação.
 * - sugestao e limiteHoraExtra (só com horário de ponto e marcação hoje): com número ímpar de
 *   marcações hoje (trabalhando), a sugestão é a última + 4 horas e o limite é a primeira de hoje
 *   + 10 horas (8 horas e 2 extras); com número par (no intervalo), a sugestão é a última + 1 hora
 *   e não há limite.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorRfs {

    static final String BASE = "/rfsweb/rest/api";
    private static final Pattern ROTA_EMPREGADO = Pattern.compile(BASE + "/v[23]/empregados/([^/]+)/(.+)");
    private static final long HORA = 3600_000L;

    /** Um empregado do arquivo, com as marcações que o servidor recebeu dele. */
    public static class Empregado {
        final String chave, senha, nome, registro, tipoLiberacao, base;
        final boolean offline, possuiHorarioPonto;
        final double latitude, longitude, raio;
        final List<Marcacao> marcacoes = new ArrayList<>();

        Empregado(String[] c) {
            chave = c[0]; senha = c[1]; nome = c[2]; registro = c[3];
            offline = "S".equals(c[4]); tipoLiberacao = c[5]; base = c[6];
            latitude = Double.parseDouble(c[7]); longitude = Double.parseDouble(c[8]);
            raio = Double.parseDouble(c[9]); possuiHorarioPonto = "S".equals(c[10]);
        }

        public synchronized List<Marcacao> getMarcacoes() {
            return new ArrayList<>(marcacoes);
        }
    }

    /** Uma marcação recebida. */
    public static class Marcacao {
        public final Date data;
        public final double latitude, longitude;
        public final String informacoes;

        Marcacao(Date data, double latitude, double longitude, String informacoes) {
            this.data = data; this.latitude = latitude; this.longitude = longitude; this.informacoes = informacoes;
        }
    }

    private final Map<String, Empregado> empregados = new LinkedHashMap<>();
    private HttpServer http;
    private volatile long deslocamentoRelogio;

    public ServidorRfs(Path arquivoEmpregados) throws IOException {
        for (String linha : Files.readAllLines(arquivoEmpregados, StandardCharsets.UTF_8)) {
            if (!linha.isBlank() && !linha.startsWith("#")) {
                Empregado e = new Empregado(linha.split(";"));
                empregados.put(e.registro, e);
            }
        }
    }

    /** Sobe numa porta livre de 127.0.0.1 e devolve a URL base da API. */
    public String iniciar() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE, this::atender);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void parar() {
        http.stop(0);
    }

    public Empregado empregado(String registro) {
        return empregados.get(registro);
    }

    /** Uma marcação feita antes (por exemplo em outro aparelho), com a sua data. */
    public void adicionarMarcacao(String registro, Date data) {
        Empregado e = empregados.get(registro);
        synchronized (e) {
            e.marcacoes.add(new Marcacao(data, e.latitude, e.longitude, "outro aparelho"));
        }
    }

    /** Acerta o relógio do servidor (a hora que ele informa e usa nas regras); null volta à hora real. */
    public void ajustarRelogio(Date agoraDoServidor) {
        deslocamentoRelogio = agoraDoServidor == null ? 0 : agoraDoServidor.getTime() - System.currentTimeMillis();
    }

    private Date agora() {
        return new Date(System.currentTimeMillis() + deslocamentoRelogio);
    }

    /** Esquece todas as marcações recebidas. */
    public void limpar() {
        deslocamentoRelogio = 0;
        for (Empregado e : empregados.values()) {
            synchronized (e) {
                e.marcacoes.clear();
            }
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        JsonObject resposta;
        try {
            String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject pedido = corpo.isBlank() ? new JsonObject() : JsonParser.parseString(corpo).getAsJsonObject();
            resposta = rotear(ex.getRequestMethod(), ex.getRequestURI().getPath(), pedido);
        } catch (ErroHttp e) {
            codigo = e.codigo;
            resposta = new JsonObject();
            resposta.addProperty("detail", e.getMessage());
        } catch (RuntimeException e) {
            codigo = 400;
            resposta = new JsonObject();
            resposta.addProperty("detail", "Requisição inválida: " + e.getMessage());
        }
        byte[] bytes = resposta.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject rotear(String metodo, String caminho, JsonObject pedido) {
        if ("POST".equals(metodo) && caminho.equals(BASE + "/v2/login")) {
            return login(pedido);
        }
        Matcher m = ROTA_EMPREGADO.matcher(caminho);
        if (!m.matches()) {
            throw new ErroHttp(404, "Recurso não encontrado: " + caminho);
        }
        Empregado e = empregados.get(m.group(1));
        if (e == null) {
            throw new ErroHttp(404, "Empregado não encontrado: " + m.group(1));
        }
        String rota = metodo + " " + m.group(2);
        switch (rota) {
            case "GET data-hora-atual": {
                JsonObject r = new JsonObject();
                r.addProperty("dataHoraAtual", formatar(agora()));
                return r;
            }
            case "POST verifica-local-qualquer":
                return verificarLocal(e, pedido.get("latitude").getAsDouble(), pedido.get("longitude").getAsDouble());
            case "POST marcacoes-qualquer":
                return marcar(e, pedido);
            case "POST marcacoes-lote":
                return marcarLote(e, pedido);
            case "GET marcacoes":
                return listarMarcacoes(e);
            default:
                throw new ErroHttp(404, "Recurso não encontrado: " + caminho);
        }
    }

    private JsonObject login(JsonObject pedido) {
        String chave = texto(pedido, "username");
        for (Empregado e : empregados.values()) {
            if (e.chave.equalsIgnoreCase(chave) && e.senha.equals(texto(pedido, "password"))) {
                JsonObject r = new JsonObject();
                r.addProperty("nome", e.nome);
                r.addProperty("numReg", Long.parseLong(e.registro));
                r.addProperty("chave", e.chave);
                r.addProperty("dataHoraLogin", formatar(agora()));
                r.addProperty("indicOffline", e.offline);
                r.addProperty("tipoLiberacaoForaBase", e.tipoLiberacao);
                return r;
            }
        }
        throw new ErroHttp(401, "Chave ou senha inválida!");
    }

    private JsonObject verificarLocal(Empregado e, double latitude, double longitude) {
        double distancia = distanciaEmMetros(e.latitude, e.longitude, latitude, longitude);
        boolean naBase = distancia <= e.raio;
        Calendar relogio = Calendar.getInstance();
        relogio.setTime(agora());
        int hora = relogio.get(Calendar.HOUR_OF_DAY);
        boolean liberado = "ALL".equals(e.tipoLiberacao) || ("ALM".equals(e.tipoLiberacao) && hora >= 11 && hora < 15);
        boolean autorizado = naBase || liberado;
        JsonObject r = new JsonObject();
        r.addProperty("apelidoEndereco", naBase ? e.base : "fora da base");
        r.addProperty("naBase", naBase);
        r.addProperty("autorizado", autorizado);
        r.addProperty("mensagem", naBase ? "Você está na " + e.base + "."
                : (autorizado ? "Fora da base (" + Math.round(distancia) + " m), liberado para marcar."
                : "Você está fora da base (" + Math.round(distancia) + " m da " + e.base + ")!"));
        return r;
    }

    private void conferirSenha(Empregado e, JsonObject pedido) {
        if (!e.chave.equalsIgnoreCase(texto(pedido, "chave")) || !e.senha.equals(texto(pedido, "senha"))) {
            throw new ErroHttp(401, "Senha inválida!");
        }
    }

    private JsonObject marcar(Empregado e, JsonObject pedido) {
        conferirSenha(e, pedido);
        Marcacao marcacao = new Marcacao(agora(), pedido.get("latitude").getAsDouble(),
                pedido.get("longitude").getAsDouble(), texto(pedido, "informacoesAdicionais"));
        synchronized (e) {
            e.marcacoes.add(marcacao);
        }
        JsonObject r = new JsonObject();
        r.addProperty("nome", e.nome);
        r.addProperty("dataHora", formatar(marcacao.data));
        r.addProperty("mensagem", "Marcação registrada com sucesso!");
        return r;
    }

    private JsonObject marcarLote(Empregado e, JsonObject pedido) {
        conferirSenha(e, pedido);
        List<Marcacao> recebidas = new ArrayList<>();
        for (JsonElement item : pedido.getAsJsonArray("listaMarcacaoInDTO")) {
            JsonObject o = item.getAsJsonObject();
            recebidas.add(new Marcacao(ler(texto(o, "data")), o.get("latitude").getAsDouble(),
                    o.get("longitude").getAsDouble(), texto(o, "informacoesAdicionais")));
        }
        synchronized (e) {
            e.marcacoes.addAll(recebidas);
        }
        JsonObject r = new JsonObject();
        r.addProperty("nome", e.nome);
        return r;
    }

    private JsonObject listarMarcacoes(Empregado e) {
        List<Marcacao> marcacoes = e.getMarcacoes();
        marcacoes.sort((a, b) -> b.data.compareTo(a.data));
        Date agora = agora();
        Date hoje = zerarHora(agora);
        Date ontem = new Date(hoje.getTime() - 24 * HORA);

        JsonArray lista = new JsonArray();
        List<Marcacao> deHoje = new ArrayList<>();
        for (Marcacao m : marcacoes) {
            JsonObject o = new JsonObject();
            o.addProperty("data", formatar(m.data));
            o.addProperty("dataExibicao", formatar(m.data));
            o.addProperty("processado", !m.data.before(hoje) ? "1" : (!m.data.before(ontem) ? "2" : "3"));
            lista.add(o);
            if (!m.data.before(hoje)) {
                deHoje.add(0, m);
            }
        }

        String sugestao = "", descricaoSugestao = "", limite = "", descricaoLimite = "";
        if (e.possuiHorarioPonto && !deHoje.isEmpty()) {
            Date ultima = deHoje.get(deHoje.size() - 1).data;
            if (deHoje.size() % 2 == 1) {
                sugestao = formatar(new Date(ultima.getTime() + 4 * HORA));
                descricaoSugestao = "Intervalo após 4 horas de trabalho";
                limite = formatar(new Date(deHoje.get(0).data.getTime() + 10 * HORA));
                descricaoLimite = "Limite de 2 horas extras no dia";
            } else {
                sugestao = formatar(new Date(ultima.getTime() + HORA));
                descricaoSugestao = "Retorno do intervalo de 1 hora";
            }
        }

        JsonObject r = new JsonObject();
        r.add("listaRegistro", lista);
        r.addProperty("ultimaMarcacao", marcacoes.isEmpty() ? "" : formatar(marcacoes.get(0).data));
        r.addProperty("descansouUltimos6Dias", descansou(marcacoes, agora));
        r.addProperty("possuiHorarioPonto", e.possuiHorarioPonto);
        r.addProperty("sugestao", sugestao);
        r.addProperty("descricaoSugestao", descricaoSugestao);
        r.addProperty("limiteHoraExtra", limite);
        r.addProperty("descricaoLimiteHoraExtra", descricaoLimite);
        return r;
    }

    /** Marcações da mais nova para a mais antiga; procura 24 horas seguidas sem marcação. */
    private static boolean descansou(List<Marcacao> marcacoes, Date agora) {
        long inicio = agora.getTime() - 6 * 24 * HORA;
        long fim = agora.getTime();
        for (Marcacao m : marcacoes) {
            if (m.data.getTime() < inicio) {
                break;
            }
            if (fim - m.data.getTime() >= 24 * HORA) {
                return true;
            }
            fim = m.data.getTime();
        }
        return fim - inicio >= 24 * HORA;
    }

    private static double distanciaEmMetros(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Date zerarHora(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement v = o.get(campo);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static String formatar(Date data) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(data);
    }

    private static Date ler(String data) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(data);
        } catch (Exception e) {
            throw new ErroHttp(400, "Data inválida: " + data);
        }
    }

    private static class ErroHttp extends RuntimeException {
        final int codigo;

        ErroHttp(int codigo, String mensagem) {
            super(mensagem);
            this.codigo = codigo;
        }
    }
}
