/* Stand-in for the Baidu Map SDK's FavoriteManager (stored favourite points): only its lifecycle
 * is kept, as callers store no favourites. */
package com.baidu.mapapi.favorite;

public class FavoriteManager {
    private static final FavoriteManager INSTANCE = new FavoriteManager();
    private boolean initialized;

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public void destroy() {
        initialized = false;
    }
}
