package kz.gov.pki.kalkan.asn1.knca;

import kz.gov.pki.kalkan.asn1.cryptopro.CryptoProObjectIdentifiers;
import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;

/**
 * Stand-in for the provider's KNCA identifiers. Bouncy Castle has no Kazakh GOST algorithms, so the
 * signature algorithm is mapped to its GOST R 34.11-94 with GOST R 34.10-2001.
 */
public interface KNCAObjectIdentifiers {

    DERObjectIdentifier gost34311_95_with_gost34310_2004 = CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004;
}
