package kz.fentabex.eup;

/**
 * Text labels and CMS attribute OIDs for ESEDO signatures. OID_TIMESTAMP and OID_TIMESTAMP_NUC
 * hold the same value. Fields without final can be reassigned at runtime, which changes them for
 * every user.
 */
public class EsedoConsts {

    /**
     * Carriage return plus line feed, two characters.
     */
    public static final String CR_LF = "\r\n";

    /**
     * Header line of the text form. The labels below end in ": ", so a value can be appended
     * directly.
     */
    public static final String DOCUMENT_BEGIN_CANC_SLED = "SLED 1.0";
    public static final String DOCUMENT_NUMBER_CANC_SLED = "Document Number: ";
    public static final String DOCUMENT_DATE_CANC_SLED = "Document Date: ";
    public static final String DOCUMENT_AUTHOR_CANC_SLED = "Document Author: ";
    public static final String DOCUMENT_ATTACHMENT_CANC_SLED = "Attachment: ";
    /**
     * Like the other labels, the attribute name and the trailing colon-space must match exactly
     * what the reader expects.
     */
    public static final String DOCUMENT_ISNOTVALIDREASON_CANC_SLED = "Document IsNotValidReason: ";

    /**
     * Разделитель имён подписываемых файлов.
     */
    public static String TOSIGN_FILE_NAMES_SEPARATOR = "<>";

    /**
     * OID хэша подписи.
     */
    public static String OID_SIGN_HASH = "1.2.840.113549.1.9.4";

    /**
     * OID названия подписываемых файлов.
     */
    public static String OID_SIGNED_FILE_NAMES = "1.2.840.113549.1.9.77";

    /**
     * OID OCSP - ответа.
     */
    public static String OID_OCSP_RESPONSE = "1.3.6.1.5.5.7.48.1.1";

    /**
     * OID даты и времени подписи.
     */
    public static String OID_SIGN_DATE = "1.2.840.113549.1.9.5";

    /**
     * OID имени субъекта (DN) сертификата.
     */
    public static String OID_DN_NAME = "1.3.6.1.4.1.6801.2.8";

    /**
     * OID фамилии, имени, отчества (ФИО).
     */
    public static String OID_FIO = "2.5.4.3";

    /**
     * OID отметки времени CMS.
     */
    public static String OID_TIMESTAMP = "1.2.840.113549.1.9.16.2.14";

    /**
     * OID типа содержимого.
     */
    public static String OID_CONTENT_TYPE = "1.2.840.113549.1.9.3";

    /**
     * OID описания подписи.
     */
    public static String OID_SIGNING_DESCRIPTION = "1.2.840.113549.1.9.13";


    /**
     * OID типа контента.
     */
    public static String OID_SIGNED_CONTENT_TYPE = "1.2.840.113549.1.7.1";

    /**
     * использование сертификата для подписи сертификата штампа времени.
     */
    public static final String OID_TIMESTAMP_SIGNING = "1.3.6.1.5.5.7.3.8";

    /**
     * использование сертификата для подписи OCSP ответа.
     */
    public static final String OID_OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";

    /**
     * Ограничение использования сертификатов для юридических лиц.
     */
    public static final String OID_CERTPOLICY_JURIDICAL_FOR_SIGN = "1.2.398.3.3.2.1";

    /**
     * Ограничение использования сертификатов физических лиц для подписи.
     */
    public static final String OID_CERTPOLICY_PHISICAL_FOR_SIGN = "1.2.398.3.3.2.3";

    /**
     * Ссылка на OCSP и CRL серверы НУЦ РК.
     */
    public static final String OID_OCSP_OR_CRL_NUC = "1.2.840.113549.1.9.16.2.24";

    /**
     * OID отметки времени НУЦ РК.
     */
    public static final String OID_TIMESTAMP_NUC = "1.2.840.113549.1.9.16.2.14";
}
