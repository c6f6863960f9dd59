/*
 * Produces a detached CMS signature over Base64 data sent as JSON and returns a JSON reply.
 * process parses the request, shows a certificate dialog on the JavaFX thread and waits for it,
 * then loads the chosen PKCS12 container with the entered password. It fetches an OCSP response
 * for the signer certificate through getOcspTicket and getOcspPackage, then calls signCMS, which
 * embeds that response among the signed attributes. The key store, alias and CA map are fields
 * shared by these steps, so process must set them before the helpers run, and signCMS clears the
 * key store when it finishes.
 */
package kz.fentabex.eup;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import javax.security.auth.x500.X500Principal;

import kz.gov.pki.kalkan.asn1.ASN1EncodableVector;
import kz.gov.pki.kalkan.asn1.DERGeneralizedTime;
import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import kz.gov.pki.kalkan.asn1.DEROctetString;
import kz.gov.pki.kalkan.asn1.DERPrintableString;
import kz.gov.pki.kalkan.asn1.DERSet;
import kz.gov.pki.kalkan.asn1.DERUTF8String;
import kz.gov.pki.kalkan.asn1.cms.Attribute;
import kz.gov.pki.kalkan.asn1.cms.AttributeTable;
import kz.gov.pki.kalkan.asn1.cryptopro.CryptoProObjectIdentifiers;
import kz.gov.pki.kalkan.asn1.knca.KNCAObjectIdentifiers;
import kz.gov.pki.kalkan.asn1.pkcs.PKCSObjectIdentifiers;
import kz.gov.pki.kalkan.asn1.x509.X509Name;
import kz.gov.pki.kalkan.jce.provider.cms.CMSProcessable;
import kz.gov.pki.kalkan.jce.provider.cms.CMSProcessableByteArray;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedData;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedDataGenerator;
import kz.gov.pki.kalkan.ocsp.CertificateID;
import kz.gov.pki.kalkan.ocsp.OCSPReq;
import kz.gov.pki.kalkan.ocsp.OCSPReqGenerator;
import kz.gov.pki.kalkan.ocsp.OCSPResp;
import kz.gov.pki.kalkan.pkix.checker.KNCAOCSPChecker;
import kz.gov.pki.kalkan.util.encoders.Base64;
import kz.gov.pki.knca.BundleLog;
import kz.gov.pki.knca.BundleProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;
import kz.gov.pki.provider.utils.KeyStoreUtil;
import kz.fentabex.eup.form.CertificateChooser;
import kz.fentabex.eup.model.ErrorModel;
import kz.fentabex.eup.model.StorageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class EupSignerService implements ModuleService {

    /**
     * Taken from the knca.ocspresponderURL system property when it is set, otherwise the public
     * responder default; fixed for the life of the service.
     */
    final String OCSP_URL;

    /**
     * Set by process and read by signCMS; signCMS sets it back to null in its finally block, so
     * every process call must load the container again.
     */
    KeyStore _keyStore = null;
    String _alias = null;

    /**
     * CA certificates keyed by subject, rebuilt on each process call so getOcspTicket can find a
     * certificate's issuer by its issuer principal.
     */
    Map<X500Principal, X509Certificate> _caCertsMap;

    public EupSignerService() {
        OCSP_URL = System.getProperty("knca.ocspresponderURL") == null ? "http://ocsp.pki.gov.kz" : System.getProperty("knca.ocspresponderURL");
    }

    /**
     * Expects a JSON object with a uuid and an args array whose first item is the Base64 data to
     * sign and whose second is the signed file names. Replies with JSON carrying code 200, a
     * message and the Base64 signature, or code 500, the exception text and errorModel's code and
     * message; the request uuid is added to either reply.
     */
    @Override
    public String process(String jsonString, String headers) {
        String resultObjectStr = null;
        ErrorModel errorModel = new ErrorModel();
        // Starts at 500 and is switched to 200 only inside the try, and the catch sets 500 again
        // on any failure.
        ResponseJson<String> responseForJS = new ResponseJson<>("500");
        String uuid = "";

        try {
            responseForJS.setResponseObject(null);
            responseForJS.setCode("200");

            JSONObject jsonObject = new JSONObject(jsonString);
            uuid = jsonObject.optString("uuid");
            JSONArray args = jsonObject.optJSONArray("args");
            String dataToSign = args.get(0).toString();
            String signFileNames = args.get(1).toString();

            // createDialog must run on the JavaFX application thread; the latch makes this thread
            // wait until it returns, and counting down in finally stops the wait from hanging if
            // the dialog throws, so storageInfo is filled before the container is opened.
            CountDownLatch doneLatch = new CountDownLatch(1);
            CertificateChooser chooser = new CertificateChooser();
            StorageInfo storageInfo = new StorageInfo();
            Platform.runLater(() -> {
                try {
                    chooser.createDialog(storageInfo);
                } finally {
                    doneLatch.countDown();
                }

            });

            try {
                doneLatch.await();
            } catch (InterruptedException ex) {
            }

            List<X509Certificate> caCerts = KeyStoreUtil.getDefaultCACerts();
            _caCertsMap = new HashMap<>();
            for (X509Certificate cert : caCerts) {
                _caCertsMap.put(cert.getSubjectX500Principal(), cert);
            }

            _keyStore = KeyStore.getInstance("PKCS12", BundleProvider.KALKAN.getProvider().getName());
            // The container file is opened inside doPrivileged so the read is checked against this
            // module's permissions rather than those of its callers.
            InputStream inputStream = AccessController.doPrivileged(
                    (PrivilegedExceptionAction<FileInputStream>) () -> new FileInputStream(storageInfo.getContainer()));

            try {
                // A failed load is tagged 101, the wrong-password case, then rethrown so the outer
                // catch builds the 500 reply with that code; the stream is closed either way.
                _keyStore.load(inputStream, storageInfo.getPassword().toCharArray());
            } catch (Exception e) {
                errorModel.setCode("101");
                errorModel.setMessage("Ошибка при загрузке сертификата. Возможная причина: введен неверный пароль");
                throw e;
            } finally {
                inputStream.close();
            }
            // When the container holds several entries, the last alias the enumeration yields is
            // the one used for the certificate and the key.
            Enumeration<String> als = _keyStore.aliases();
            while (als.hasMoreElements()) {
                _alias = als.nextElement();
            }

            X509Certificate cert = (X509Certificate) _keyStore.getCertificate(_alias);
            // getOcspTicket returns null on any failure, which is reported here as code 102.
            byte[] ocspResponse = getOcspTicket(cert);
            if (ocspResponse == null) {
                errorModel.setCode("102");
                errorModel.setMessage("Ошибка при формировании подписи. Возможная причина: отсутствие соединения с интернет.");
                throw new Exception("OCSP response generation error. Check internet connection");
            }

            ResultWrapper result = signCMS(Base64.decode(dataToSign), storageInfo.getPassword(), signFileNames,
                    ocspResponse);
            // signCMS reports a failure as a null result; it ends in the 500 response.
            if (result.getResult() == null) {
                throw new Exception(result.getMsg());
            }
            responseForJS.setMessage(result.getMsg());
            responseForJS.setResponseObject(result.getResult());

            // JSONObject.wrap builds the reply from the ResponseJson getters.
            JSONObject resultObject = (JSONObject) JSONObject.wrap(responseForJS);

            resultObjectStr = resultObject.put("uuid", uuid).toString();

        } catch (Exception e) {
            BundleLog.LOG.error("Exception", e);
            responseForJS.setCode("500");
            responseForJS.setMessage(e.toString());
            responseForJS.setResponseObject(errorModel.getCode() + " " + errorModel.getMessage());

            JSONObject resultObject = (JSONObject) JSONObject.wrap(responseForJS);

            resultObjectStr = resultObject.put("uuid", uuid).toString();
        }
        return resultObjectStr;
    }

    /**
     * Signs with the key and certificate under _alias, so process must have loaded _keyStore
     * first. The signed attributes carry a GOST 34.11 hash of the data, the signing time, the file
     * names and the OCSP response when they are not null, the signer's subject DN, the content
     * type and a description. Any failure, including an unsupported algorithm, returns a
     * ResultWrapper holding only the exception message, which may be null; success holds the
     * Base64 signature.
     */
    private ResultWrapper signCMS(byte[] dataToSign, String password, String signFileNames, byte[] ocspResponse) {
        ResultWrapper rw = null;
        try {
            PrivateKey privateKey = (PrivateKey) _keyStore.getKey(_alias, password.toCharArray());
            X509Certificate x509Certificate = (X509Certificate) _keyStore.getCertificate(_alias);
            ASN1EncodableVector attr = new ASN1EncodableVector();
            // This hash is computed by KALKAN with GOST3411 whichever digest the signer later uses
            // for the signature itself.
            MessageDigest messageDigest = MessageDigest.getInstance("GOST3411", "KALKAN");
            messageDigest.reset();

            byte[] hash = messageDigest.digest(dataToSign);
            attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGN_HASH), new DERSet(new DEROctetString(hash))));
            Date currentdate = new Date();
            Attribute signTimeAttribute = new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGN_DATE),
                    new DERSet(new DERGeneralizedTime(currentdate)));
            attr.add(signTimeAttribute);

            // file names
            if (signFileNames != null) {
                attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGNED_FILE_NAMES),
                        new DERSet(new DERUTF8String(signFileNames))));
            }

            // OCSP
            if (ocspResponse != null)
                attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_OCSP_RESPONSE),
                        new DERSet(new DEROctetString(ocspResponse))));

            // OID_DN_NAME
            attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_DN_NAME),
                    new DERSet(new X509Name(x509Certificate.getSubjectDN().getName()))));

            // OID_CONTENT_TYPE
            attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_CONTENT_TYPE),
                    new DERSet(new DERObjectIdentifier(EsedoConsts.OID_SIGNED_CONTENT_TYPE))));

            // signing description
            String descStr = "ESEDO";
            // The buffer is one byte longer than the text, so for ESEDO (5 characters) it has 6
            // bytes and the last one stays zero.
            byte[] descr = new byte[descStr.length() + 1];
            System.arraycopy(descStr.getBytes(), 0, descr, 0, descStr.length());

            attr.add(new Attribute(new DERObjectIdentifier(EsedoConsts.OID_SIGNING_DESCRIPTION),
                    new DERSet(new DERPrintableString(descr))));

            AttributeTable attributeTable = new AttributeTable(attr);
            // The store holds only the signer's own certificate, so the CMS carries no CA chain.
            CertStore chainStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(
                    Arrays.asList(new X509Certificate[] {x509Certificate})), "KALKAN");

            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            BundleLog.LOG.info("SigAlgOID = " + x509Certificate.getSigAlgOID());

            // The digest follows the certificate's own signature algorithm OID: SHA-1 or SHA-256
            // for the two RSA variants and the matching GOST digest for either GOST OID; any other
            // OID throws an exception with no message.
            if (x509Certificate.getSigAlgOID().equals(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId())) {
                generator.addSigner(privateKey, x509Certificate, CMSSignedDataGenerator.DIGEST_SHA1, attributeTable,
                        null);
            } else if (x509Certificate.getSigAlgOID().equals(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId())) {
                generator.addSigner(privateKey, x509Certificate, CMSSignedDataGenerator.DIGEST_SHA256, attributeTable,
                        null);
            } else if (x509Certificate.getSigAlgOID()
                    .equals(KNCAObjectIdentifiers.gost34311_95_with_gost34310_2004.getId())) {
                generator.addSigner(privateKey, x509Certificate, CMSSignedDataGenerator.DIGEST_GOST34311_95,
                        attributeTable, null);
            } else if (x509Certificate.getSigAlgOID()
                    .equals(CryptoProObjectIdentifiers.gostR3411_94_with_gostR34310_2004.getId())) {
                generator.addSigner(privateKey, x509Certificate, CMSSignedDataGenerator.DIGEST_GOST3411_GT,
                        attributeTable, null);
            } else
                throw new Exception();

            generator.addCertificatesAndCRLs(chainStore);

            CMSProcessable content = new CMSProcessableByteArray(dataToSign);
            // Passing false leaves the content out, so the result is a detached signature and a
            // verifier needs the original data.
            CMSSignedData signedData = generator.generate(content, false, "KALKAN");

            byte[] signedDataEncoded = signedData.getEncoded();
            rw = new ResultWrapper();
            rw.setResult(new String(Base64.encode(signedDataEncoded)));
        } catch (Exception e) {
            rw = new ResultWrapper(e.getMessage());
            return rw;
        } finally {
            _keyStore = null;
        }

        return rw;
    }

    private byte[] receiveOCSPResponse(X509Certificate certificate) {
        KNCAOCSPChecker checker = new KNCAOCSPChecker(_caCertsMap);
        try {
            checker.check(certificate);
            return checker.getBasicOCSPResponse().getEncoded();
        } catch (Exception e) {
            BundleLog.LOG.error("receiveOCSPResponse", e);
            return null;
        }
    }

    /**
     * Функция для получения ОСПС-квитанции.
     *
     * @param certificate X509 сертификат.
     * @return квитанцию по ОСПС для данного сертификата.
     */
    private byte[] getOcspTicket(X509Certificate certificate) {
        byte[] ocspTicketArray;
        try {
            // If the issuer is not among the default CA certificates, caCert is null here.
            X509Certificate caCert = _caCertsMap.get(certificate.getIssuerX500Principal());
            // The certificate ID is hashed with SHA-256 and names this serial number under the
            // issuer's certificate.
            byte[] ocspReq = getOcspPackage(certificate.getSerialNumber(), caCert,
                    CertificateID.HASH_SHA256);

            String b64Req = new String(Base64.encode(ocspReq));
            HttpURLConnection con;
            String getUrl = OCSP_URL + "/" + b64Req;

            if (getUrl.length() <= 2) {
                URL url = new URL(getUrl);
                con = (HttpURLConnection) url.openConnection();
            } else {
                URL url = new URL(OCSP_URL);
                con = (HttpURLConnection) url.openConnection();
                // The DER request is sent as a POST body with the OCSP request media type.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/ocsp-request");
                OutputStream os = con.getOutputStream();
                os.write(ocspReq);
                os.close();
            }
            InputStream inputStream = con.getInputStream();
            // The whole OCSPResp is re-encoded and returned, and that is what signCMS embeds as
            // the OCSP attribute.
            OCSPResp response = new OCSPResp(inputStream);
            ocspTicketArray = response.getEncoded();
            con.disconnect();
        } catch (Exception e) {
            // Any error from the lookup, the network or the parsing is logged and becomes a null
            // result.
            BundleLog.LOG.error("getOscpTicket", e);
            ocspTicketArray = null;
        }

        return ocspTicketArray;
    }

    /**
     * Функция возвращает запрос к серверу ОСПС в виде массива байтов.
     *
     * @param serialNr серийный номер сертификата.
     * @param cacert   сертификат ЦУЦ, который выпустил ваш сертифиакт.
     * @param hashAlg  алгоритм хэширования идентификатора сертификата.
     * @return закодированный OCSP-запрос.
     * @throws Exception если произошли ошибки.
     */
    private byte[] getOcspPackage(BigInteger serialNr, Certificate cacert, String hashAlg) throws Exception {

        // The request contains this single certificate ID.
        OCSPReqGenerator gen = new OCSPReqGenerator();
        CertificateID certId = new CertificateID(hashAlg, (X509Certificate) cacert, serialNr, "KALKAN");
        gen.addRequest(certId);
        OCSPReq req = gen.generate();

        return req.getEncoded();
    }
}
