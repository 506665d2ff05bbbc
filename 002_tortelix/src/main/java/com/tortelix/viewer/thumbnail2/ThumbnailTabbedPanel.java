/*
 * Tabbed panel with one CategoryTab per category, all built around the same ThumbnailContainer.
 * Tabs are created only when a LoginEvent arrives through the event bus, and disallowed categories
 * are skipped. Selecting a tab posts a CategoryChangedEvent with the old and new category. The
 * count methods find a tab by category and adjust its counter, while thumbnail, sort and selection
 * calls are forwarded to the shared container.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.events.LoginEvent;
import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.ImageListManager;
import com.tortelix.viewer.categories.IconCategory;
import com.tortelix.viewer.events.CategoryChangedEvent;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.status.CategoryListener;
import com.tortelix.viewer.categorytabs.CategoryTab;

import java.util.ArrayList;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.TabbedPanel;

/**
 * Tabbed panel with one tab per category, all tabs sharing a single thumbnail container
 */
public class ThumbnailTabbedPanel extends TabbedPanel implements CategoryView, CategoryListener, EventListener{
    /**
     * Tabs are kept in insertion order, and every lookup stops at the first tab whose category
     * matches.
     */
    private ArrayList<CategoryTab> tabs = new ArrayList<CategoryTab>();
    private ThumbnailContainer container;
    /**
     * Stays UNKNOWN until the first tab change and is updated only by the tab listener.
     */
    private Category selectedCategory = Category.UNKNOWN;
    private IconCategory[] categories;

    public ThumbnailTabbedPanel(ThumbnailToolbar toolbar, IconCategory[] categories){
        setCategories(categories);
        // processEvent acts only on LoginEvent instances delivered under this registration.
        EventBus.getInstance().register("LoginSuccessfulEvent", this);

        addTabListener(new TabAdapter(){
            @Override
            public void tabSelected(TabStateChangedEvent e) {
                // A selection with no previous tab posts no event and leaves selectedCategory
                // unchanged.
                if(e.getPreviousTab() != null){
                    Category category = ((CategoryTab)e.getPreviousTab()).getCategory();
                    selectedCategory = ((CategoryTab)e.getCurrentTab()).getCategory();
                    EventBus.getInstance().post(new CategoryChangedEvent(category, selectedCategory));
                }
            }
        });
        container = new ThumbnailContainer(toolbar);
    }

    public void addThumbnailTab(CategoryTab tab){
        super.addTab(tab);
        tabs.add(tab);
    }

    public void setSortMode(ImageListManager mode){
        container.setSortMode(mode);
    }

    public void refresh2(){
        container.clearView(); // start fresh
    }

    public void onCategorySelected(Category category){
        container.reloadView();
    }

    public void addThumbnail(int offset, ScanResult scanResult, int total, Category category){
        container.addThumbnail(offset, scanResult, total, category);
    }

    public void setCategory(Category category) {
        // decrements the first tab of the given category
        for (CategoryTab tab : tabs) {
            // A category with no tab is ignored.
            if(tab.getCategory().equals(category)){
                tab.decrement();
                break;
            }
        }
    }

    public Category getCategory() {
        return selectedCategory;
    }

    private CategoryTab findTab(Category category){
        CategoryTab foundTab = null;

        for (CategoryTab tab : tabs) {
            if(tab.getCategory().equals(category)){
                foundTab = tab;
                break;
            }
        }

        return foundTab;
    }

    /**
     * Overwrites the matching tab's count; a category with no tab is ignored.
     */
    public void insertCategory(Category category, int count){
        CategoryTab tab = findTab(category);

        if(tab != null){
            tab.setCount(count);
        }
    }

    /**
     * Adds one to the matching tab's count; a category with no tab is ignored.
     */
    public void addCategory(Category category) {
        CategoryTab tab = findTab(category);

        if(tab != null){
            tab.increment();
        }
    }

    public IconCategory[] getViews() {
        return categories;
    }

    public void setCategories(IconCategory[] categories) {
		this.categories = categories;

    }

    public void refresh() {
    	setLoading(true);
    }

    /**
     * With clear true every tab is reset. With clear false, tabs whose category id equals
     * UNKNOWN's are kept, and refresh() always passes true.
     */
    public void setLoading(boolean clear) {
        for (CategoryTab tab : tabs) {
            if(!clear && tab.getCategory().getId() == Category.UNKNOWN.getId()){
                // have to keep unknown visible
                continue;
            }
            tab.reset();
        }
    }

    /**
     * @return - The selected item of the container
     */
    public ScanResult getSelectedItem(){
        return container.getSelectedItem();
    }

    /**
     * Each LoginEvent appends one new tab per allowed category after any tabs already present. At
     * least two tabs must exist afterwards, since tabs.get(1) throws IndexOutOfBoundsException
     * otherwise.
     */
    public void processEvent(AppEvent event) {
        if (event instanceof LoginEvent) {

            for (IconCategory iconCategory : getViews()) {

                // skip the child pornography category unless the setting allows it
                if (iconCategory.getCategoryType() == Category.E_CATEGORY.E_CHILD_PORNOGRAPHY
                    && !Controller.getOfflineSettings().isEnabled()) {
                    continue;
                }

                // Every tab is given the shared container rather than a view of its own.
                CategoryTab tab = new CategoryTab(iconCategory, iconCategory.getIcon(),
                                                  container);
                addThumbnailTab(tab);
            }

            // select the second tab and then the first, so that a tab change is fired
            setSelectedTab(tabs.get(1));
            setSelectedTab(tabs.get(0));
        }
    }




}
