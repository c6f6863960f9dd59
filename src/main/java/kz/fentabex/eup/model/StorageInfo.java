package kz.fentabex.eup.model;

/**
 * Key container path and password, as the certificate dialog fills them in.
 */
public class StorageInfo {

    private String container;
    private String password;

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
