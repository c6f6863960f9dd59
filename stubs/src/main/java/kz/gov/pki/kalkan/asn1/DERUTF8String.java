package kz.gov.pki.kalkan.asn1;

/** Stand-in for the provider's UTF8String: Bouncy Castle's. */
public class DERUTF8String extends org.bouncycastle.asn1.DERUTF8String {

    public DERUTF8String(String string) {
        super(string);
    }
}
