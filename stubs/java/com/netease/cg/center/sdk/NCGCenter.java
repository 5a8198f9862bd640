// Stand-in for the NetEase game-centre SDK (com.netease.cg.center.sdk.NCGCenter): holds the host's auth, download config and image loader.
package com.netease.cg.center.sdk;

import com.netease.cg.center.sdk.auth.NCGAuth;
import com.netease.cg.center.sdk.config.NCGDownLoadConfig;
import com.netease.cg.center.sdk.imageloader.NCGImageLoader;

public final class NCGCenter {
    private static NCGCenter instance;

    private final NCGAuth auth;
    private final NCGDownLoadConfig config;
    private final NCGImageLoader imageLoader;

    private NCGCenter(NCGCenterBuilder builder) {
        this.auth = builder.auth;
        this.config = builder.config;
        this.imageLoader = builder.imageLoader;
    }

    public static NCGCenter getInstance() {
        return instance;
    }

    public NCGAuth getAuth() {
        return auth;
    }

    public NCGDownLoadConfig getConfig() {
        return config;
    }

    public NCGImageLoader getImageLoader() {
        return imageLoader;
    }

    public static class NCGCenterBuilder {
        private NCGAuth auth;
        private NCGDownLoadConfig config;
        private NCGImageLoader imageLoader;

        public NCGCenterBuilder setAuth(NCGAuth auth) {
            this.auth = auth;
            return this;
        }

        public NCGCenterBuilder setConfig(NCGDownLoadConfig config) {
            this.config = config;
            return this;
        }

        public NCGCenterBuilder setImageLoader(NCGImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public NCGCenter build() {
            instance = new NCGCenter(this);
            return instance;
        }
    }
}
