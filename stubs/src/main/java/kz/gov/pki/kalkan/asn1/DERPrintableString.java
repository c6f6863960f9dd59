package kz.gov.pki.kalkan.asn1;

import java.nio.charset.StandardCharsets;

/** Stand-in for the provider's PrintableString: Bouncy Castle's, one character a byte. */
public class DERPrintableString extends org.bouncycastle.asn1.DERPrintableString {

    public DERPrintableString(byte[] string) {
        super(new String(string, StandardCharsets.ISO_8859_1));
    }
}
