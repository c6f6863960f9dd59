package kz.gov.pki.provider.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the provider's CA store: the certificates in the PEM file named by -Dstubs.cacerts. */
public class KeyStoreUtil {

    public static List<X509Certificate> getDefaultCACerts() throws Exception {
        List<X509Certificate> certs = new ArrayList<>();
        String file = System.getProperty("stubs.cacerts");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                CertificateFactory.getInstance("X.509").generateCertificates(in).forEach(c -> certs.add((X509Certificate) c));
            }
        }
        return certs;
    }
}
