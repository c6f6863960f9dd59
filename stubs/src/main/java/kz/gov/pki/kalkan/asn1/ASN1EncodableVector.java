package kz.gov.pki.kalkan.asn1;

import kz.gov.pki.kalkan.asn1.cms.Attribute;

/** Stand-in for the provider's ASN.1 vector: Bouncy Castle's, taking attributes. */
public class ASN1EncodableVector extends org.bouncycastle.asn1.ASN1EncodableVector {

    public void add(Attribute attribute) {
        super.add(attribute);
    }
}
