/*
 * Named file-type filters for file choosers, each pairing a display description with glob
 * patterns; all has no patterns, and CertificateChooser adds no filter for it.
 */
package kz.fentabex.eup.model;

public enum FileExtension {
    all("All files"),
    pkcs12("pkcs12 files (*.p12, *.pfx, *.jks)", "*.p12", "*.pfx", "*.jks"),
    cert("cert files (*.crt, *.cer)", "*.crt", "*.cer"),
    cms("cms", "*.cms");

    private String[] exts;
    private String desc;

    public String[] getExts() {
        return exts;
    }

    public String getDesc() {
        return desc;
    }

    FileExtension(String desc, String... exts) {
        this.exts = exts;
        this.desc = desc;
    }
}
