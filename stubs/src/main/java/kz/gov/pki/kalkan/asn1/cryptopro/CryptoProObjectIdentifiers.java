package kz.gov.pki.kalkan.asn1.cryptopro;

import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;

/** Stand-in for the provider's CryptoPro identifiers: GOST R 34.11-94 with GOST R 34.10-2001, as Bouncy Castle has it. */
public interface CryptoProObjectIdentifiers {

    DERObjectIdentifier gostR3411_94_with_gostR34310_2004 = new DERObjectIdentifier(
            org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001.getId());
}
