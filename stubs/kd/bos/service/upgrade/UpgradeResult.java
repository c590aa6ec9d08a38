package kd.bos.service.upgrade;

/**
 * Stand-in for the host platform's upgrade result: whether a hook succeeded, and why not.
 */
public class UpgradeResult {
    private boolean success;
    private String errorInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
