/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.host.Meta;

/**
 * A tab control. Its pages are listed in the form metadata's "tabs" {tabKey: [pageKeys]}; the first
 * page is current until another is activated. activeTab makes a page current and fires tabSelected.
 */
public class Tab extends Container {
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        TabSelectEvent e = new TabSelectEvent(this, tabKey);
        new ArrayList<>(tabSelectListeners).forEach(l -> l.tabSelected(e));
    }

    public String getCurrentTab() {
        if (currentTab == null) {
            JSONObject meta = Meta.raw(getView().getFormShowParameter().getFormId());
            JSONObject tabs = meta == null ? null : meta.getJSONObject("tabs");
            JSONArray pages = tabs == null ? null : tabs.getJSONArray(getKey());
            return pages == null || pages.isEmpty() ? null : pages.getString(0);
        }
        return currentTab;
    }
}
