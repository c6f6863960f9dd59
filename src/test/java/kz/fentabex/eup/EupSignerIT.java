package kz.fentabex.eup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;

import kz.gov.pki.osgi.layer.LayerHost;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The built bundle in Felix, as LayerHost loads it, with a local openssl OCSP responder.
 */
class EupSignerIT {

    static Process responder;
    static LayerHost host;

    @BeforeAll
    static void start() throws Exception {
        responder = new ProcessBuilder("openssl", "ocsp", "-index", "stubs/pki/index.txt", "-CA", "stubs/pki/ca.pem",
                "-rsigner", "stubs/pki/ca.pem", "-rkey", "stubs/pki/ca.key", "-port", "0").start();
        Matcher port = Pattern.compile(":(\\d+) ").matcher(
                new BufferedReader(new InputStreamReader(responder.getInputStream())).readLine());
        port.find();
        System.setProperty("knca.ocspresponderURL", "http://127.0.0.1:" + port.group(1));
        System.setProperty("stubs.cacerts", "stubs/pki/ca.pem");
        Platform.startup(() -> {
        });
        Platform.setImplicitExit(false);
        host = new LayerHost(System.getProperty("bundle.jar"));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
        responder.destroy();
        Platform.exit();
    }

    @Test
    void startRegistersTheModuleThatRepliesWithTheUuid() throws Exception {
        JSONObject reply = new JSONObject(host.process("{\"module\":\"kz.fentabex.eup.eupsigner\",\"uuid\":\"u1\"}"));

        assertEquals("500", reply.getString("code"));
        assertEquals("u1", reply.getString("uuid"));
    }
}
