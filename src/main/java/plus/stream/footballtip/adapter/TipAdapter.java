/*
 * Binds a list of HistoryItem entries to a RecyclerView, where a null entry stands for a loading
 * row with an indeterminate progress bar. getItemViewType picks the type from that null check,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills whichever holder it
 * receives. In a tip row the guess, prediction and score lines appear only when non-blank, each as
 * a label followed by its value in bold app_tv_color. The status colour code depends on whether
 * the status reads "win". The list is stored by reference, so the caller's later changes to it are
 * what the adapter shows once RecyclerView is notified.
 */
package plus.stream.footballtip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.HistoryItem;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.TextView;

public class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HistoryItem> tips;

    /**
     * A null item selects TYPE_LOADING and any other item selects TYPE_TIP.
     */
    private final int TYPE_TIP = 0;
    private final int TYPE_LOADING = 1;

    /**
     * Resolved once in the constructor and used to highlight every label's value.
     */
    private int textColor;

    public TipAdapter(ArrayList<HistoryItem> tips, Context context) {
        this.tips = tips;
        this.context = context;
        textColor = ContextCompat.getColor(context, R.color.app_tv_color);
    }

    /**
     * Counts loading placeholders too, since they are null entries in the same list.
     */
    @Override
    public int getItemCount() {
        return  tips.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TipViewHolder) {
            TipViewHolder viewHolder = (TipViewHolder) holder;
            HistoryItem item = tips.get(position);
            viewHolder.timeText.setText(item.getTime());
            viewHolder.typeText.setText(item.getType());
            viewHolder.matchText.setText(item.getMatch());
            viewHolder.oddText.setText(context.getString(R.string.football_betting_odd) + ": " + item.getOdd());

            if (!TextFormatter.isBlank(item.getGuess())) {
                String str1 = "Guess: " + item.getGuess();
                SpannableString span = new SpannableString(str1);
                // Spans start after the "Guess: " label, so only the value is coloured and bolded.
                // For the guess "Over 2.5" that covers characters 7 to 15.
                span.setSpan(new ForegroundColorSpan(textColor), "Guess: ".length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD), "Guess: ".length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.guessText.setText(span);
                viewHolder.guessText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.guessText.setVisibility(View.GONE);
            }

            if (!TextFormatter.isBlank(item.getPrediction())) {
                viewHolder.predictionText.setVisibility(View.VISIBLE);
                // The label comes from string resources, so its length is measured at run time to
                // place the spans.
                String prefix = context.getString(R.string.prediction) + ": ";
                SpannableString span = new SpannableString(prefix + item.getPrediction());
                span.setSpan(new ForegroundColorSpan(textColor), prefix.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.predictionText.setText(span);
            } else {
                viewHolder.predictionText.setVisibility(View.GONE);
            }

            if (!TextFormatter.isBlank(item.getScore())) {
                String prefix = context.getString(R.string.score) + ": ";
                SpannableString span = new SpannableString(prefix + item.getScore());
                span.setSpan(new ForegroundColorSpan(textColor), prefix.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.scoreText.setText(span);
                viewHolder.scoreText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.scoreText.setVisibility(View.GONE);
            }

            // Concatenating "" turns a null status into the text "null". The colour code is 1 when
            // the status equals "win", ignoring case, and 101 otherwise.
            viewHolder.statusText.setText(item.getStatus() + "");
            viewHolder.statusText.setColorText("win".equalsIgnoreCase(item.getStatus() + "") ? 1 : 101);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return tips.get(position) == null ? TYPE_LOADING : TYPE_TIP;
    }

    /**
     * Only the two types from getItemViewType reach here, and any other viewType returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TIP) {
            View view = inflater.inflate(R.layout.recycle_lichsunhantip_item, parent, false);
            return new TipViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = inflater.inflate(R.layout.recycle_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    /**
     * Looks up the eight text views once per inflated row, so binding does no view lookups.
     */
    private class TipViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, typeText, matchText, oddText, guessText, predictionText, scoreText, statusText;
        TipViewHolder(View v) {
            super(v);
            this.timeText = v.findViewById(R.id.tvTime);
            this.typeText = v.findViewById(R.id.tvType);
            this.matchText = v.findViewById(R.id.tvMatch);
            this.oddText = v.findViewById(R.id.tvOdd);
            this.guessText = v.findViewById(R.id.tvGuess);
            this.predictionText = v.findViewById(R.id.tvPrediction);
            this.scoreText = v.findViewById(R.id.tvScore);
            this.statusText = v.findViewById(R.id.tvStatus);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View v) {
            super(v);
            this.progressBar = v.findViewById(R.id.loadingMore);
        }
    }
}
