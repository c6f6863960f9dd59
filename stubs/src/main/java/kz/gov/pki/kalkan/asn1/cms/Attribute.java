package kz.gov.pki.kalkan.asn1.cms;

import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import kz.gov.pki.kalkan.asn1.DERSet;

/** Stand-in for the provider's CMS attribute: Bouncy Castle's. */
public class Attribute extends org.bouncycastle.asn1.cms.Attribute {

    public Attribute(DERObjectIdentifier attrType, DERSet attrValues) {
        super(attrType, attrValues);
    }
}
