/* Stand-in for ExecutableItems' API (not served by any registry here). */
package com.ssomar.score.api.executableitems;

import com.ssomar.score.api.executableitems.config.ExecutableItemsManager;

public final class ExecutableItemsAPI {
    private static final ExecutableItemsManager MANAGER = new ExecutableItemsManager();

    private ExecutableItemsAPI() {
    }

    public static ExecutableItemsManager getExecutableItemsManager() {
        return MANAGER;
    }
}
