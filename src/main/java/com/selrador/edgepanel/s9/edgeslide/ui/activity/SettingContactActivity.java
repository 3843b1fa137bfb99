/*
 * Manages contact slots: fill, edit, recolor, clear and reorder. Tapping an empty slot stores its
 * position in pendingPosition and opens the system contact picker (request 7). ContactHelper reads
 * the returned URI into a ContactInfo, which takes that slot and its theme color and goes to both
 * the adapter and DataManager. The edit button opens the contact editor (request 8); when the
 * editor comes back canceled, the slot's photo is refreshed. Color changes come through
 * itemChangeListener, and selectedHolder keeps at most one row's picker open. Rows drag up and
 * down, a left swipe removes a contact, and onDestroy saves the order.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.analytics.AnalyticsLogger;
import com.selrador.edgepanel.s9.edgeslide.base.BaseActivity;
import com.selrador.edgepanel.s9.edgeslide.data.DataManager;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.ui.Adapter.ContactSettingAdapter;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.util.ContactHelper;
import com.selrador.edgepanel.s9.edgeslide.widget.OnColorChangeListener;

public class SettingContactActivity extends BaseActivity {
    private ContactSettingAdapter adapter;
    /**
     * The row whose color picker is open, or null when none is.
     */
    private ContactSettingAdapter.ContactSettingHolder selectedHolder;

    // Slot position waiting for a pick or edit result
    private int pendingPosition = -1;

    /**
     * On return the slot position is read from pendingPosition, not from this extra, because the
     * result intent comes from the picker.
     */
    private void openContactPicker(int position) {
        final Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        pickContactIntent.putExtra("position", position);
        startActivityForResult(pickContactIntent, 7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores a slot that was waiting for a result when the screen was re-created; -1 means
        // none.
        if (savedInstanceState != null) {
            pendingPosition = savedInstanceState.getInt("pendingPosition", -1);
        }

        initWindow();
        setContentView(R.layout.activity_setting_contact);

        adapter = new ContactSettingAdapter(this, DataManager.getInstance().getContacts());
        RecyclerView contactsView = findViewById(R.id.contact_setting_rv);
        contactsView.setLayoutManager(new LinearLayoutManager(this));
        contactsView.setAdapter(adapter);

        adapter.setItemClickListener(itemClickListener);
        adapter.setColorChangeListener(itemChangeListener);

        AnalyticsLogger.INSTANCE.logEvent("setting_contact");

        touchHelper.attachToRecyclerView(contactsView);
    }

    // Kept over a re-creation of the screen (a rotation, say) while the picker or editor is open.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingPosition", pendingPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("SettingContactActivity", "onActivityResult: " + requestCode + resultCode + data);
        // Request 7 is openContactPicker's. A canceled pick changes nothing and leaves
        // pendingPosition as it is.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            final Uri contactUri = data.getData();

            // For example, tapping slot 3 set pendingPosition to 3 in onClick, so the picked
            // contact is placed in slot 3.
            int position = pendingPosition;
            Log.d("SettingContactActivity", "onActivityResult: " + position + data.getExtras());
            if (contactUri != null) { addContact(contactUri, position); }

            // Cleared after every RESULT_OK pick, even one with no URI.
            pendingPosition = -1;
        }

        // Only a canceled return from the editor triggers the refresh. Other result codes for
        // request 8 do nothing, and pendingPosition then stays set.
        if (requestCode == 8 && resultCode == RESULT_CANCELED) {
            Log.d("SettingContactActivity", "onActivityResult: REQUEST_EDIT_CONTACT_CODE");
            refreshContact(pendingPosition);
            pendingPosition = -1;
        }
    }

    /**
     * Refreshes the slot's photo in DataManager and redraws its row. No data is removed.
     */
    private void refreshContact(int position) {
        DataManager.getInstance().refreshPhoto(position, getApplicationContext());
        adapter.notifyItemChanged(position);
    }

    private void addContact(final Uri contactUri, final int position) {
        // Used only to log how long the lookup and the add took.
        long startTime = System.currentTimeMillis();

        // Any exception from the lookup or the add is printed and swallowed, so the screen stays
        // open and the timing is still logged.
        try {
            ContactInfo contactInfo = ContactHelper.queryContactInfo(contactUri, getContentResolver());

            // A null result is reported with the no_phone_number message, and nothing is stored.
            if (contactInfo == null) {
                Toast.makeText(this, R.string.no_phone_number, Toast.LENGTH_SHORT).show();
                return;
            }

            contactInfo.setPosition(position);
            // The new contact's color comes from EdgeTheme by slot, so its starting color depends
            // on which slot it fills.
            contactInfo.setColor(EdgeTheme.colorAt(position));

            Log.d("SettingContactActivity", "parseContactActivityResult: " + contactInfo);

            // A contact that DataManager already reports only gets a toast; neither the adapter
            // nor DataManager changes.
            if (DataManager.getInstance().containsItem(contactInfo)) {
                Toast.makeText(getApplicationContext(), R.string.already_add, Toast.LENGTH_SHORT).show();
            } else {
                adapter.updateContact(contactInfo);
                DataManager.getInstance().addContact(contactInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("SettingContactActivity", "parseContactActivityResult: start: " + (System.currentTimeMillis() - startTime));
    }

    @Override
    protected void onDestroy() {
        // Saves the dragged order before the activity is torn down; during a drag, only moveItem
        // is called.
        adapter.saveOrder();
        super.onDestroy();
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();

            // Views without a tag are ignored, and each case also checks the tag's type before
            // acting.
            if (object == null) return;
            Bundle bundle;
            switch (v.getId()) {
                case R.id.item_contact_setting:
                    if (object instanceof SlotInfo) {
                        SlotInfo slot = (SlotInfo) object;
                        // Set before the picker opens, so onActivityResult knows which slot the
                        // chosen contact fills.
                        pendingPosition = slot.getPosition();
                        bundle = new Bundle();
                        bundle.putString("click", "select_contact");
                        AnalyticsLogger.INSTANCE.logEventWithParams("setting_contact", bundle);
                        openContactPicker(slot.getPosition());
                    }
                    break;
                case R.id.setting_edit_contact_img:
                    if (object instanceof ContactInfo) {
                        bundle = new Bundle();
                        bundle.putString("click", "edit");
                        AnalyticsLogger.INSTANCE.logEventWithParams("setting_contact", bundle);
                        ContactInfo contact = (ContactInfo) object;
                        // The contact's stored URI string becomes the URI the system editor opens.
                        Intent editIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(contact.getContactUri()));
                        // Kept so that a canceled editor return refreshes this slot's photo.
                        pendingPosition = contact.getPosition();
                        startActivityForResult(editIntent, 8);
                    }
                    break;
                case R.id.setting_contact_remove:
                    Log.d("SettingContactActivity", "onClick: setting_contact_remove " + object);
                    if (object instanceof ContactInfo) {
                        bundle = new Bundle();
                        bundle.putString("click", "remove_contact");
                        AnalyticsLogger.INSTANCE.logEventWithParams("setting_contact", bundle);
                        ContactInfo contactInfo = (ContactInfo) object;
                        // Removed from the adapter and from DataManager; a left swipe runs this
                        // same pair of calls through performClick.
                        adapter.removeContact(contactInfo);
                        DataManager.getInstance().removeContact(contactInfo);
                    }
                    break;
                case R.id.color_control_layout:
                    // For the color control the tag is the row's holder itself, not its data.
                    if (object instanceof ContactSettingAdapter.ContactSettingHolder) {
                        ContactSettingAdapter.ContactSettingHolder holder = (ContactSettingAdapter.ContactSettingHolder) object;
                        bundle = new Bundle();
                        bundle.putString("click", "open_color_select");
                        AnalyticsLogger.INSTANCE.logEventWithParams("setting_contact", bundle);
                        // Tapping the control of a picker that is already open closes it and
                        // clears selectedHolder.
                        if (holder.isColorPickerShown()) {
                            holder.hideColorPicker();
                            selectedHolder = null;
                        } else {
                            holder.showColorPicker();
                            // Only one color picker stays open at a time
                            if (selectedHolder != null && selectedHolder.isColorPickerShown()) {
                                selectedHolder.hideColorPicker();
                            }
                            // The newly opened row becomes the one closed when another row's
                            // picker is opened next.
                            selectedHolder = holder;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Fired by a row's color picker. The sender's tag must be the row holder; its contact takes
     * the new color, and then the picker closes.
     */
    private OnColorChangeListener itemChangeListener = new OnColorChangeListener() {
        @Override
        public void onColorChange(View sender, int pos, int color) {
            if (sender.getTag() != null && sender.getTag() instanceof ContactSettingAdapter.ContactSettingHolder) {
                final ContactSettingAdapter.ContactSettingHolder holder = (ContactSettingAdapter.ContactSettingHolder) sender.getTag();
                holder.getContact().setColor(color);
                holder.hideColorPicker();
                selectedHolder = null;

                // The recolored contact is pushed to the adapter, then stored through the same
                // addContact call used for a new pick.
                adapter.updateContact(holder.getContact());
                DataManager.getInstance().addContact(holder.getContact());
            }
        }
    };

    /**
     * Same drag rules as the app settings screen, with lastFrom and lastTo carrying the last
     * applied move between onMove calls of one drag. Here left swipes are also enabled.
     */
    private ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        private int lastFrom = -1;
        private int lastTo = -1;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // GridLayoutManager extends LinearLayoutManager, so grids are matched first. The
            // linear list here drags up and down and swipes left.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
            } else {
                // Other layout managers get no flags, so neither drag nor swipe works.
                return 0;
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            Log.d("ItemTouchHelper", "onMove: " + viewHolder.getAdapterPosition() + ", " + target.getAdapterPosition());
            final int fromPos = viewHolder.getAdapterPosition();
            final int toPos = target.getAdapterPosition();

            // A move is applied only when both positions differ from the last applied move of this
            // drag. For example, after 2→3, a report of 2→4 is skipped and returns false. True is
            // returned only when the move is applied.
            if (lastFrom != fromPos && lastTo != toPos) {
                adapter.moveItem(fromPos, toPos);
                lastFrom = fromPos;
                lastTo = toPos;
                return true;
            }

            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The drag is over; the next drag starts with no last move.
            lastFrom = lastTo = -1;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.d("ItemTouchHelper", "onSwiped: ");
            // A swiped contact is removed as its remove button removes it; a swiped empty slot is
            // bound again, so it comes back.
            View removeButton = viewHolder.itemView.findViewById(R.id.setting_contact_remove);
            // The remove button's visibility tells a filled contact row from an empty slot.
            // performClick sends the tap through itemClickListener, so the analytics event, the
            // adapter removal and the DataManager removal all run as for a real tap.
            if (removeButton.getVisibility() == View.VISIBLE) {
                removeButton.performClick();
            } else {
                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
            }
        }
    });
}
