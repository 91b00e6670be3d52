/*
 * Binds a list of stored items to row_item views: a tag made of app and source, the sender, the
 * body, the time with an optional reminder time, and a business or personal label. The list is
 * held by reference, so changes to it show only after the adapter is notified. A tap on a row
 * passes its item to the listener, and itemAt gives other code the item at a position.
 */
package com.oblelix.bizscan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.VH> {

    public interface Listener { void onTap(DbHelper.Item item); }

    private final List<DbHelper.Item> data;
    private final Listener listener;
    /**
     * Pattern gives abbreviated month, day and 24-hour time in US form; the shared formatter is
     * used only while binding rows.
     */
    private final SimpleDateFormat fmt = new SimpleDateFormat("MMM d, HH:mm", Locale.US);

    public ItemAdapter(List<DbHelper.Item> data, Listener listener) {
        this.data = data;
        this.listener = listener;
    }

    /**
     * Throws if pos is outside the list, like List.get.
     */
    public DbHelper.Item itemAt(int pos) { return data.get(pos); }

    static class VH extends RecyclerView.ViewHolder {
        TextView tag, sender, body, time, dot;
        VH(View v) {
            super(v);
            tag = v.findViewById(R.id.tag);
            sender = v.findViewById(R.id.sender);
            body = v.findViewById(R.id.body);
            time = v.findViewById(R.id.time);
            dot = v.findViewById(R.id.dot);
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        DbHelper.Item i = data.get(pos);
        h.tag.setText(i.app + " · " + i.source);
        h.sender.setText(i.sender);
        h.body.setText(i.body);
        String time = fmt.format(new Date(i.ts));
        // remindAt of 0 is the stored default meaning no reminder.
        if (i.remindAt > 0) time += "   ⏰ " + fmt.format(new Date(i.remindAt));
        h.time.setText(time);
        h.dot.setText(i.isBusiness ? "● BUSINESS" : "personal");
        // Both colors are set each time because row views are reused for other items.
        h.dot.setTextColor(Color.parseColor(i.isBusiness ? "#0a7d33" : "#888888"));
        // The listener is set again on each bind so it gets this position's item; with a null
        // listener, taps do nothing.
        h.itemView.setOnClickListener(v -> { if (listener != null) listener.onTap(i); });
    }

    @Override
    public int getItemCount() { return data.size(); }
}
