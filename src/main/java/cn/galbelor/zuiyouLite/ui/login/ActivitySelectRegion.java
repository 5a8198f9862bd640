/*
 * Lets the user pick a phone region and returns the choice to the activity that started this one
 * for a result. Regions come from a string array resource; they are built into entities on an I/O
 * thread and handed to the indexed list on the main thread, where four fixed regions sit in a
 * header above them. Typing in the search box shows a second list filtered against the loaded
 * regions. That filtering works only once loading has finished and stored the list. Tapping an
 * item in either list sends back the part of its name from the first space onward and closes the
 * screen.
 */
package cn.galbelor.zuiyouLite.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.melsania.location.adapter.RegionIndexAdapter;
import cn.melsania.location.model.RegionEntity;
import cn.melsania.location.widget.AbstractHeaderAdapter;
import cn.melsania.location.widget.EntityWrapper;
import cn.melsania.location.widget.IndexLayout;
import cn.melsania.location.widget.IndexableAdapter;
import cn.melsania.location.widget.SimpleHeaderAdapter;
import cn.galbelor.zuiyouLite.R;
import cn.galbelor.zuiyouLite.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

public class ActivitySelectRegion extends BaseActivity {
    @BindView(R.id.region_index_layout)
    IndexLayout indexLayout;
    private RegionIndexAdapter indexAdapter;

    @BindView(R.id.region_search_list)
    RecyclerView searchResult;
    @BindView(R.id.region_search_edit)
    EditText searchEdit;
    @BindView(R.id.region_search_nothing)
    View searchEmpty;
    @BindView(R.id.region_search_layout)
    View searchLayout;
    @BindView(R.id.region_back)
    View back;

    private Unbinder unbinder;
    /**
     * Regions from the completed load; null until loadRegions delivers, so any search before then
     * ends in the empty view.
     */
    private List<RegionEntity> regions;
    private RegionSearchAdapter regionSearchAdapter;

    /**
     * Launches this screen for a result; the chosen value comes back in the result intent under
     * kRegionCode with RESULT_OK.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity,
                ActivitySelectRegion.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_region);
        // Binding must come before init, since init uses the injected views at once.
        unbinder = ButterKnife.bind(this);

        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind is skipped if binding never happened; it nulls the injected view fields, which is
        // why the search callbacks check searchEmpty for null.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * The adapters are set up before loadRegions, so its main-thread callback finds indexAdapter
     * ready.
     */
    private void init() {
        initListeners();

        initIndexLayout();
        initSearchResult();
        initPlaceholder();

        loadRegions();
    }

    private void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box hides the search overlay and leaves the indexed list in view. Any
                // text shows the overlay and searches the lowercased text, e.g. typing 'Xi'
                // searches 'xi'.
                if (TextUtils.isEmpty(s)) {
                    searchLayout.setVisibility(View.GONE);
                } else {
                    searchLayout.setVisibility(View.VISIBLE);
                    searchRegions(s.toString().toLowerCase());
                }
            }
        });
    }

    private void searchRegions(final String keyword) {
        // Runs on an I/O thread and reports failure instead of an empty list. An unloaded region
        // list and a search with no match both reach the error handler, which shows the
        // nothing-found view.
        Observable.create((Observable.OnSubscribe<List<RegionEntity>>) subscriber -> {

            if (regions == null || regions.isEmpty()) {
                subscriber.onError(new Throwable());
                return;
            }

            List<RegionEntity> results = new ArrayList<>();
            for (RegionEntity region : regions) {
                // A region matches if its name contains the keyword anywhere, or if its pinyin
                // starts with it.
                if (region.name.contains(keyword) || region.pinyin.startsWith(keyword)) {
                    results.add(region);
                }
            }

            if (results.isEmpty()) {
                subscriber.onError(new Throwable());
            } else {
                subscriber.onNext(results);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(results-> {
                    // Back on the main thread, a match replaces the search list's contents and
                    // hides the empty view.
                    if (regionSearchAdapter != null) {
                        regionSearchAdapter.setRegions(results);
                    }
                    if (searchEmpty != null) {
                        searchEmpty.setVisibility(View.GONE);
                    }
                }, e-> {
                    if (searchEmpty != null) {
                        searchEmpty.setVisibility(View.VISIBLE);
                    }
                });


    }

    // 索引列表及置顶地区
    private void initIndexLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        indexLayout.setLayoutManager(layoutManager);
        indexLayout.setCompareMode(2);

        indexAdapter = new RegionIndexAdapter(this);
        indexAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<RegionEntity>() {
            @Override
            public void onItemClick(View view, int position, int lpos, RegionEntity entity) {
                // Names hold a region label, a space, then the code, as in '中国 +86'. For that name
                // indexOf returns 2 and substring(2) yields ' +86', keeping the space. A name with
                // no space, or one starting with a space, returns nothing.
                if (entity == null || TextUtils.isEmpty(entity.name)) {
                    return;
                }
                int index = entity.name.indexOf(" ");
                if (index > 0) {
                    returnRegion(entity.name.substring(index));
                }
            }
        });
        indexLayout.setAdapter(indexAdapter);
        // The fixed regions from createRegions are shown in a header above the indexed entries.
        SimpleHeaderAdapter helper = new SimpleHeaderAdapter(indexAdapter, null, null, createRegions());
        indexLayout.addHeaderAdapter(helper);

        helper.setOnItemHeaderClickListener(new AbstractHeaderAdapter.OnItemHeaderClickListener<RegionEntity>() {
            @Override
            public void onItemClick(View header, int index, RegionEntity t) {

            }
        });

        indexLayout.refresh();
    }

    /**
     * Sets RESULT_OK with the code under kRegionCode and closes the screen, so the caller receives
     * the choice.
     */
    private void returnRegion(String region) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("kRegionCode", region);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Only name is set on these entities, in the same label-space-code form that the click
     * handlers split at the space.
     */
    private List<RegionEntity> createRegions() {
        List<RegionEntity> regions = new ArrayList<>();

        RegionEntity chinaRegion = new RegionEntity();
        chinaRegion.name = "中国 +86";
        regions.add(chinaRegion);

        RegionEntity hanKongRegion = new RegionEntity();
        hanKongRegion.name = "中国香港 +852";
        regions.add(hanKongRegion);

        RegionEntity aoRegion = new RegionEntity();
        aoRegion.name = "中国澳门 +853";
        regions.add(aoRegion);

        RegionEntity taiRegion = new RegionEntity();
        taiRegion.name = "中国台湾 +886";
        regions.add(taiRegion);
        return regions;
    }


    // 搜索结果
    private void initSearchResult() {
        searchResult.setLayoutManager(new LinearLayoutManager(this));
        regionSearchAdapter = new RegionSearchAdapter();
        // Same selection rule as the indexed list: the text from the first space onward is
        // returned.
        regionSearchAdapter.setItemClickListener(new RegionSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RegionEntity city) {
                if (city == null || TextUtils.isEmpty(city.name)) {
                    return;
                }
                int index = city.name.indexOf(" ");
                if (index > 0) {
                    returnRegion(city.name.substring(index));
                }
            }
        });
        searchResult.setAdapter(regionSearchAdapter);
    }

    private void initPlaceholder() {

    }

    // 加载地区
    private void loadRegions() {
        Observable.create((Observable.OnSubscribe<List<RegionEntity>>) subscriber -> {
            // The resource is read off the main thread here; each string becomes an entity's name,
            // with no other field set.
            List<String> strRegions = Arrays.asList(
                    getResources().getStringArray(R.array.region));
            List<RegionEntity> regions = new ArrayList<>();
            for (String str : strRegions) {
                RegionEntity region = new RegionEntity();
                region.name = str;
                regions.add(region);
            }
            subscriber.onNext(regions);
            subscriber.onCompleted();
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<RegionEntity>>() {
                    @Override
                    public void call(List<RegionEntity> list) {
                        // A load that finishes after the screen starts closing is dropped, and
                        // regions stays unset.
                        if (isFinishing()) {
                            return;
                        }
                        if (indexAdapter == null) {
                            return;
                        }
                        indexAdapter.setDatas(list, new IndexableAdapter.IndexCallback<RegionEntity>() {
                            @Override
                            public void onFinished(List<EntityWrapper<RegionEntity>> sections) {

                            }
                        });
                        // regions is assigned only after the adapter has its data, so search works
                        // on the same list just passed to the index.
                        regions = list;
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }
}
