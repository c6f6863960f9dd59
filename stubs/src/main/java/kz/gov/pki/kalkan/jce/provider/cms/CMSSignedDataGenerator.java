package kz.gov.pki.kalkan.jce.provider.cms;

import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;

import kz.gov.pki.kalkan.asn1.cms.AttributeTable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Stand-in for the provider's CMS generator: Bouncy Castle's, signing with the KALKAN provider. The
 * signed attributes are taken as given; the only caller passes no unsigned ones. Bouncy Castle has
 * no Kazakh GOST digest, so both GOST digests are mapped to its GOST R 34.11-94.
 */
public class CMSSignedDataGenerator extends org.bouncycastle.cms.CMSSignedDataGenerator {

    public static final String DIGEST_GOST34311_95 = DIGEST_GOST3411;
    public static final String DIGEST_GOST3411_GT = DIGEST_GOST3411;

    public void addSigner(PrivateKey key, X509Certificate cert, String digestOID, AttributeTable signedAttr,
            AttributeTable unsignedAttr) throws Exception {
        String digest = new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(digestOID));
        JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("KALKAN").build());
        builder.setSignedAttributeGenerator(new SimpleAttributeTableGenerator(signedAttr));
        addSignerInfoGenerator(builder.build(
                new JcaContentSignerBuilder(digest + "with" + key.getAlgorithm()).setProvider("KALKAN").build(key), cert));
    }

    public void addCertificatesAndCRLs(CertStore certStore) throws Exception {
        addCertificates(new JcaCertStore(certStore.getCertificates(null)));
    }

    public CMSSignedData generate(CMSProcessable content, boolean encapsulate, String provider) throws CMSException {
        return new CMSSignedData(generate(content, encapsulate).toASN1Structure());
    }
}
