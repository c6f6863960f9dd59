package kz.gov.pki.kalkan.asn1;

/** Stand-in for the provider's OCTET STRING: Bouncy Castle's. */
public class DEROctetString extends org.bouncycastle.asn1.DEROctetString {

    public DEROctetString(byte[] string) {
        super(string);
    }
}
