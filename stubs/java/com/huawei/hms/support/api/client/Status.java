// Stand-in for Huawei Mobile Services (com.huawei.hms.support.api.client.Status): the status of a call.
package com.huawei.hms.support.api.client;

public class Status {
    public static final Status SUCCESS = new Status(0, "success");

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{" + statusCode + ", " + statusMessage + "}";
    }
}
