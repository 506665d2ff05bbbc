/*
 * Names the category whose images are to be deleted by its numeric id rather than by a Category
 * object; it is not a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class DeleteImagesByCategoryEvent extends AppEvent {

    public static final String DELETE_IMAGES_BY_CATEGORY_EVENT = "DeleteImagesByCategoryEvent";

    protected int categoryId;

    public DeleteImagesByCategoryEvent(int categoryId)
    {
        super(DELETE_IMAGES_BY_CATEGORY_EVENT);
        // The id is stored without validation.
        setCategoryId(categoryId);
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }
}
