// Stand-in for Huawei Mobile Services (com.huawei.hms.api.Api): names an HMS API a client connects to.
package com.huawei.hms.api;

public class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }
}
