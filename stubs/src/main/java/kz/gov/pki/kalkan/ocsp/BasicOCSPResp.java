package kz.gov.pki.kalkan.ocsp;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;

/** Stand-in for the provider's basic OCSP response: Bouncy Castle's. */
public class BasicOCSPResp extends org.bouncycastle.cert.ocsp.BasicOCSPResp {

    public BasicOCSPResp(BasicOCSPResponse resp) {
        super(resp);
    }
}
