/*
 * Backs the contact settings list with one row per slot from EdgeTheme. Each row holds the
 * ContactInfo whose stored position matches the slot, or a SlotInfo placeholder when none does.
 * Rows are built once in the constructor and copied into opened; moveItem, removeContact and
 * updateContact then edit items in place and notify the RecyclerView. Binding tags views with the
 * item or the holder, so the click listener set from outside can tell which row and control fired,
 * and the holder animates its color picker in and out over the name area. saveOrder compares items
 * with that copy to persist moved contacts through DataManager, then empties items, so it belongs
 * at the end of the adapter's use.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.model.DataItem;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;
import com.selrador.edgepanel.s9.edgeslide.widget.ColorPickerLayout;
import com.selrador.edgepanel.s9.edgeslide.widget.OnColorChangeListener;
import com.selrador.edgepanel.s9.edgeslide.widget.SelectableTintDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSettingAdapter extends RecyclerView.Adapter<ContactSettingAdapter.ContactSettingHolder> {
    private Context context;
    /**
     * Contacts as loaded, each matched to a row by getPosition, so only those whose position is
     * below the slot count appear; null or empty leaves every row a placeholder.
     */
    private List<DataItem> contactList;
    /**
     * The displayed rows, indexed by slot; every index holds either a ContactInfo or a SlotInfo,
     * never null.
     */
    private List<DataItem> items = new ArrayList<DataItem>();
    private OnColorChangeListener colorChangeListener;
    private View.OnClickListener itemClickListener;

    /**
     * Set by the first moveItem call; saveOrder writes nothing while it is false.
     */
    private boolean orderChanged;
    // The rows as the screen opened, each at its stored position; moveItem renumbers the rows.
    private List<DataItem> opened;


    public ContactSettingAdapter(Context context, List<DataItem> contactList) {
        this.contactList = contactList;
        this.context = context;
        populateItems();
        // Copied after populateItems so each row sits at its starting index; the DataItem objects
        // are shared with items, so only their indices here stay fixed.
        opened = new ArrayList<>(items);

    }

    private void populateItems() {
        int count = EdgeTheme.getAltSlotCount();
        for (int i = 0;i < count;i++) {
            // A contact whose position repeats another's never shows, because findContactAt
            // returns the first match.
            DataItem item = findContactAt(i);
            if (item == null) {
                // empty slot placeholder
                item = new SlotInfo(99, i);

            }
            // Since i counts up from zero, add(i, ...) appends, leaving items.size() equal to
            // count.
            items.add(i, item);
        }
    }

    @Override
    public ContactSettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactSettingAdapter.ContactSettingHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_contact_item, parent, false));
    }





    /**
     * Linear scan for the first entry whose stored position equals the slot, cast to ContactInfo;
     * null when contactList is null, empty or has no match.
     */
    private ContactInfo findContactAt(int position) {
        if (contactList == null || contactList.size() == 0) return null;
        for (DataItem item : contactList) {
            if (item.getPosition() == position) return (ContactInfo) item;
        }
        return null;
    }

    /**
     * level is the row position; placeholder rows pass a null contact.
     */
    private Bitmap loadContactIcon(ContactInfo contactInfo, int level) {
        return IconBitmaps.createContactIcon(context.getApplicationContext(), contactInfo, level);
    }



    private void setIconDrawable(ImageView iconView, int resId, int color, boolean onAlways, int level) {
        // A negative resource id leaves the view unchanged.
        if (iconView == null || resId < 0) return;
        SelectableTintDrawable drawable = new SelectableTintDrawable(context.getResources(), resId, color, onAlways, level);
        // Bounds are fixed to the app icon dimension, in pixels.
        final int size = context.getResources().getDimensionPixelSize(R.dimen.edge_app_icon_size);
        drawable.setBounds(0, 0, size, size);
        iconView.setImageDrawable(drawable);
    }

    @Override
    public void onBindViewHolder(ContactSettingHolder holder, int position) {
        DataItem item = items.get(position);
        int color;

        // Placeholder rows take their color from the theme by row index and respond only to a
        // click on the whole row, which carries the SlotInfo as its tag; the contact controls are
        // hidden and the color control's listener is cleared, since a recycled holder may still
        // hold a contact row's listeners.
        if (item instanceof SlotInfo) {
            color = EdgeTheme.colorAt(position);
            holder.removeButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
            holder.nameText.setText(R.string.add_contact);
            holder.rootView.setTag(item);
            holder.rootView.setOnClickListener(itemClickListener);
            holder.colorControlLayout.setOnClickListener(null);
            holder.iconView.setImageBitmap(loadContactIcon(null, position));
        } else {
            // Contact rows reverse that arrangement: the root click and tag are cleared, remove
            // and edit carry the contact, and the color control and picker carry the holder so the
            // listeners can reach its animations and stored contact.
            color = item.getColor();
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.nameText.setText(item.getName());
            holder.editButton.setVisibility(View.VISIBLE);
            holder.colorControlLayout.setOnClickListener(itemClickListener);
            holder.removeButton.setOnClickListener(itemClickListener);
            holder.editButton.setOnClickListener(itemClickListener);
            holder.colorPicker.setColorChangeListener(colorChangeListener);
            holder.rootView.setOnClickListener(null);
            holder.rootView.setTag(null);
            holder.colorControlLayout.setTag(holder);
            holder.removeButton.setTag(item);
            holder.editButton.setTag(item);
            holder.colorPicker.setTag(holder);
            // The picker's selection is the theme palette index of the contact's color.
            holder.colorPicker.setSelectPosition(EdgeTheme.indexOfColor(color));
            holder.setContact((ContactInfo) item);
            holder.iconView.setImageBitmap(loadContactIcon((ContactInfo) item, position));
        }
        // Every bind collapses the picker, so a recycled holder never opens already showing it.
        holder.colorPicker.setVisibility(View.GONE);
        // The tint pick icon is redrawn in the row's color, whichever branch chose it.
        setIconDrawable(holder.tintPickImage, R.drawable.ic_color_pick_edge, color, false, -1);
    }

    @Override
    public int getItemCount() {
        // The row count is read from EdgeTheme's instance on each call, not from items.size().
        return EdgeTheme.getInstance().getInstanceAltSlotCount();
    }

    /**
     * Shifts the row at from to to by adjacent swaps, moving the rows in between one step toward
     * from; for example, from 1 to 3 swaps 1 with 2 and then 2 with 3, so the old rows 2 and 3
     * land at 1 and 2. When from equals to, nothing is swapped, but the order is still marked
     * changed.
     */
    public void moveItem(int from, int to) {
        orderChanged = true;

        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
 
                Collections.swap(items, i, i - 1);
            }
        }
        // Renumbering runs before the notify, so every row, placeholders included, has a position
        // equal to its index when it is rebound.
        updateIndices();
        notifyItemMoved(from, to);
    }

    public void updateIndices() {
        final int size = items.size();
        for (int i = 0; i < size; i++) {
            items.get(i).setPosition(i);
        }
    }

    /**
     * Persists only ContactInfo rows whose list index differs from the one they had when the
     * screen opened; placeholder slots are never saved. items is emptied in every case, so the
     * adapter holds no rows afterwards.
     */
    public void saveOrder() {
        if (orderChanged) {
            List<DataItem> indexChanges = new ArrayList<DataItem>();
            final int size = items.size();
            for (int i = 0; i < size; i++) {
                DataItem item = items.get(i);
                if (item instanceof ContactInfo) {
                    // opened.indexOf finds, by equals, where the row sat when the screen opened; a
                    // contact added later through updateContact is absent, gives -1 and so is
                    // always written. Example: a contact opened at 0 and now at 2 is given
                    // position 2 and saved.
                    if (i != opened.indexOf(item)) {
                        item.setPosition(i);
                        indexChanges.add(item);
                    }
                }
            }
            if (indexChanges.size() > 0) {
                // Only changed rows reach DataManager, in one updateAll call; nothing is called
                // when none moved.
                DataManager.getInstance().updateAll(indexChanges);
            }
        }
        items.clear();
    }


    /**
     * Turns the contact's row back into a placeholder at the same index, so the row count and the
     * other rows stay put; null, or a contact not in items, changes nothing.
     */
    public void removeContact(ContactInfo contactInfo) {
        Log.d("XXXX", "removeContactInfo: " + contactInfo);
        if (contactInfo == null) return;
        int index = items.indexOf(contactInfo);
        if (index >= 0) {
            Log.d("ContactSettingAdapter", "removeContactInfo: " + index );
            SlotInfo item = new SlotInfo(98, index);
            items.remove(index);
            items.add(index, item);
            // The notified row is the contact's stored position, which equals its index once
            // populateItems or updateIndices has set it.
            notifyItemChanged(contactInfo.getPosition());
        }
    }

    /**
     * Replaces the row equal to contactInfo or, when none is found, the row at its stored
     * position, such as a placeholder being filled; a position outside 0..size-1 makes remove
     * throw IndexOutOfBoundsException.
     */
    public void updateContact(ContactInfo contactInfo) {
        if (contactInfo == null) return;
        int index = items.indexOf(contactInfo);
        Log.d("ContactSettingAdapter", "updateContactInfo: " + index + contactInfo );
        if (index < 0) {
            index = contactInfo.getPosition();
        }
        items.remove(index);
        items.add(index, contactInfo);
        Log.d("ContactSettingAdapter", "updateContactInfo: index: " + index );

        notifyItemChanged(index);
    }

    public class ContactSettingHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameText;
        ImageView iconView;

        ImageView removeButton;
        ImageView editButton;
        FrameLayout colorControlLayout;
        ImageView tintPickImage;
        ColorPickerLayout colorPicker;
        FrameLayout colorPickerLayout;
        private ContactInfo contact;
        private AnimatorSet currentAnimator;
        View textArea;

//        set contact

        public void setContact(ContactInfo contact) {
            this.contact = contact;
        }

//        get contact from holder

        public ContactInfo getContact() {
            return contact;
        }

        public ContactSettingHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = itemView.findViewById(R.id.setting_contact_name);
            iconView = itemView.findViewById(R.id.setting_contact_item_icon);

            removeButton = itemView.findViewById(R.id.setting_contact_remove);
            editButton = itemView.findViewById(R.id.setting_edit_contact_img);
            colorControlLayout = itemView.findViewById(R.id.color_control_layout);
            tintPickImage = itemView.findViewById(R.id.tint_edge_color_pick_img);
            colorPicker = itemView.findViewById(R.id.color_picker);
            colorPickerLayout = itemView.findViewById(R.id.color_picker_layout);
            textArea = itemView.findViewById(R.id.item_text_area);
        }

        public void showColorPicker() {
                // Ending a running transition first fires its end listener, so the views reach
                // that end state before this one starts.
                if (currentAnimator != null && currentAnimator.isRunning()) {
                    currentAnimator.end();
                }
                ObjectAnimator textAnimator =  ObjectAnimator.ofPropertyValuesHolder
                    (textArea,
                            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
                     );

        // The picker fades in while sliding left from 300 pixels to rest, as the text area fades
        // out.
        ObjectAnimator colorPickerAnimator = ObjectAnimator.ofPropertyValuesHolder(colorPicker,
              PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 300f, 0f)
         );

        currentAnimator = new AnimatorSet();
        currentAnimator.playTogether(textAnimator, colorPickerAnimator);
        currentAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Applied at start so the picker is visible yet transparent and offset before the
                // first frame.
                colorPicker.setAlpha(0f);
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setTranslationX(300f);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The text area is collapsed and its alpha restored, so it is opaque when next
                // made visible.
                textArea.setVisibility(View.GONE);
                textArea.setAlpha(1f);
            }
        });
        currentAnimator.start();
    }

    public boolean isColorPickerShown() {
        // isShown also needs every ancestor visible; during hideColorPicker it stays true until
        // the animation ends, because the picker is set GONE only in onAnimationEnd.
        return colorPicker.isShown();
    }

    /**
     * Reverses showColorPicker: the picker fades out and slides 300 pixels right while the text
     * fades back in.
     */
    public void hideColorPicker()  {
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.end();
        }
        ObjectAnimator colorPickerAnimator =  ObjectAnimator.ofPropertyValuesHolder
                    (colorPicker,
                            PropertyValuesHolder.ofFloat(View.ALPHA, 1f,0f),
                            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, 300f));
                    ObjectAnimator textAnimator =  ObjectAnimator.ofPropertyValuesHolder(textArea,
                            PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));

                currentAnimator = new AnimatorSet();
                currentAnimator.playTogether(colorPickerAnimator, textAnimator);
                currentAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                textArea.setAlpha(0f);
                                textArea.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Alpha and translation are reset so the picker's properties are
                                // back at rest for the next show.
                                colorPicker.setVisibility(View.GONE);
                                colorPicker.setAlpha(1f);
                                colorPicker.setTranslationX(0f);
                            }
                        });
        currentAnimator.start();

    }

    }


    /**
     * Both listeners are read during binding, so set them before rows bind, or rebind the rows
     * afterwards.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setColorChangeListener(OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }


}
