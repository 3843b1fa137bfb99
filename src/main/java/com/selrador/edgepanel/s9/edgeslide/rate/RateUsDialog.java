/*
 * Shows a five-star rating dialog that plays a short intro and then records the user's choice.
 * onCreate binds the layout and starts a Handler message chain that fills the stars one by one,
 * 100 ms apart. When the fill ends, a clone of the fifth star bounces and then every star is reset
 * to unselected. Tapping a star sets rating (0-based) and redraws the stars; 200 ms later a
 * five-star rating opens the Play Store page and any lower rating shows a thank-you toast, and
 * both paths dismiss. Every dismiss marks the app as rated and clears pending handler work, which
 * also stops the fill chain.
 */
package com.selrador.edgepanel.s9.edgeslide.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;

public class RateUsDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = RateUsDialog.class.getSimpleName();
    /**
     * Index of the tapped star, 0 for one star up to 4 for five; onCreate sets it to -1, meaning
     * nothing is chosen yet.
     */
    private int rating;
    private ImageView[] stars = new ImageView[5];
    private ImageView starFiveClone;
    private Context context;
    /**
     * Index of the next star the intro fills; it counts from 0 to 5, and nothing here resets it.
     */
    private int filledCount = 0;
    /**
     * Message 2 drives the intro: each step fills star filledCount and posts itself again 100 ms
     * later. For example, after five steps (indices 0 to 4) filledCount is 5, so the else branch
     * swaps star five for its clone and bounces it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 2) {
                if (filledCount <= 4) {
                    stars[filledCount].setImageResource(R.drawable.rate_star_selected);
                    filledCount++;
                    handler.sendEmptyMessageDelayed(2, 100);
                } else {
                    // The real fifth star is hidden while the clone scales, and the animation end
                    // shows it again.
                    stars[4].setVisibility(View.INVISIBLE);
                    starFiveClone.setVisibility(View.VISIBLE);
                    playStarAnimation();
                }
            }
            return true;
        }
    });

    public RateUsDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    private void playStarAnimation() {
        // Seven evenly spaced keyframes over 1200 ms give six 200 ms segments, which make three
        // shrinking bounces: peaks of 1.3, 1.2 and 1.1, each falling back to 1.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                1.0f, 1.3f, 1f, 1.2f, 1f, 1.1f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                1.0f, 1.3f, 1f, 1.2f, 1f, 1.1f, 1f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(starFiveClone, scaleX, scaleY);
        scaleAnim.setDuration(1200);
        scaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resetting all stars to unselected leaves a blank row after the intro, ready for
                // the user's tap.
                stars[4].setVisibility(View.VISIBLE);
                starFiveClone.setVisibility(View.GONE);
                for (int i = 0; i < stars.length; i++) {
                    stars[i].setImageResource(R.drawable.rate_star_unselected);
                }
            }
        });
        scaleAnim.setStartDelay(0);
        scaleAnim.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_us_dialog_layout_new);
        findViewById(R.id.close_dialog).setOnClickListener(this);
        stars[0] = findViewById(R.id.star_one);
        stars[1] = findViewById(R.id.star_two);
        stars[2] = findViewById(R.id.star_three);
        stars[3] = findViewById(R.id.star_four);
        stars[4] = findViewById(R.id.star_five);
        starFiveClone = findViewById(R.id.star_five_clone);
        findViewById(R.id.star_one).setOnClickListener(this);
        findViewById(R.id.star_two).setOnClickListener(this);
        findViewById(R.id.star_three).setOnClickListener(this);
        findViewById(R.id.star_four).setOnClickListener(this);
        findViewById(R.id.star_five).setOnClickListener(this);
        // Set before the fill starts, so any first tap, even on star one, differs from rating and
        // reaches updateStars.
        rating = -1;
        startFill();
    }

    private void startFill() {
        handler.sendEmptyMessageDelayed(2, 300);
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: " + view.getId() + ", 2131427543");
        // Any click, including close, hides the bouncing clone before the click is handled.
        starFiveClone.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.star_one:
                // Each star case acts only when the choice changes, so tapping the same star again
                // does not queue a second delayed close.
                if (rating != 0) {
                    rating = 0;
                    updateStars();
                }
                return;
            case R.id.star_two:
                if (rating != 1) {
                    rating = 1;
                    updateStars();
                }
                return;
            case R.id.star_three:
                if (rating != 2) {
                    rating = 2;
                    updateStars();
                }
                return;
            case R.id.star_four:
                if (rating != 3) {
                    rating = 3;
                    updateStars();
                }
                return;
            case R.id.star_five:
                Log.d(TAG, "onClick: " + rating);
                if (rating != 4) {
                    rating = 4;
                    updateStars();
                }
                return;
            case R.id.close_dialog:
                dismiss();
                return;
            default:
                return;
        }
    }

    /**
     * Fills stars 0 through rating and clears the rest; for example, rating 2 selects three stars
     * and clears two. The 200 ms delay lets the filled stars show before the dialog acts and
     * closes.
     */
    private void updateStars() {
        Log.d(TAG, "setCurrentStatus: " + rating);
        for (int i = 0; i < 5; i++) {
            if (i <= rating) {
                stars[i].setImageResource(R.drawable.rate_star_selected);
            } else {
                stars[i].setImageResource(R.drawable.rate_star_unselected);
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the top rating, index 4, sends the user to the store.
                if (rating == 4) {
                    goToPlayStore();
                } else {
                    Toast.makeText(getContext(), R.string.thank_for_rate, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        }, 200);
    }

    @Override
    public void dismiss() {
        // Because this runs on every dismiss, closing with the close button also counts as rated,
        // not only a star tap.
        super.dismiss();
        PrefsHelper.markRated(getContext(), true);
        if (handler != null) {
            // Removing all callbacks and messages stops the fill chain and any pending post-rating
            // action once the dialog is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void goToPlayStore() {
        Log.d(TAG, "goToGp: ");
        try {
            // First tries the store app alone by setting its package; if that start throws, the
            // catch opens the same web URL with no package, so any app that handles the link can
            // open it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            // NEW_TASK allows starting from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(marketUri);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If nothing can handle the URL either, the failure is ignored, and the caller still
            // dismisses the dialog.
            try {
                context.startActivity(marketIntent);
            } catch (Exception e2) {
            }
        }
    }
}
