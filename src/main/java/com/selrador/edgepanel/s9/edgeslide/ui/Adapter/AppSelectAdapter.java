/*
 * RecyclerView adapter listing apps to pick from, one row per AppInfo in apps. Each bind sets the
 * name at once and loads the icon off the main thread with RxJava, then posts it to the row on the
 * main thread. The subscription is kept both on the holder and in disposables. Rows carry their
 * AppInfo as the root view's tag for the shared click listener. setData swaps the list contents
 * and redraws every row, and disposeAll cancels every icon load still pending.
 */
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.model.AppInfo;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;

import java.util.ArrayList;
import java.util.List;

public class AppSelectAdapter extends RecyclerView.Adapter<AppSelectAdapter.AppItemHolder>
{
    /**
     * May be null, which gives an empty list; setData replaces a null list with a new one.
     */
    private List<AppInfo> apps;
    private Context context;
    private View.OnClickListener clickListener;

    private CompositeDisposable disposables = new CompositeDisposable();

    public AppSelectAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_select_item, parent, false);
        return new AppItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppItemHolder holder, int position) {
        final AppInfo appInfo = apps.get(position);
        Log.d("AppSelectAdapter", "onBindViewHolder: " + appInfo.getName());

        // A recycled holder drops the load of its earlier app, so that load's late icon never lands
        // on this row and disposables keeps one load a row.
        if (holder.iconLoad != null) {
            disposables.remove(holder.iconLoad);
        }
        // The lookup runs on an io thread. A null icon completes without emitting, so the row
        // keeps the image it showed before.
        holder.iconLoad = Observable.create(new ObservableOnSubscribe<Drawable>() {
            @Override
            public void subscribe(ObservableEmitter<Drawable> emitter) {
                Drawable icon = IconBitmaps.getAppIcon(context, appInfo.getPackageName());
                if (icon != null) {
                    emitter.onNext(icon);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Drawable>() {
                    @Override
                    public void accept(Drawable drawable) {
                        holder.iconView.setImageDrawable(drawable);
                    }
                });
        disposables.add(holder.iconLoad);


        holder.nameView.setText(appInfo.getName());
        holder.rootView.setTag(appInfo);
        // With no listener set, the holder keeps whatever listener an earlier bind gave it.
        if (clickListener != null) {
            holder.setClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    public void setData(List<AppInfo> data) {
        // apps is cleared in place, which also empties the list given to the constructor. When data
        // is that same list, a new list takes its copy instead.
        if (apps != null && apps != data) {
            apps.clear();
        } else {
            apps = new ArrayList<>();
        }
        // Null or empty data leaves apps empty, and the redraw then shows no rows.
        if (data != null && data.size() > 0) {
            apps.addAll(data);
        }
        Log.d("AppSelectAdapter", "refreshData: " + apps.size() + (data == null ? 0 : data.size()));
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * iconLoad holds the subscription of the icon load last started for this holder.
     * CompositeDisposable.remove disposes it before the next bind starts another.
     */
    public class AppItemHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View rootView;
        Disposable iconLoad;

        public AppItemHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.app_icon);
            nameView = itemView.findViewById(R.id.app_name);
        }

        public void setClickListener(View.OnClickListener listener) {
            rootView.setOnClickListener(listener);
        }
    }

    /**
     * clear disposes the loads but leaves disposables usable, so later binds can still add new
     * ones.
     */
    public void disposeAll() {
        disposables.clear();
    }
}
