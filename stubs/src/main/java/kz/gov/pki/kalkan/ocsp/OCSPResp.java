package kz.gov.pki.kalkan.ocsp;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the provider's OCSP response: Bouncy Castle's. */
public class OCSPResp extends org.bouncycastle.cert.ocsp.OCSPResp {

    public OCSPResp(InputStream in) throws IOException {
        super(in);
    }
}
