/*
 * Package-visible holder pairing a refresh flag with a cache key string.
 */
package cn.galbelor.zuiyouLite.ui.recommend;

class RecommendOptions {
    boolean refresh;
    String cacheKey;
}
