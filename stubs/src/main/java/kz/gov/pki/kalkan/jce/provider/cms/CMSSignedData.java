package kz.gov.pki.kalkan.jce.provider.cms;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSException;

/** Stand-in for the provider's signed data: Bouncy Castle's. */
public class CMSSignedData extends org.bouncycastle.cms.CMSSignedData {

    CMSSignedData(ContentInfo sigData) throws CMSException {
        super(sigData);
    }
}
