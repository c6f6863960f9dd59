package kz.gov.pki.kalkan.asn1.x509;

/** Stand-in for the provider's X.509 name: Bouncy Castle's, parsed from its string form. */
public class X509Name extends org.bouncycastle.asn1.x509.X509Name {

    public X509Name(String dirName) {
        super(dirName);
    }
}
