/*
 * A TabHost in which each tab tag maps to a Fragment class; switching tabs detaches the old
 * fragment and adds or reattaches the new one in a single transaction inside a content
 * FrameLayout. setupWithFragments must run before any tab is added, since it supplies the Context,
 * FragmentManager and container id that addFragmentTab and the switching code use. Fragments
 * change only while attached is true. onAttachedToWindow first pairs each TabInfo with any
 * fragment the FragmentManager already holds under its tag, detaches every one except the current
 * tab's, and then shows the current tab. The current tag survives state saving through SavedState.
 */
package cn.galbelor.zuiyouLite.ui.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * 每个 Tab 对应一个 Fragment 的 TabHost, Fragment 放在内容 FrameLayout 中
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private Context context;

    //用于保存tab
    private final ArrayList<TabInfo> tabs = new ArrayList<>();

    /**
     * TabInfo whose fragment is shown now; doTabChanged compares against it to skip reselection
     * and to know what to detach.
     */
    private TabInfo lastTab;
    private FrameLayout contentFrame;

    private FragmentManager fragmentManager;
    /**
     * Starts as the android:inflatedId attribute value and is replaced by the id passed to
     * setupWithFragments.
     */
    private int containerId;
    /**
     * Filled by callers through setOnTabChangedListener; the TabHost itself always calls this
     * class's onTabChanged.
     */
    private OnTabChangeListener externalTabChangeListener;


    @Override
    public void onTabChanged(String tabId) {
        // While detached, a selection change only updates the TabHost; onAttachedToWindow later
        // brings the fragments in line with the current tag.
        if (attached) {
            FragmentTransaction transaction = doTabChanged(tabId, null);
            if (transaction != null) {
                // commitAllowingStateLoss lets the switch go through even after the host's state
                // was saved, but such a change is then missing from that saved state.
                transaction.commitAllowingStateLoss();
            }
        }
        if (externalTabChangeListener != null) {
            externalTabChangeListener.onTabChanged(tabId);
        }
    }

    /**
     * Builds the transaction for switching to tabId without committing it, reusing ft when one is
     * given so callers can batch it with other work; when tabId is already shown, ft is returned
     * unchanged and may be null.
     */
    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = findTabInfo(tabId);
        if (lastTab != newTab) {
            if (ft == null) {
                ft = fragmentManager.beginTransaction();
            }

            // Detaching keeps the fragment in the FragmentManager but tears down its view, so
            // returning to the tab reattaches the same instance.
            if (lastTab != null && lastTab.fragment != null) {
                ft.detach(lastTab.fragment);
            }

            if (newTab != null) {
                // On the first visit the fragment is created from its class and args and added
                // under the tab tag, which is how findFragmentByTag recovers it later.
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
                    ft.add(containerId, newTab.fragment, newTab.tag);
                } else {
                    ft.attach(newTab.fragment);
                }
            }

            // An unknown tabId leaves newTab null: the old fragment is still detached and lastTab
            // becomes null, so getLastTabIndex then reports 0.
            lastTab = newTab;
        }

        return ft;
    }

    /**
     * Linear scan that returns the first TabInfo whose tag matches, or null; with duplicate tags
     * the earliest added wins.
     */
    private TabInfo findTabInfo(String tabId) {
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            TabInfo info = tabs.get(i);
            if (info.tag.equals(tabId)) {
                return info;
            }
        }
        return null;
    }

    static final class TabInfo {

        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;
        final int position;

        TabInfo(String tag, Class<?> clazz, Bundle args, int position) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
            this.position = position;
        }
    }

    public FragmentTabHost(Context context) {
        super(context, null);
        initAttributes(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Reads android:inflatedId as the default container id, 0 when absent, and registers
        // itself through the superclass, because this class's own setOnTabChangedListener only
        // stores an external listener.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.inflatedId}, 0, 0);
        containerId = array.getResourceId(0, 0);
        array.recycle();
        super.setOnTabChangedListener(this);
    }

    /**
     * When the layout has no android.R.id.tabs, builds the standard skeleton: a vertical column
     * holding the TabWidget, the zero-size android.R.id.tabcontent frame that TabHost.setup()
     * requires, and a weight-1 frame that takes the remaining height for fragments.
     */
    private void ensureTabContainer(Context context) {

        if (findViewById(android.R.id.tabs) != null) {
            return;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TabWidget tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(tabWidget, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));

        FrameLayout empty = new FrameLayout(context);
        empty.setId(android.R.id.tabcontent);
        layout.addView(empty, new LinearLayout.LayoutParams(0, 0, 0));

        contentFrame = new FrameLayout(context);
        contentFrame.setId(containerId);
        layout.addView(contentFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

    }

    @Override
    @Deprecated
    public void setup() {
        // Plain setup() is blocked so the host is never set up without a FragmentManager.
        throw new IllegalStateException("Must call setup() that takes a Context and FragmentManager");
    }

    public void setupWithFragments(Context context, FragmentManager manager, int containerId) {
        // The skeleton must exist before super.setup(), which looks up the tabs and tabcontent
        // views.
        ensureTabContainer(context);
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        ensureContentHost();
        // Gives the frame its final container id, which matters when ensureTabContainer built it
        // under the attribute id.
        contentFrame.setId(containerId);

        // Android saves state only for views that have an id, so a default id lets
        // onSaveInstanceState and onRestoreInstanceState run.
        if (getId() == View.NO_ID) {
            setId(android.R.id.tabhost);
        }
    }

    private void ensureContentHost() {

        if (contentFrame != null) {
            return;
        }

        // Reached only when the layout already had tabs; it must then contain a FrameLayout with
        // containerId, otherwise setup fails here.
        contentFrame = (FrameLayout) findViewById(containerId);

        if (contentFrame == null) {
            throw new IllegalStateException("No tab content FrameLayout found for id " + containerId);
        }

    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        this.externalTabChangeListener = listener;
    }

    public void addFragmentTab(TabSpec spec, Class<?> fragmentClass, Bundle args, int position) {
        // Each tab gets an empty placeholder view as its TabHost content, because the real content
        // lives in the fragments.
        spec.setContent(new DummyTabContentFactory(context));
        String tag = spec.getTag();
        TabInfo info = new TabInfo(tag, fragmentClass, args, position);

        if (attached) {
            // A fragment already in the FragmentManager under this tag, for example after
            // recreation, is detached so that only the selected tab's fragment stays visible.
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.detach(info.fragment);
                transaction.commitAllowingStateLoss();
            }
        }

        // The TabInfo is stored before addTab, because adding the first tab can select it and call
        // onTabChanged, which looks the tag up in tabs.
        tabs.add(info);
        addTab(spec);
    }

    /**
     * Swaps the TabInfo at index position for a new class and args, so position must be an
     * existing index in tabs. The selected tab has its fragment replaced at once in the given
     * container; any other tab has its old fragment detached and dropped, so the next selection
     * creates the new class.
     */
    public void replaceFragmentTab(TabSpec spec, Class<?> fragmentClass, Bundle args, int position, int containerId) {
        String tag = spec.getTag();
        TabInfo info = new TabInfo(tag, fragmentClass, args, position);
        if (attached) {

            String currentTag = getCurrentTabTag();

            if (currentTag.equals(tag)) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                info.fragment = Fragment.instantiate(context, info.clss.getName(), info.args);
                transaction.replace(containerId, info.fragment, info.tag);
                transaction.commitAllowingStateLoss();
                // Recording the new info as shown lets the next switch detach this fragment.
                lastTab = info;
            } else {
                //非当前的 Tab, 直接调用 Detach 方法进行隐藏
                info.fragment = fragmentManager.findFragmentByTag(tag);
                if (info.fragment != null && !info.fragment.isDetached()) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.detach(info.fragment);
                    transaction.commitAllowingStateLoss();
                }
                // Cleared so that doTabChanged adds a fresh instance instead of reattaching the
                // old one.
                info.fragment = null;
            }

        }
        tabs.set(position, info);

    }

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; it gates fragment work in
     * onTabChanged and in the add and replace methods.
     */
    private boolean attached;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        String currentTabTag = getCurrentTabTag();

        //如果fragment manager中有tab的fragment, 用detach模式
        FragmentTransaction transaction = null;
        int size = tabs.size();

        for (int i = 0; i < size; i++) {
            TabInfo info = tabs.get(i);
            info.fragment = fragmentManager.findFragmentByTag(info.tag);

            if (info.fragment != null && !info.fragment.isDetached()) {
                if (info.tag.equals(currentTabTag)) {
                    // The visible fragment for the current tag becomes lastTab, so doTabChanged
                    // below treats it as already shown and does not add it again.
                    lastTab = info;
                } else {
                    if (transaction == null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    transaction.detach(info.fragment);
                }
            }
        }
        //设置attached为true, 之后onTabChanged才切换Fragment
        attached = true;
        // attached is set first so onTabChanged switches fragments from now on; the current tab is
        // shown here directly, batched with the detaches above, and executePendingTransactions
        // applies the batch immediately.
        transaction = doTabChanged(currentTabTag, transaction);
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState saveState = new SavedState(superState);
        saveState.currentTag = this.getCurrentTabTag();
        return saveState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Selecting the saved tag goes through onTabChanged, which swaps fragments only while the
        // host is attached.
        this.setCurrentTabByTag(savedState.currentTag);
    }

    static class SavedState extends View.BaseSavedState {
        String currentTag;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            this.currentTag = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order must match the Parcel constructor: superclass state first, then the
            // tag.
            super.writeToParcel(out, flags);
            out.writeString(currentTag);
        }

        @Override
        public String toString() {
            return "ZYFragmentTabHost.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " curTab=" + currentTag + "}";
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };

    }

    static class DummyTabContentFactory implements TabContentFactory {

        private final Context context;

        public DummyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }

    }

    protected int getLastTabIndex() {
        // Position of the shown tab as passed to addFragmentTab or replaceFragmentTab, or 0 when
        // no tab is shown.
        return lastTab == null ? 0 : lastTab.position;
    }

}
