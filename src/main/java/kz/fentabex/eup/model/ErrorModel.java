package kz.fentabex.eup.model;

/**
 * Error code and message that a failed signing call reports in its responseObject.
 */
public class ErrorModel {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
