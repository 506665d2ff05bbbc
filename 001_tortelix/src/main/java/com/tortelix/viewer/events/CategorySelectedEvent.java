/*
 * Wraps an optional Category in an AppEvent whose type string is CATEGORY_SELECTED_EVENT unless a
 * caller supplies another.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.Category;

/**
 * A message that a category has been selected.
 */
public class CategorySelectedEvent extends AppEvent implements ViewerEvent {

    public static final String CATEGORY_SELECTED_EVENT = "CategorySelectedEvent";

    /**
     * Stays null when the no-arg or type-string constructor is used and setCategory is never
     * called.
     */
    protected Category category = null;

    public CategorySelectedEvent() {
        this(CATEGORY_SELECTED_EVENT);
    }

    public CategorySelectedEvent(String eventType) {
        super(eventType);
    }

    /**
     * Chains through this() to the default type string before storing the category.
     */
    public CategorySelectedEvent(Category category) {
        this();

        setCategory(category);
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

}
