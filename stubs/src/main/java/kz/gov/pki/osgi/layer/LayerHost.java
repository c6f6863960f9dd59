package kz.gov.pki.osgi.layer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;

import kz.gov.pki.osgi.layer.api.ModuleService;

import org.apache.felix.framework.FrameworkFactory;
import org.json.JSONObject;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the desktop signing layer's host program. It runs an Apache Felix framework that
 * exports the layer's packages, org.json and JavaFX, installs and starts the module bundle given as
 * the argument, then hands each JSON line on stdin to the ModuleService registered under the
 * line's "module" and prints the reply as one line on stdout.
 */
public class LayerHost {

    static final String SYSTEM_PACKAGES = String.join(",", "kz.gov.pki.kalkan.asn1", "kz.gov.pki.kalkan.asn1.cms",
            "kz.gov.pki.kalkan.asn1.cryptopro", "kz.gov.pki.kalkan.asn1.knca", "kz.gov.pki.kalkan.asn1.pkcs",
            "kz.gov.pki.kalkan.asn1.x509", "kz.gov.pki.kalkan.jce.provider.cms", "kz.gov.pki.kalkan.ocsp",
            "kz.gov.pki.kalkan.pkix.checker", "kz.gov.pki.kalkan.util.encoders", "kz.gov.pki.knca",
            "kz.gov.pki.osgi.layer.api", "kz.gov.pki.provider.utils", "org.json", "javafx.application",
            "javafx.collections", "javafx.event", "javafx.geometry", "javafx.scene", "javafx.scene.control",
            "javafx.scene.image", "javafx.scene.layout", "javafx.scene.text", "javafx.stage");

    private final Framework framework;

    public LayerHost(String bundleJar) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, SYSTEM_PACKAGES);
        framework = new FrameworkFactory().newFramework(config);
        framework.start();
        framework.getBundleContext().installBundle(new File(bundleJar).toURI().toString()).start();
    }

    public String process(String message) throws Exception {
        String module = new JSONObject(message).getString("module");
        BundleContext context = framework.getBundleContext();
        ServiceReference<?>[] refs = context.getServiceReferences(ModuleService.class.getName(), "(module=" + module + ")");
        if (refs == null) {
            throw new IllegalArgumentException("No module " + module);
        }
        return ((ModuleService) context.getService(refs[0])).process(message, "{}");
    }

    public void stop() throws Exception {
        framework.stop();
        framework.waitForStop(0);
    }

    public static void main(String[] args) throws Exception {
        Platform.startup(() -> {
        });
        Platform.setImplicitExit(false);
        LayerHost host = new LayerHost(args[0]);
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            try {
                out.println(host.process(line));
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        host.stop();
        Platform.exit();
    }
}
