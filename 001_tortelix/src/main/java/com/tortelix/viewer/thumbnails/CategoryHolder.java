/*
 * Declares how a holder exposes and replaces its Category, sets a parent Category, and runs
 * clear2.
 */
package com.tortelix.viewer.thumbnails;

import com.tortelix.protocol.requests.Category;

public interface CategoryHolder {

    public abstract Category getCategory();

    public abstract void setCategory(Category category);

    public abstract void setParentCategory(Category parentCategory);

    public abstract void clear2();
}
