package kz.gov.pki.kalkan.asn1;

import java.util.Date;

/** Stand-in for the provider's GeneralizedTime: Bouncy Castle's. */
public class DERGeneralizedTime extends org.bouncycastle.asn1.DERGeneralizedTime {

    public DERGeneralizedTime(Date time) {
        super(time);
    }
}
