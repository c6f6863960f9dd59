/*
 * Loads the signing bundle into a Felix framework through LayerHost and checks what its module
 * replies to JSON messages. Before any test runs, start launches an openssl OCSP responder, passes
 * its URL and the CA file to the bundle through system properties and starts JavaFX. The tests
 * share the static responder and host and run in the order given by @Order. The signing tests open
 * the bundle's dialog, pick a key container through the GTK file chooser, type a password and wait
 * for the reply. The last test kills the responder, so it has to stay last.
 */
package kz.fentabex.eup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import kz.gov.pki.osgi.layer.LayerHost;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The built bundle in Felix, as LayerHost loads it, with a local openssl OCSP responder. The dialog
 * is driven as a user drives it: its controls on the JavaFX thread, the GTK file chooser by xdotool.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EupSignerIT {

    static final byte[] DATA = "hello".getBytes(StandardCharsets.UTF_8);

    static Process responder;
    static LayerHost host;

    @BeforeAll
    static void start() throws Exception {
        responder = new ProcessBuilder("openssl", "ocsp", "-index", "stubs/pki/index.txt", "-CA", "stubs/pki/ca.pem",
                "-rsigner", "stubs/pki/ca.pem", "-rkey", "stubs/pki/ca.key", "-port", "0").start();
        Matcher port = Pattern.compile(":(\\d+) ").matcher(
                new BufferedReader(new InputStreamReader(responder.getInputStream())).readLine());
        port.find();
        // The bundle reads both properties: the OCSP checker posts to this URL, and KeyStoreUtil
        // loads its CA certificates from this file.
        System.setProperty("knca.ocspresponderURL", "http://127.0.0.1:" + port.group(1));
        System.setProperty("stubs.cacerts", "stubs/pki/ca.pem");
        // JavaFX has to be started once before the runLater calls. Turning off implicit exit keeps
        // the toolkit alive when a dialog closes, so later tests can still open windows.
        Platform.startup(() -> {
        });
        Platform.setImplicitExit(false);
        host = new LayerHost(System.getProperty("bundle.jar"));
    }

    @AfterAll
    static void stop() throws Exception {
        // The framework is stopped first and the responder after it. Test 3 may already have
        // destroyed the responder, and destroying it again is harmless.
        host.stop();
        responder.destroy();
    }

    @Test
    @Order(1)
    void startRegistersTheModuleThatRepliesWithTheUuid() throws Exception {
        // The message has no "args". The module still answers, echoing the uuid with code 500.
        JSONObject reply = new JSONObject(host.process("{\"module\":\"kz.fentabex.eup.eupsigner\",\"uuid\":\"u1\"}"));

        assertEquals("500", reply.getString("code"));
        assertEquals("u1", reply.getString("uuid"));
    }

    @Test
    @Order(2)
    void signReturnsDetachedCmsAfterTheDialog() throws Exception {
        // The reply arrives only once the dialog has been submitted, so process runs on another
        // thread while this one drives the dialog.
        CompletableFuture<String> reply = sendSign();
        Stage dialog = window("Zan Komegi");
        assertFalse(dialog.getIcons().get(0).isError());
        assertTrue(fx(() -> node(dialog, ".label", "Заң көмегі") != null));
        TextField path = fx(() -> (TextField) dialog.getScene().getRoot().lookup(".text-field"));
        // The path field is disabled, so it can only be filled through the chooser.
        assertTrue(path.isDisabled());

        choose(dialog, "stubs/pki/user.p12");
        // The button is fired without waiting for fire to return, so that this thread can go
        // straight on to look for the alert window.
        Platform.runLater(() -> ((Button) node(dialog, ".button", "Подписать")).fire());
        Stage alert = window("Внимание");
        // Pressing the button with no password brings up this warning and leaves the dialog open.
        assertEquals("Необходимо указать сертификат и пароль", ((DialogPane) alert.getScene().getRoot()).getContentText());
        assertTrue(dialog.isShowing());
        Platform.runLater(alert::close);
        JSONObject json = submit(dialog, "123456", reply);

        assertEquals("200", json.getString("code"));
        // responseObject holds the Base64 of the DER-encoded CMS. Signed content of null means the
        // data is detached.
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(json.getString("responseObject")));
        assertNull(cms.getSignedContent());
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID())
                .iterator().next();
        assertEquals(new X500Name("CN=Test User,O=Fentabex"), cert.getSubject());
        // The hash attribute has to equal the GOST 34.11 digest of DATA, computed here with Bouncy
        // Castle.
        assertArrayEquals(MessageDigest.getInstance("GOST3411", new BouncyCastleProvider()).digest(DATA),
                ((ASN1OctetString) attribute(signer, EsedoConsts.OID_SIGN_HASH)).getOctets());
        assertNotNull(attribute(signer, EsedoConsts.OID_SIGN_DATE));
        // The second argument of the sign message comes back unchanged as the file-names
        // attribute.
        assertEquals("a.pdf<>b.pdf", attribute(signer, EsedoConsts.OID_SIGNED_FILE_NAMES).toString());
        OCSPResp ocsp = new OCSPResp(((ASN1OctetString) attribute(signer, EsedoConsts.OID_OCSP_RESPONSE)).getOctets());
        // Bouncy Castle represents the good status as null, so null means the responder reported
        // the certificate as good.
        assertNull(((BasicOCSPResp) ocsp.getResponseObject()).getResponses()[0].getCertStatus());
        assertEquals(cert.getSubject(), X500Name.getInstance(attribute(signer, EsedoConsts.OID_DN_NAME)));
        assertEquals(EsedoConsts.OID_SIGNED_CONTENT_TYPE, attribute(signer, EsedoConsts.OID_CONTENT_TYPE).toString());
        assertEquals("ESEDO\0", attribute(signer, EsedoConsts.OID_SIGNING_DESCRIPTION).toString());
        // The certificate in user.p12 holds an RSA key, and the signature is checked over the DER
        // encoding of the signed attributes.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(new JcaX509CertificateConverter().getCertificate(cert).getPublicKey());
        signature.update(signer.getEncodedSignedAttributes());
        assertTrue(signature.verify(signer.getSignature()));
    }

    @Test
    @Order(3)
    void signErrorPaths() throws Exception {
        // The reply's responseObject starts with the error code, for example "101 …" for a
        // container that cannot be opened with this password.
        JSONObject wrongPassword = sign("stubs/pki/user.p12", "wrong");
        assertEquals("500", wrongPassword.getString("code"));
        assertTrue(wrongPassword.getString("responseObject").startsWith("101 Ошибка при загрузке сертификата"));

        JSONObject otherAlgorithm = sign("stubs/pki/user-sha512.p12", "123456");
        assertEquals("500", otherAlgorithm.getString("code"));

        // waitFor makes sure the responder is gone before signing, so that the OCSP request fails
        // and the reply carries code 102.
        responder.destroy();
        responder.waitFor();
        JSONObject noOcsp = sign("stubs/pki/user.p12", "123456");
        assertEquals("500", noOcsp.getString("code"));
        assertTrue(noOcsp.getString("responseObject").startsWith("102 "));
    }

    static CompletableFuture<String> sendSign() {
        // The args are the Base64 of DATA and the file names. The uuid "s1" is what submit checks
        // for.
        String message = new JSONObject().put("module", "kz.fentabex.eup.eupsigner").put("uuid", "s1")
                .put("args", new Object[] {Base64.getEncoder().encodeToString(DATA), "a.pdf<>b.pdf"}).toString();
        return CompletableFuture.supplyAsync(() -> {
            try {
                return host.process(message);
            } catch (Exception e) {
                // A supplier cannot throw checked exceptions. The wrapped exception reaches the
                // caller as an ExecutionException from reply.get.
                throw new IllegalStateException(e);
            }
        });
    }

    static JSONObject sign(String container, String password) throws Exception {
        CompletableFuture<String> reply = sendSign();
        Stage dialog = window("Zan Komegi");
        choose(dialog, container);
        return submit(dialog, password, reply);
    }

    static JSONObject submit(Stage dialog, String password, CompletableFuture<String> reply) throws Exception {
        // Filling in the password and pressing the button both happen on the FX thread, and this
        // thread waits until both are done.
        fx(() -> {
            ((PasswordField) dialog.getScene().getRoot().lookup(".password-field")).setText(password);
            ((Button) node(dialog, ".button", "Подписать")).fire();
            return null;
        });
        // Signing includes the OCSP round trip, so the wait is longer here than for the FX calls.
        JSONObject json = new JSONObject(reply.get(60, TimeUnit.SECONDS));
        assertEquals("s1", json.getString("uuid"));
        return json;
    }

    /** Opens the file chooser with the dialog's button and types the container's path into it. */
    static void choose(Stage dialog, String container) throws Exception {
        String file = new File(container).getAbsolutePath();
        Platform.runLater(() -> ((Button) node(dialog, ".button", "Выбрать...")).fire());
        // --sync blocks until a visible window with the chooser's title appears. If several match,
        // the first id is used.
        String chooser = xdotool("search", "--sync", "--onlyvisible", "--name", "Выбрать...").split("\n")[0];
        xdotool("windowfocus", "--sync", chooser);
        // Ctrl+L opens the GTK chooser's location entry, so the path can be typed in.
        xdotool("key", "ctrl+l");
        xdotool("type", file);
        // GTK completes the typed path in the background and drops a Return that comes before.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(1000);
            if (xdotool("search", "--onlyvisible", "--name", "Выбрать...").isEmpty()) {
                break;
            }
            xdotool("key", "Return");
        }
        // Once a file is chosen, the dialog puts its absolute path into the path field.
        assertEquals(file, fx(() -> ((TextField) dialog.getScene().getRoot().lookup(".text-field")).getText()));
    }

    static String xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).start();
        // Exit codes are not checked. A search that finds nothing gives an empty string, which is
        // what the chooser loop tests for.
        process.waitFor(20, TimeUnit.SECONDS);
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Polls the window list on the FX thread up to 100 times, 100 ms apart, so a window has about
     * ten seconds to appear.
     */
    static Stage window(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            Window window = fx(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())).findFirst().orElse(null));
            if (window != null) {
                return (Stage) window;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window " + title);
    }

    static Node node(Stage stage, String selector, String text) {
        // Matches on exact text among nodes with the style class and gives null if none matches.
        // Each node found has to be Labeled, or the cast fails.
        return stage.getScene().getRoot().lookupAll(selector).stream()
                .filter(n -> text.equals(((Labeled) n).getText())).findFirst().orElse(null);
    }

    static ASN1Encodable attribute(SignerInformation signer, String oid) {
        // Gives the first value of the signed attribute with this OID. If the attribute is absent,
        // get returns null and this throws.
        return signer.getSignedAttributes().get(new ASN1ObjectIdentifier(oid)).getAttrValues().getObjectAt(0);
    }

    /**
     * Runs the call on the FX thread and waits up to ten seconds. Calling it from the FX thread
     * itself would only time out, and an exception from the call comes back wrapped in an
     * ExecutionException.
     */
    static <T> T fx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
