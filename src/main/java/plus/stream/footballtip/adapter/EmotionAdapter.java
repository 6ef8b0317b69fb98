/*
 * Shows emotion images as grid cells inside a popup and reports which one the user taps. Each
 * holder sizes its cell from the screen width and the popup's height. bindEmotion loads the image
 * named by the row's value, and a tap passes the row's LabeledValue to the select listener.
 */
package plus.stream.footballtip.adapter;

import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.feed.LabeledValue;
import plus.stream.footballtip.support.AppUtils;

public class EmotionAdapter extends RecyclerView.Adapter<EmotionAdapter.EmotionViewHolder> {

    /**
     * The caller's list is used directly, for the item count, for binding and for resolving taps.
     */
    private ArrayList<LabeledValue> emotions;
    private EmotionSelectListener selectListener;
    private PopupWindow popup;

    //constructor for the adapter
    public EmotionAdapter(ArrayList<LabeledValue> emotions, EmotionSelectListener selectListener, PopupWindow popup) {
        this.emotions = emotions;
        this.selectListener = selectListener;
        this.popup = popup;
    }

    @Override
    public int getItemCount() {
        return emotions.size();
    }

    public EmotionViewHolder createEmotionViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.popup_emotion_item, viewGroup, false);
        return new EmotionViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(EmotionViewHolder emotionViewHolder, int i) {
        bindEmotion(emotionViewHolder, i);
    }

    /**
     * The value becomes the path of a "res" scheme URI, the form Fresco's drawee views load as app
     * resources, so the value should be a resource id.
     */
    public void bindEmotion(EmotionViewHolder viewHolder, int i) {
        Uri src = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(emotions.get(i).getValue()))
                .build();
        viewHolder.emotionImage.setImageURI(src);
    }

    @Override
    public EmotionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEmotionViewHolder(viewGroup, i);
    }

    class EmotionViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView emotionImage;


        //findviewById
        public EmotionViewHolder(View view) {
            super(view);
            FrameLayout frameEmotion = (FrameLayout) view.findViewById(R.id.flRoot);
            // The cast requires flRoot to be the row root, laid out by a GridLayoutManager. Each
            // cell is a quarter of the screen wide and a third of the popup high, so four cells
            // span the screen and three rows fill the popup. The popup's height must therefore be
            // set before holders are created.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) frameEmotion.getLayoutParams();
            params.width = AppUtils.screenWidth / 4;
            params.height = popup.getHeight() / 3;
            frameEmotion.setLayoutParams(params);
            emotionImage = (SimpleDraweeView) view.findViewById(R.id.ivEmotion);

            //click on the emotion
            emotionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on a holder that has no position, such as one being removed, are
                    // ignored.
                    if (selectListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        selectListener.onEmotionClickListener(emotions.get(getAdapterPosition()));

                    }
                }
            });
        }
    }

    public interface EmotionSelectListener {
        void onEmotionClickListener(LabeledValue item);
    }
}
