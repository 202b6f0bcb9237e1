package signin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's sign-in service at https://p60-uc.example and https://api.example, which
 * can't be had here. It serves HTTPS on 127.0.0.1:443 with the certificate in the JVM's trust store
 * (made by build/android.sh), and answers the four posts from what they carry. stubs/hosts points
 * both names at this machine. It runs in-process, in the tests and the start command.
 */
public class SignInService {
    private final SecureRandom random = new SecureRandom();
    /** The last SMS code issued to each phone. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** One cuid per phone. */
    private final Map<String, String> cuids = new ConcurrentHashMap<>();
    /** Whether each verified cuid is an adult. */
    private final Map<String, Boolean> adults = new ConcurrentHashMap<>();
    private HttpsServer server;

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The code that the last SMS to this phone carried, or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String time = exchange.getRequestHeaders().getFirst("time");
        JsonObject reply;
        if (!md5(body + time).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            reply = code(1002);
        } else {
            reply = answer(exchange.getRequestURI().getPath(), JsonParser.parseString(body).getAsJsonObject());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String path, JsonObject post) {
        switch (path) {
            case "/p60/uc/user/lyn/verifyCode": {
                String phone = text(post, "phone");
                if (phone == null) {
                    return error("缺少手机号");
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return code(0);
            }
            case "/p60/uc/user/auth": {
                String phone = text(post, "phone");
                if (phone == null || !codes.getOrDefault(phone, "").equals(text(post, "verifyCode"))) {
                    return code(401);
                }
                JsonObject data = new JsonObject();
                data.addProperty("cuid", cuids.computeIfAbsent(phone, p -> UUID.randomUUID().toString()));
                JsonObject reply = code(0);
                reply.add("data", data);
                return reply;
            }
            case "/p60/uc/user/verify/idCard/check": {
                Boolean adult = adults.get(String.valueOf(text(post, "cuid")));
                return code(adult == null ? 2 : adult ? 0 : 1);
            }
            case "/p60/uc/user/verify/idCard": {
                LocalDate birth = birthDate(text(post, "id_card"));
                String name = text(post, "name");
                String cuid = text(post, "cuid");
                LocalDate today = LocalDate.now();
                if (birth == null || birth.isAfter(today) || name == null || name.isEmpty() || cuid == null) {
                    return error("身份信息有误");
                }
                boolean adult = Period.between(birth, today).getYears() >= 18;
                adults.put(cuid, adult);
                return code(adult ? 0 : 1);
            }
            default:
                return error("未知接口");
        }
    }

    /** Characters 7 to 14 of an 18-character ID number as a date, or null. */
    private static LocalDate birthDate(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return null;
        }
        try {
            return LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String text(JsonObject post, String name) {
        JsonElement value = post.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = code(500);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** As the app signs: md5 in 32 hex digits. */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
