package cn.galbelor.zuiyouLite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solvevio.advertisement.adbasic.bean.AdBasicInfo;
import com.solvevio.advertisement.adbasic.bean.AdCodeMap;
import com.solvevio.advertisement.selfsupport.InMobiAdInfo;
import com.solvevio.advertisement.selfsupport.adbasic.implSelf.SelfFeedAdWrap;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.TestServer;
import cn.galbelor.zuiyouLite.ad.adconfig.AdConfigManager;
import cn.galbelor.zuiyouLite.ad.newTTAd.AdVisitableInfo;
import cn.galbelor.zuiyouLite.common.cache.CacheConfig;
import cn.galbelor.zuiyouLite.server.StandInServer;
import cn.galbelor.zuiyouLite.server.Store;
import cn.galbelor.zuiyouLite.ui.main.MainActivity;
import cn.galbelor.zuiyouLite.ui.postlist.holder.HolderCreator;
import cn.galbelor.zuiyouLite.ui.postlist.holder.SelfNewAdItemHolder;
import cn.galbelor.zuiyouLite.ui.user.SocialTests;

/** Jobs: the fetched ad config is stored and preloaded on the next start; a feed ad slot of the self-served network is filled with the ad the server books on that slot (and shown in the recommend feed); 不感兴趣 on the ad sends the chosen reasons. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private static StandInServer server;
    // an ad entry of the recommend list, as RecommendPostListJson turns it into a placeholder
    private static final String PLACEHOLDER = "{\"c_type\":20,\"extra\":\"e1\",\"list\":[{\"mode\":3,\"adslot\":\"self_feed\"}]}";

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void selfServedSlotIsFilledFromTheServer() throws Exception {
        AdConfigManager.getInstance().checkNewAdCfg(false);
        for (int i = 0; i < 100 && !AdConfigManager.getInstance().isSelfAdEnable(); i++) {
            idle();
        }
        // the first placeholder finds the slot's cache empty and starts its fetch
        AdVisitableInfo first = AdVisitableInfo.generateEmptyAdVisitableInfo(JSON.parseObject(PLACEHOLDER), "feed");
        AdLoader.fillPlaceholder(first, "feed");
        for (int i = 0; i < 100 && server.store().records("/ad/fetch_ads").isEmpty(); i++) {
            idle();
        }
        assertTrue(JSON.toJSONString(server.store().records("/ad/fetch_ads").get(0).body).contains("self_feed"));

        // a later placeholder, once the answer is in the slot's cache, is filled with the server's ad
        AdVisitableInfo next = null;
        for (int i = 0; i < 100 && (next == null || next.localPostType() != 22); i++) {
            idle();
            next = AdVisitableInfo.generateEmptyAdVisitableInfo(JSON.parseObject(PLACEHOLDER), "feed");
            AdLoader.fillPlaceholder(next, "feed");
        }
        assertEquals(22, next.localPostType());
        assertEquals(9001L, next.getId());
        assertEquals("自营广告：新品试用", next.getAdBasicInfo().title);
        SelfFeedAdWrap wrap = (SelfFeedAdWrap) next.getAdBasicInfo().adCore;
        assertEquals("e1", wrap.inMobiAdInfo.extra);
    }

    @Test
    public void recommendFeedShowsTheSelfServedAdRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen asks for the ad config a few seconds after it shows
        SocialTests.settle(5000);
        RecyclerView list = main.findViewById(R.id.recommend_post_list);
        View refresh = list;
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        // a pull fills the page's placeholder from the slot's cache, which the previous pull's fetch stocked
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < 3 && !(row instanceof SelfNewAdItemHolder); i++) {
            ((SmartRefreshLayout) refresh).autoRefresh();
            SocialTests.settle(2000);
            // the server puts the placeholder after the page's second post
            list.scrollToPosition(2);
            SocialTests.settle(300);
            row = list.findViewHolderForAdapterPosition(2);
        }
        assertTrue(String.valueOf(row), row instanceof SelfNewAdItemHolder);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        assertTrue(SocialTests.texts(row.itemView).toString(), SocialTests.shows(SocialTests.texts(row.itemView), "自营广告：新品试用"));
        // the fill report names the self slot as the one that filled
        boolean filled = false;
        for (Store.Record r : server.store().records("/ad/report_ad_exception")) {
            String body = JSON.toJSONString(r.body);
            filled |= body.contains("self_feed") && body.contains("\"succ\":1");
        }
        assertTrue(filled);

        // 不感兴趣 lists the ad's reasons; the first starts chosen, a tap adds another, and both reach the server
        row.itemView.findViewById(R.id.tedium).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popupmenu_uninteresting));
        SocialTests.settle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(SocialTests.texts(dialog).toString(), SocialTests.texts(dialog).containsAll(Arrays.asList("看过了", "内容质量差", "重复出现")));
        SocialTests.clickText(dialog, "重复出现");
        dialog.findViewById(R.id.tedium_confirm).performClick();
        SocialTests.settle(1000);
        String disgust = JSON.toJSONString(server.store().records("/ad/disgust").get(0).body);
        assertTrue(disgust, disgust.contains("\"adid\":9001") && disgust.contains("\"reasons\":[1,3]"));
    }

    @Test
    public void fetchedConfigIsStoredAndPreloadedOnTheNextStart() throws Exception {
        AdConfigManager.getInstance().checkNewAdCfg(true);
        SharedPreferences prefs = CacheConfig.getAdConfigPrefs();
        for (int i = 0; i < 100 && prefs.getString("KEY_AD_CFG_INFONSTRING", "").isEmpty(); i++) {
            idle();
        }
        assertTrue(prefs.getString("KEY_AD_CFG_INFONSTRING", "").contains("self_feed"));

        // the next start: a new process has no config manager and no slot loaders, only the stored config
        Field instance = AdConfigManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field loaders = AdLoader.class.getDeclaredField("adCache");
        loaders.setAccessible(true);
        ((Map<?, ?>) loaders.get(null)).clear();
        int before = server.store().records("/ad/fetch_ads").size();
        assertTrue(AdConfigManager.getInstance().isSelfAdEnable());
        List<Store.Record> fetches = server.store().records("/ad/fetch_ads");
        for (int i = 0; i < 100 && fetches.size() == before; i++) {
            idle();
            fetches = server.store().records("/ad/fetch_ads");
        }
        assertTrue(fetches.size() > before);
        assertTrue(JSON.toJSONString(fetches.get(before).body).contains("self_feed"));
    }

    @Test
    public void videoAdWithoutVideoUrlsShowsAsAnImageAd() throws Exception {
        SelfNewAdItemHolder row = selfAdRow(1, new AdCodeMap());
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ad_video_player).getVisibility());
    }

    @Test
    public void rowWithoutTypeCodeReportsItsImpressions() throws Exception {
        SelfNewAdItemHolder row = selfAdRow(0, null);
        row.reportImpression();
        row.reportViewImpression();
        // hidden after the dwell delay, so the dwell report runs too
        SocialTests.settle(1200);
        row.onItemHidden();
        String sent = "";
        for (int i = 0; i < 100 && !(sent.contains("\"ad_impression\"") && sent.contains("\"ad_view_impression\"")); i++) {
            idle();
            sent = "";
            for (Store.Record r : server.store().records("/stat/ad_actions")) {
                String body = JSON.toJSONString(r.body);
                sent += body.contains("row_extra") ? body : "";
            }
        }
        assertTrue(sent, sent.contains("\"ad_impression\"") && sent.contains("\"ad_view_impression\""));
    }

    // a self-served feed row bound to an ad of the given mode that carries no video urls
    private static SelfNewAdItemHolder selfAdRow(int mode, AdCodeMap typeCode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        InMobiAdInfo info = new InMobiAdInfo();
        info.id = 9101L;
        info.mode = mode;
        AdBasicInfo basic = new AdBasicInfo();
        basic.adCore = new SelfFeedAdWrap(info);
        basic.adTypeCode = typeCode;
        basic.extra = "row_extra";
        AdVisitableInfo ad = new AdVisitableInfo();
        ad.setType(22);
        ad.setAdBasicInfo(basic);
        SelfNewAdItemHolder row = new SelfNewAdItemHolder(activity, parent);
        row.bind(ad, HolderCreator.PostFromType.FROM_RECOMMEND);
        return row;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
