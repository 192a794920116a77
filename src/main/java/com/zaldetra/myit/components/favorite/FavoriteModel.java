package com.zaldetra.myit.components.favorite;

/**
 * Contains required data set to properly handle item favorite
 */
public interface FavoriteModel {
    boolean isFavoriteEnabled();
    void setFavoriteEnabled(boolean value);

    /**
     * Decides whether a press removes or adds the favorite.
     */
    boolean isFavorited();
    String getFavoriteId();
    void setFavoriteId(String value);
}
