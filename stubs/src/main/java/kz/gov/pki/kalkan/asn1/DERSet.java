package kz.gov.pki.kalkan.asn1;

import kz.gov.pki.kalkan.asn1.x509.X509Name;

/**
 * Stand-in for the provider's DER SET: Bouncy Castle's, with one constructor for each element type
 * that is put in, so that callers see no Bouncy Castle type.
 */
public class DERSet extends org.bouncycastle.asn1.DERSet {

    public DERSet(DEROctetString element) {
        super(element);
    }

    public DERSet(DERGeneralizedTime element) {
        super(element);
    }

    public DERSet(DERUTF8String element) {
        super(element);
    }

    public DERSet(DERPrintableString element) {
        super(element);
    }

    public DERSet(DERObjectIdentifier element) {
        super(element);
    }

    public DERSet(X509Name element) {
        super(element);
    }
}
