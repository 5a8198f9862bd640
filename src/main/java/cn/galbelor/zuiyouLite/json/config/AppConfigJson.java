/*
 * Describes the app configuration response: a top-level version and a nested Config holding report
 * reasons, share settings, push-dialog limits, tab visibility values, domains, tips and a feed
 * header. fastjson fills each public field from the key named in its annotation; keys absent from
 * the response leave references null and ints 0. Several sub-blocks are kept as raw JSONObject or
 * Map values, so their inner structure is not fixed by this class.
 */
package cn.galbelor.zuiyouLite.json.config;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

public class AppConfigJson {
    /**
     * Static nested class, so it can be instantiated without an enclosing AppConfigJson instance.
     */
    public static class Config {
        @JSONField(name = "report_post_reasons")
        public List<String> reportPostReasons;

        @JSONField(name = "dirty_words")
        public String dirtyWords;

        @JSONField(name = "report_user_reasons")
        public List<String> reportUserReasons;

        @JSONField(name = "guide_down_review_start_tip")
        public String reviewDownGuide;

        @JSONField(name = "share_topic_desc")
        public String shareTopicDesc;

        /**
         * Kept as a raw JSONObject; the keys inside are not typed here.
         */
        @JSONField(name = "pp_grand_mm")
        public JSONObject grandMM;

        @JSONField(name = "push_global_dialog_max_times")
        public int pushGlobalDialogMaxTimes;

        @JSONField(name = "push_global_dialog_interval_days")
        public int pushGlobalDialogIntervalDays;

        /**
         * This key is capitalised, unlike the snake_case keys around it, so it must be copied
         * exactly as written when editing.
         */
        @JSONField(name = "VoiceDefaultImages")
        public List<Integer> voiceDefaultImages;

        @JSONField(name = "share_domain")
        public String shareDomain;

        /**
         * Share settings stay untyped JSONObject values here and in shareReviewConfig below.
         */
        @JSONField(name = "share_post_config_v2")
        public JSONObject sharePostConfig;

        @JSONField(name = "inapp_domain")
        public String inapp_domain;

        @JSONField(name = "guide_down_review")
        public JSONObject downReview;

        @JSONField(name = "total_https")
        public int totalHttps;

        /**
         * Parsed into the separate FeedFlowHeader class with its title and three buttons.
         */
        @JSONField(name = "feedflow_head")
        public FeedFlowHeader header;

        /**
         * Tab visibility arrives as ints rather than booleans, so consumers compare against a
         * number.
         */
        @JSONField(name = "ppcategory_game_visible")
        public int hasGemeTab;

        @JSONField(name = "ppcategory_movie_visible")
        public int hasMovieTab;

        @JSONField(name = "push_global_dialog_first_days")
        public int pushGlobalDialogFirstDays;

        /**
         * Decoded as a flat string-to-string map.
         */
        @JSONField(name = "ppcategory_guide_config")
        public Map<String, String> guideMap;

        @JSONField(name = "guide_down_review_end_tip")
        public String reviewDownOver;

        @JSONField(name = "share_guide_title")
        public String shareTitle;

        @JSONField(name = "iconType")
        public int iconType;

        @JSONField(name = "market_phone_card_url")
        public String marketCardUrl;

        @JSONField(name = "profession_type")
        public List<String> careerList;    //职业Tag

        @JSONField(name = "report_review_reasons")
        public List<String> reportReviewReasons;

        @JSONField(name = "duanzi_top_url")
        public String duanziTopUrl;

        @JSONField(name = "duanzi_icon")
        public String duanziIcon;

        @JSONField(name = "refresh_header_hint")
        public String refreshHeaderHint;

        @JSONField(name = "report_chat_reasons")
        public List<String> reportChatReasons;

        @JSONField(name = "disgustpost_reasons_new")
        public List<String> disguestReasons;

        @JSONField(name = "feedback_desc")
        public String feedbackDesc;

        @JSONField(name = "share_review_config")
        public JSONObject shareReviewConfig;

        @JSONField(name = "festival_activity_url")
        public String activityUrl;

        @JSONField(name = "share_topic_title")
        public String shareTopicTitle;


    }

    /**
     * The payload sits under the "config" key, not at the top level.
     */
    @JSONField(name = "config")
    public Config config;

    @JSONField(name = "version")
    public int version;
}
