/*
 * Stand-in for com.like.LikeButton of the LikeButton library (com.github.jd-alexander:LikeButton), which is not
 * served: a star that a tap turns on or off, telling its OnLikeListener; setLiked sets the state without telling it.
 * No animation.
 */
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView implements View.OnClickListener {
    private boolean liked;
    private OnLikeListener likeListener;

    /**
     * Ignores attrs, so it always starts unliked; the library's LikeButton reads styled attributes
     * here, such as liked.
     */
    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState();
        setOnClickListener(this);
    }

    public void setLiked(Boolean status) {
        liked = status;
        showState();
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void onClick(View v) {
        liked = !liked;
        showState();
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    private void showState() {
        setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
