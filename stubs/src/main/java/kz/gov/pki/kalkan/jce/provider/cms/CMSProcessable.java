package kz.gov.pki.kalkan.jce.provider.cms;

import org.bouncycastle.cms.CMSTypedData;

/** Stand-in for the provider's CMS content: Bouncy Castle's typed content. */
public interface CMSProcessable extends CMSTypedData {
}
