package kz.gov.pki.kalkan.asn1.cms;

import kz.gov.pki.kalkan.asn1.ASN1EncodableVector;

/** Stand-in for the provider's attribute table: Bouncy Castle's. */
public class AttributeTable extends org.bouncycastle.asn1.cms.AttributeTable {

    public AttributeTable(ASN1EncodableVector attributes) {
        super(attributes);
    }
}
