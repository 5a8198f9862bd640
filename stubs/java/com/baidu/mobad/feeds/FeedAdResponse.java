// Stand-in for the Baidu ad SDK (com.baidu.mobad.feeds.FeedAdResponse): a feed ad with its instance info (never produced here).
package com.baidu.mobad.feeds;

import com.baidu.mobads.vo.XAdInstanceInfo;

public interface FeedAdResponse extends NativeResponse {
    XAdInstanceInfo getAdInfo();
}
