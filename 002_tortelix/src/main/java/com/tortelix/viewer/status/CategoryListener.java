package com.tortelix.viewer.status;

import com.tortelix.protocol.requests.Category;

/**
 * Callback for notification of category selection.
 *
 */

public interface CategoryListener {
    /**
     * Called with the category the user has just selected.
     */
    public void onCategorySelected(Category selection);
}
