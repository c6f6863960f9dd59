package kz.gov.pki.kalkan.ocsp;

import org.bouncycastle.cert.ocsp.OCSPReqBuilder;

/** Stand-in for the provider's OCSP request generator: an unsigned request through Bouncy Castle's builder. */
public class OCSPReqGenerator {

    private final OCSPReqBuilder builder = new OCSPReqBuilder();

    public void addRequest(CertificateID certId) {
        builder.addRequest(certId);
    }

    public OCSPReq generate() throws Exception {
        return new OCSPReq(builder.build().getEncoded());
    }
}
