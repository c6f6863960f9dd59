/*
 * Carries either a Base64 signature in result or an error message in msg; callers treat a null
 * result as failure and read msg for the reason.
 */
package kz.fentabex.eup;

public class ResultWrapper {

    private String _result;
    private String _msg;

    public ResultWrapper() {
    }

    public ResultWrapper(String msg) {
        this._msg = msg;
    }

    public void setResult(String result) {
        this._result = result;
    }

    public String getResult() {
        return _result;
    }

    public void setMsg(String msg) {
        this._msg = msg;
    }

    public String getMsg() {
        return _msg;
    }
}
