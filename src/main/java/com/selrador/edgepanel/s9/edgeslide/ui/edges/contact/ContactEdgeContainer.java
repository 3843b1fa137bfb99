/*
 * Shows a column of contact slots on an edge panel built on EdgeBaseLayout. The constructor reads
 * the saved contacts and adds one DragBezierView per slot, each sliding in with a staggered
 * overshoot animation and, when filled, a name label. Tapping an empty slot opens the system
 * contact picker and binds the picked contact to that slot. Tapping a filled one slides this
 * container away while a contact info panel is inflated into the parent. Tapping the panel runs
 * hideContactInfo, which removes it and slides the container back; the view pager stays
 * untouchable from show until that hide ends.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.edges.contact;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import activity.result.launcher.ActivityResultData;
import activity.result.launcher.ResultLauncher;
import io.reactivex.functions.Consumer;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.analytics.AnalyticsLogger;
import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeActivity;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.ui.edges.EdgeBaseLayout;
import com.selrador.edgepanel.s9.edgeslide.ui.views.ContactInfoRelativeLayout;
import com.selrador.edgepanel.s9.edgeslide.ui.views.DragBezierView;
import com.selrador.edgepanel.s9.edgeslide.util.ContactHelper;

import java.util.List;

public class ContactEdgeContainer extends EdgeBaseLayout implements View.OnClickListener{

    /**
     * Set by showContactInfo and cleared when hideContactInfo's animation removes the panel;
     * showInfoAnimated checks it to allow only one panel.
     */
    private ContactInfoRelativeLayout contactInfoView;
    private List<DataItem> contactItems;

    /**
     * Slot awaiting a picker result, because the picker's result does not carry it; -1 when
     * nothing is pending.
     */
    private int pendingPosition = -1;

    /**
     * Contacts are loaded before populateIcons, which matches them to slots by position.
     */
    public ContactEdgeContainer(Context context, int itemCount) {
        super(context, itemCount);
        contactItems = DataManager.getInstance().getContacts();
        populateIcons(context);
    }

    /**
     * Dispatches on the tag: a ContactInfo opens its info panel, and a SlotInfo opens the contacts
     * picker for that slot.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override public void onClick(View view) {
            Bundle data = new Bundle();
            Object tag = view.getTag();
            if (tag instanceof ContactInfo) {
                Log.d("ContactEdgeContainer", "onClick: ItemInfo");
                data.putString("click", "show_contact_info");
                AnalyticsLogger.INSTANCE.logEventWithParams("edge_contact", data);
                ContactInfo itemInfo = (ContactInfo) tag;
                showInfoAnimated(itemInfo);
            }
            else if (tag instanceof SlotInfo) {
                SlotInfo slotInfo = (SlotInfo) tag;
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Recorded before the picker starts, so that onContactPicked knows which slot to
                // fill.
                pendingPosition = slotInfo.getPosition();
                data.putString("click", "select_contact");
                AnalyticsLogger.INSTANCE.logEventWithParams("edge_contact", data);
                ResultLauncher.start((Activity) getContext(), intent, 100).subscribe(new Consumer<ActivityResultData>() {
                    @Override public void accept(ActivityResultData result) {
                        onContactPicked(result);
                    }
                });
            }
        }
    };

    /**
     * Uses only an OK result that carries data. ContactHelper turns the picked URI into a
     * ContactInfo; a duplicate or a null contact shows a toast instead. Otherwise the contact
     * takes the pending slot's position and theme colour, is bound to that slot's icon with a new
     * or updated label, and is saved. Exceptions are printed and swallowed.
     */
    private void onContactPicked(ActivityResultData result) {
        if (result != null) {
            try {

                if (result.isOk()) {

                    Intent data = result.getData();
                    if (data == null) return;
                    Uri contactData = data.getData();

                    final int position = pendingPosition;

                    ContactInfo itemInfo =
                            ContactHelper.queryContactInfo(contactData, getContext().getContentResolver());

                    if (DataManager.getInstance().containsItem(itemInfo)) {
                        Toast.makeText(getContext(), R.string.already_add, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (itemInfo == null) {
                        Toast.makeText(getContext(), R.string.no_phone_number, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    itemInfo.setPosition(position);
                    itemInfo.setColor(EdgeTheme.colorAt(position));
                    DragBezierView iconView = findIconView(position);

                    if (iconView != null) {
                        iconView.bindContact(itemInfo);
                        String contactName = itemInfo.getName();

                        if (iconView.getNameTv() == null) {
                            // create label at first time
                            TextView nameTv = createLabel(getContext(), contactName, position);
                            addView(nameTv);
                            iconView.setNameTv(nameTv);
                        }
                        else {
                            iconView.getNameTv().setText(contactName);
                        }
                    }

                    // Saved even when no icon matches the position.
                    DataManager.getInstance().addContact(itemInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pendingPosition = -1;
    }

    /**
     * Has an effect only when the host is an EdgeActivity.
     */
    private void setViewPagerTouchable(boolean touchable) {
        Context context = getContext();
        if (context instanceof EdgeActivity) {
            ((EdgeActivity) context).setViewPagerTouchable(touchable);
        }
    }

    /**
     * Slides the container by the screen width when side is 1, otherwise by the screen height,
     * while fading it out. The panel is inflated as the animation starts. At the end the container
     * is made invisible and its translation and alpha are reset, giving hideContactInfo a known
     * starting state.
     */
    private void showInfoAnimated(final ContactInfo itemInfo) {
        // One panel at a time: a tap while a panel is up, or still sliding in or out, is ignored.
        if (contactInfoView != null) return;
        final int distance = this.side == 1 ? screenWidth : screenHeight;
        setViewPagerTouchable(false);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, distance), PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0));
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                showContactInfo(itemInfo);
            }

            @Override public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
                setTranslationX(0);
                setAlpha(1);
            }
        });
        animator.start();
    }

    /**
     * Returns the first saved contact at this slot, or null when the slot is empty.
     */
    private ContactInfo findContactItem(int position) {
        if (contactItems != null && contactItems.size() > 0) {
            //遍历对比
            for (DataItem item : contactItems) {
                if (item.getPosition() == position) {
                    return (ContactInfo) item;
                }
            }
        }
        return null;
    }

    /**
     * Counts only DragBezierView children, so labels added between icons do not shift the count.
     * Returns null when there are fewer icons than the position.
     */
    private DragBezierView findIconView(int position) {
        DragBezierView iconView = null;
        int childCount = getChildCount();
        // Slot 0 reads child 0 directly. This relies on populateIcons adding slot 0's icon before
        // anything else.
        if (position == 0) {
            iconView = (DragBezierView) getChildAt(0);
        } else {
            int contactIndex = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof DragBezierView) {
                    if (contactIndex == position) {
                        iconView = (DragBezierView) child;
                        break;
                    }
                    contactIndex++;
                }
            }
        }
        return iconView;
    }

    /**
     * The slide offset comes from the icon_anim dimension and is negated when side is not 1, so
     * the icons enter from the other direction. Each slot starts i*50 ms later, so slot 4 starts
     * at 200 ms.
     */
    private void populateIcons(Context context) {

        float startX = context.getResources().getDimension(R.dimen.icon_anim);

        if (side != 1) {
            startX = -startX;
        }
        for (int i = 0; i < itemCount; i++) {
            ContactInfo itemInfo = findContactItem(i);

            DragBezierView iconView = createEdgeView(context, i, 98);

            if (itemInfo != null) {
                iconView.bindContact(itemInfo);
            } else {
                iconView.setTag(new SlotInfo(98, i));
            }

            iconView.setOnClickListener(clickListener);
            addView(iconView);
            TranslateAnimation animation = createSlideAnimation(startX);
            animation.setStartOffset(i * 50);
            iconView.startAnimation(animation);

            if (itemInfo != null && !TextUtils.isEmpty(itemInfo.getName())) {
                // show label
                TextView labelTV = createLabel(context, itemInfo.getName(), i);
                if (labelTV != null) {
                    iconView.setNameTv(labelTV);
                }
                // The label reuses its icon's animation object, so the two move together.
                labelTV.startAnimation(animation);
                addView(labelTV);
            }
        }
    }

    /**
     * View.inflate with the parent as root attaches the layout to the parent and returns the
     * parent, so findViewById searches the whole parent for the panel. The panel is sized to the
     * parent and then runs its own move animation.
     */
    public void showContactInfo(ContactInfo itemInfo) {
        ViewGroup parent = (ViewGroup) getParent();
        View layout = View.inflate(getContext(), R.layout.layout_contact_info, parent);
        contactInfoView = layout.findViewById(R.id.contact_info_layout);
        contactInfoView.setOnClickListener(this);
        contactInfoView.initData(parent.getWidth(), parent.getHeight());
        contactInfoView.setContactInfo(itemInfo);
        contactInfoView.startMoveAnimation();
    }

    /**
     * Moves from fromX to rest over 600 ms, overshooting before it settles.
     */
    public TranslateAnimation createSlideAnimation(float fromX) {
        TranslateAnimation animation = new TranslateAnimation(fromX, 0, 0, 0);
        animation.setDuration(600);
        animation.setInterpolator(new OvershootInterpolator());
        return animation;
    }

    /**
     * isShown also requires the panel and all its ancestors to be visible.
     */
    public boolean isContactInfoShown() {
        return this.contactInfoView != null && this.contactInfoView.isShown();
    }

    /**
     * Plays two animations together: the panel fades and slides out to the icon_anim offset while
     * the container fades in and slides from that offset back to 0.
     */
    public void hideContactInfo() {
        float startX = getContext().getResources().getDimension(R.dimen.icon_anim);
        if (side != 1) {
            startX = -startX;
        }
        if (contactInfoView != null) {
            // The panel this animation hides; a second hide of it finds it removed already.
            final View infoView = contactInfoView;
            float finalStartX = startX;
            ObjectAnimator hideAnimator = ObjectAnimator.ofPropertyValuesHolder(contactInfoView, PropertyValuesHolder.ofFloat(
                    View.ALPHA, 1, 0),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, finalStartX));
            ObjectAnimator showAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, finalStartX, 0));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(hideAnimator, showAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationStart(Animator animation) {

                    // The container is INVISIBLE after showInfoAnimated, so its starting offset
                    // and alpha are set before it becomes visible.
                    setTranslationX(finalStartX);
                    setAlpha(0);

                    setVisibility(VISIBLE);

                }

                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Removes the captured panel rather than whatever contactInfoView holds now;
                    // clearing the field lets showInfoAnimated open a panel again.
                    ViewGroup parent = (ViewGroup) infoView.getParent();

                    if (parent != null) {
                        parent.removeView(infoView);
                        contactInfoView = null;
                    }

                    // Runs whether or not the panel had already been removed.
                    setViewPagerTouchable(true);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Handles only taps on the open info panel; the slot icons use clickListener.
     */
    @Override public void onClick(View v) {
        if (v.equals(contactInfoView)) {
            hideContactInfo();
        }
    }
}
