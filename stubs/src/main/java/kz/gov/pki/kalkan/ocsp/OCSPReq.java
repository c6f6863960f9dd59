package kz.gov.pki.kalkan.ocsp;

import java.io.IOException;

/** Stand-in for the provider's OCSP request: Bouncy Castle's. */
public class OCSPReq extends org.bouncycastle.cert.ocsp.OCSPReq {

    OCSPReq(byte[] request) throws IOException {
        super(request);
    }
}
