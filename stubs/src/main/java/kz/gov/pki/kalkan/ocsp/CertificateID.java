package kz.gov.pki.kalkan.ocsp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Stand-in for the provider's OCSP certificate id: Bouncy Castle's, hashed with the named provider. */
public class CertificateID extends org.bouncycastle.cert.ocsp.CertificateID {

    public static final String HASH_SHA256 = "2.16.840.1.101.3.4.2.1";

    public CertificateID(String hashAlgorithm, X509Certificate issuerCert, BigInteger number, String provider)
            throws Exception {
        super(new JcaDigestCalculatorProviderBuilder().setProvider(provider).build()
                .get(new AlgorithmIdentifier(new ASN1ObjectIdentifier(hashAlgorithm))),
                new JcaX509CertificateHolder(issuerCert), number);
    }
}
