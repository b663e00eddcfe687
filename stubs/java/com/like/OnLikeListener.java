/*
 * Stand-in for com.like.OnLikeListener of the LikeButton library (com.github.jd-alexander:LikeButton), which is not
 * served: told when a LikeButton is tapped into the liked or the unliked state.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
