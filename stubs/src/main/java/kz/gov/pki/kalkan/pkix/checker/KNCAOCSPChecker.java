package kz.gov.pki.kalkan.pkix.checker;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import kz.gov.pki.kalkan.ocsp.BasicOCSPResp;
import kz.gov.pki.kalkan.ocsp.CertificateID;
import kz.gov.pki.kalkan.ocsp.OCSPReqGenerator;
import kz.gov.pki.kalkan.ocsp.OCSPResp;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.cert.ocsp.CertificateStatus;

/**
 * Stand-in for the provider's OCSP checker: asks the responder at knca.ocspresponderURL about a
 * certificate whose issuer is in the CA map, and keeps the basic response.
 */
public class KNCAOCSPChecker {

    private final Map<X500Principal, X509Certificate> caCerts;
    private BasicOCSPResp basicOCSPResponse;

    public KNCAOCSPChecker(Map<X500Principal, X509Certificate> caCerts) {
        this.caCerts = caCerts;
    }

    public void check(X509Certificate cert) throws Exception {
        OCSPReqGenerator gen = new OCSPReqGenerator();
        gen.addRequest(new CertificateID(CertificateID.HASH_SHA256, caCerts.get(cert.getIssuerX500Principal()),
                cert.getSerialNumber(), "KALKAN"));
        HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("knca.ocspresponderURL")).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/ocsp-request");
        try (OutputStream os = con.getOutputStream()) {
            os.write(gen.generate().getEncoded());
        }
        OCSPResp resp = new OCSPResp(con.getInputStream());
        if (resp.getStatus() != OCSPResp.SUCCESSFUL) {
            throw new CertPathValidatorException("OCSP response status " + resp.getStatus());
        }
        basicOCSPResponse = new BasicOCSPResp(BasicOCSPResponse.getInstance(
                ((org.bouncycastle.cert.ocsp.BasicOCSPResp) resp.getResponseObject()).getEncoded()));
        if (basicOCSPResponse.getResponses()[0].getCertStatus() != CertificateStatus.GOOD) {
            throw new CertPathValidatorException("Certificate status is not good");
        }
    }

    public BasicOCSPResp getBasicOCSPResponse() {
        return basicOCSPResponse;
    }
}
