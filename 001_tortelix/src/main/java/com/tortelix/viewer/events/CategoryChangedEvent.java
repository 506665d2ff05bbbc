/*
 * Carries the previous and the new Category of a change in one ViewerEvent, typed
 * CATEGORY_CHANGED_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.Category;

public class CategoryChangedEvent extends AppEvent implements ViewerEvent {

    public static final String CATEGORY_CHANGED_EVENT = "CategoryChangedEvent";

    protected Category oldCategory;
    protected Category newCategory;

    /**
     * Both values pass through the public setters. A handler can replace either Category after
     * construction, so listeners that receive the same event object can see different values.
     * Either argument may be null.
     */
    public CategoryChangedEvent(Category oldCategory, Category newCategory) {
        super(CATEGORY_CHANGED_EVENT);
        setOldCategory(oldCategory);
        setNewCategory(newCategory);
    }

    public Category getOldCategory() {
        return oldCategory;
    }

    public void setOldCategory(Category oldCategory) {
        this.oldCategory = oldCategory;
    }

    public Category getNewCategory() {
        return newCategory;
    }

    public void setNewCategory(Category newCategory) {
        this.newCategory = newCategory;
    }
}
