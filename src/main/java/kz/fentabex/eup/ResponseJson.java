package kz.fentabex.eup;

/**
 * Reply to the web page. JSONObject.wrap turns its getters into the reply's fields and leaves out
 * those that are null.
 */
public class ResponseJson<T> {

    private String code;
    private String message;
    private T responseObject;

    public ResponseJson(String code) {
        this.code = code;
    }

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

    public T getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(T responseObject) {
        this.responseObject = responseObject;
    }
}
