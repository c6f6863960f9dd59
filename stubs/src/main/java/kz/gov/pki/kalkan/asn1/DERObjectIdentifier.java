package kz.gov.pki.kalkan.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** Stand-in for the provider's object identifier: Bouncy Castle's. */
public class DERObjectIdentifier extends ASN1ObjectIdentifier {

    public DERObjectIdentifier(String identifier) {
        super(identifier);
    }
}
