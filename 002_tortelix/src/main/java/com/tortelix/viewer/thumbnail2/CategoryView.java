/*
 * Declares what a category view offers: reading, replacing, appending and index-inserting a
 * Category; refreshing; switching a loading state; and returning its IconCategory views.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.categories.IconCategory;

public interface CategoryView {
  
  public abstract Category getCategory();
  
  public abstract void setCategory(Category category);
  
  public abstract void addCategory(Category category);
  
  public abstract void insertCategory(Category category, int i);
  
  public abstract void refresh();
  
  public abstract void setLoading(boolean b);
  
  public abstract IconCategory[] getViews();

}
