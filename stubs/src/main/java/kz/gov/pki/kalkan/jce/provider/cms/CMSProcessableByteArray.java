package kz.gov.pki.kalkan.jce.provider.cms;

/** Stand-in for the provider's byte array CMS content: Bouncy Castle's. */
public class CMSProcessableByteArray extends org.bouncycastle.cms.CMSProcessableByteArray implements CMSProcessable {

    public CMSProcessableByteArray(byte[] bytes) {
        super(bytes);
    }
}
