package com.selrador.edgepanel.s9.edgeslide.ui.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import b.b.b.a_2;
import b.b.c_2;
import b.b.d.d;
import b.b.d_2;
import b.b.e_2;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists apps to choose from. Each bind starts an icon load that is added to disposables and sets
 * the holder's icon view when the result arrives.
 */
public class AppSelectAdapter extends RecyclerView.a_2<AppSelectAdapter.AppItemHolder>
{
    private List<AppInfo> apps;
    private Context context;
    private View.OnClickListener clickListener;

    /**
     * Every icon load started during binding is added here, and disposeAll releases them together.
     */
    private a_2 disposables = new a_2();

    public AppSelectAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppItemHolder a(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_select_item, parent, false);
        return new AppItemHolder(view);
    }

    @Override
    public void a(final AppItemHolder holder, int position) {
        final AppInfo appInfo = apps.get(position);
        Log.d("AppSelectAdapter", "onBindViewHolder: " + appInfo.getName());

        disposables.a(c_2.a(new e_2<Drawable>() {
            @Override
            public void a(d_2<Drawable> emitter) {
                Drawable icon = IconBitmaps.getAppIcon(context, appInfo.getPackageName());
                // The icon is passed on only when it is non-null, so a missing icon leaves the
                // holder's current image unchanged.
                if (icon != null) {
                    emitter.a(icon);
                }
                emitter.g_();
            }
        }).b(b.b.h.a_2.a())
                .a(b.b.a.b.a_2.a())
                .a(new d<Drawable>() {
                    @Override
                    public void a(Drawable drawable) {
                        holder.iconView.setImageDrawable(drawable);
                    }
                }));


        holder.nameView.setText(appInfo.getName());
        holder.rootView.setTag(appInfo);
        // With a null listener, a reused holder keeps whatever listener it was given earlier.
        if (clickListener != null) {
            holder.setClickListener(clickListener);
        }
    }

    @Override
    public int a() {
        // A null apps list counts as empty.
        return apps == null ? 0 : apps.size();
    }

    public void setData(List<AppInfo> data) {
        // apps is cleared in place, which also empties the list given to the constructor. If data
        // is that same list, the adapter ends up empty.
        if (apps != null) {
            apps.clear();
        } else {
            apps = new ArrayList<>();
        }
        if (data != null && data.size() > 0) {
            apps.addAll(data);
        }
        Log.d("AppSelectAdapter", "refreshData: " + apps.size() + (data == null ? 0 : data.size()));
        c();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public class AppItemHolder extends RecyclerView.u {
        public ImageView iconView;
        public TextView nameView;
        public View rootView;

        public AppItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
        }

        public void setClickListener(View.OnClickListener listener) {
            rootView.setOnClickListener(listener);
        }
    }

    /**
     * Releases every icon load added during binding.
     */
    public void disposeAll() {
        disposables.a();
    }
}
