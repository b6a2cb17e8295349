/*
 * RecyclerView adapter that lists captured messages in reversed order and narrows them with a
 * case-insensitive search over sender and text. allMessages is the unfiltered list, and
 * visibleMessages is what getItemCount and binding read. The filter replaces visibleMessages with
 * either allMessages or a new list of matches. Tapping a row starts MessageActivity with the row's
 * fields as extras and counts the tap in AppState.clickCount. When ads are enabled, every third
 * counted tap triggers the interstitial.
 */
package com.ralvebex.viewwhatsappdeletedmessage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.a;
import com.a.a.a_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class MessageAdapter extends RecyclerView.Adapter implements Filterable {
    private final a colorGenerator = a.b;
    private final Context context;
    /**
     * allMessages and visibleMessages start as the same list object, so the reverse in the
     * constructor and in setMessages reorders both.
     */
    private ArrayList<DeletedMessage> allMessages;
    /**
     * Holds the result of the last filter pass; for an empty query it is allMessages itself.
     */
    private ArrayList<DeletedMessage> filteredMessages;
    private ArrayList<DeletedMessage> visibleMessages;
    /**
     * Stays null when AppState.adsDisabled was true at construction.
     */
    private InterstitialAd interstitialAd;

    /**
     * Only onAdClosed acts here: it requests the next ad so one can be ready for a later third
     * tap. Load failures are ignored.
     */
    class AdReloadListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdClosed() {
            loadInterstitialAd();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }
    }

    /**
     * Caches the row's views once per inflated layout, so binding does no view lookups.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView senderView;
        public final TextView messageView;
        public final ImageView senderImage;
        public final TextView timeView;

        public MessageHolder(View v) {
            super(v);
            this.rootView = v;
            this.senderView = v.findViewById(R.id.sender);
            this.messageView = v.findViewById(R.id.message);
            this.timeView = v.findViewById(R.id.time);
            this.senderImage = v.findViewById(R.id.senderImg);
        }
    }

    class MessageFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Filter runs this step off the UI thread, and then publishResults installs the result
            // on the UI thread.
            String charString = charSequence.toString();
            // An empty query restores allMessages itself, not a copy.
            if (charString.isEmpty()) {
                filteredMessages = allMessages;
            } else {
                ArrayList<DeletedMessage> arrayList = new ArrayList<>();
                Iterator<DeletedMessage> it = allMessages.iterator();
                while (it.hasNext()) {
                    DeletedMessage message = it.next();
                    // Sender, text and query are all lowercased, so the query 'ann' matches 'Anna'
                    // in either field.
                    if (message.sender.toLowerCase().contains(charString.toLowerCase()) || message.text.toLowerCase().contains(charString.toLowerCase())) {
                        arrayList.add(message);
                    }
                }
                filteredMessages = arrayList;
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredMessages;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            visibleMessages = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MessageHolder) holder, position);
    }

    private void loadInterstitialAd() {
        // Called from the constructor after interstitialAd is created, and from AdReloadListener,
        // which is attached to that same instance.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    MessageAdapter(ArrayList<DeletedMessage> messages, Context context) {
        this.allMessages = messages;
        this.visibleMessages = messages;
        this.context = context;
        // Reverses the list in place. Because the caller's list is stored rather than copied, the
        // caller sees the reversed order too.
        Collections.reverse(this.visibleMessages);

        // When ads are disabled at construction, no interstitial is created.
        if (AppState.adsDisabled) {
            return;
        }
        this.interstitialAd = new InterstitialAd(this.context);
        this.interstitialAd.setAdUnitId(this.context.getResources().getString(R.string.Fullscreen));
        // Loading starts before the listener is attached; the listener matters only for later
        // closes.
        loadInterstitialAd();
        this.interstitialAd.setAdListener(new AdReloadListener());
    }

    public void setMessages(ArrayList<DeletedMessage> messages) {
        allMessages = messages;
        visibleMessages = messages;
        // Does the same in-place reverse as the constructor, and it drops any active filter
        // result.
        Collections.reverse(visibleMessages);
        notifyDataSetChanged();
    }

    public MessageHolder createHolder(ViewGroup parent, int position) {
        // Inflates message_layout with parent for layout params but without attaching it, as
        // RecyclerView expects.
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_layout, parent, false));
    }

    public void bindHolder(MessageHolder holder, int position) {
        // The values are copied into finals, so the click listener keeps this row's data; a later
        // rebind installs a new listener.
        final String packageName = visibleMessages.get(position).packageName;
        final String text = visibleMessages.get(position).text;
        final String sender = visibleMessages.get(position).sender;
        final String time = visibleMessages.get(position).time;
        holder.senderView.setText(sender);
        holder.messageView.setText(text);
        holder.timeView.setText(time);
        try {
            // If this throws, for example when substring(0, 1) is called on an empty sender, the
            // '#' avatar is used instead.
            holder.senderImage.setImageDrawable(a_2.a().b(visibleMessages.get(position).sender.substring(0, 1), colorGenerator.a()));
        } catch (Exception e) {
            holder.senderImage.setImageDrawable(a_2.a().b("#", colorGenerator.a()));
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(context, MessageActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that isn't an
                // Activity.
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                messageIntent.putExtra("recieved", packageName);
                messageIntent.putExtra("title", sender);
                messageIntent.putExtra("text", text);
                messageIntent.putExtra("time", time);
                context.startActivity(messageIntent);
                // The tap is counted only after the activity has been started.
                onMessageOpened();
            }
        });
    }

    private void onMessageOpened() {
        // The counter is static in AppState, so taps from every adapter instance add to the same
        // count.
        AppState.clickCount++;
        // Taps 3, 6, 9 and so on try to show the ad. If no ad is loaded at tap 3, the count drops
        // back to 2, so the next tap is 3 again and retries.
        if (!AppState.adsDisabled && AppState.clickCount % 3 == 0) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                AppState.clickCount--;
                return;
            }
            // The removal hint appears only when a successful show lands on count 6 or 12, which
            // is the second and fourth shown ad.
            if (AppState.clickCount == 6 || AppState.clickCount == 12) {
                Toast.makeText(context, "Tired of ads? You can remove them from menu.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return visibleMessages.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call, but it writes the adapter's own fields, so all
        // filters share that state.
        return new MessageFilter();
    }
}
