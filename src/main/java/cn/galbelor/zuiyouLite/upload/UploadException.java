package cn.galbelor.zuiyouLite.upload;

public class UploadException extends Exception {

    /**
     * false when another way of uploading would fail the same way.
     */
    public boolean isNeedRetry = true;

    public UploadException(String message) {
        super(message);
    }

    public UploadException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
