/*
 * Stand-in for the exam registry, an HTTPS service that this machine lacks. It answers
 * RegistryClient's POST (form fields code or url, and school) from exams.tsv beside it: a code
 * gives its exam's URL and title, a link is matched to an exam by its URL. The reply is the JSON
 * that RegistryClient.resolve reads: ok, url and title, or ok false with an Indonesian error.
 * TLS uses the self-signed localhost key that the build makes with keytool (target/registry.p12).
 *
 * Alone, from the repo root: java stubs/registry/ExamRegistry.java [port]
 */
package registry;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ExamRegistry {
  private static final Path DATA = Path.of("stubs/registry/exams.tsv");
  private static final Path KEY_STORE = Path.of("target/registry.p12");

  private ExamRegistry() {}

  /** Starts the registry on localhost:port, serving the exams in exams.tsv. */
  public static HttpsServer start(int port) throws Exception {
    List<String[]> exams = Files.readAllLines(DATA, StandardCharsets.UTF_8).stream()
        .filter(l -> !l.isBlank() && !l.startsWith("#"))
        .map(l -> l.split("\t"))
        .toList();
    char[] password = "changeit".toCharArray();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(KEY_STORE)) {
      keys.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/resolve", exchange -> answer(exchange, exams));
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange, List<String[]> exams) throws IOException {
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(pair.substring(0, eq),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String code = form.getOrDefault("code", "");
    String url = form.getOrDefault("url", "");
    for (String[] exam : exams) {
      boolean match = code.isEmpty()
          ? trimSlash(exam[1]).equalsIgnoreCase(trimSlash(url))
          : exam[0].equalsIgnoreCase(code);
      if (match) {
        reply(exchange, 200, "{\"ok\":true,\"url\":\"" + json(exam[1])
            + "\",\"title\":\"" + json(exam[2]) + "\"}");
        return;
      }
    }
    reply(exchange, 404, code.isEmpty()
        ? "{\"ok\":false,\"error\":\"Tautan ujian tidak terdaftar.\"}"
        : "{\"ok\":false,\"error\":\"Kode ujian tidak ditemukan.\"}");
  }

  private static String trimSlash(String url) {
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }

  private static String json(String text) {
    return text.replace("\\", "\\\\").replace("\"", "\\\"");
  }

  private static void reply(HttpExchange exchange, int status, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
    start(port);
    System.out.println("Exam registry stand-in on https://localhost:" + port + "/resolve");
  }
}
