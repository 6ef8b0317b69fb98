/*
 * Renders Comment objects as chat rows and forwards taps to a
 * QuestionAdapter.QuestionActionListener. Avatar taps call onAvatarClicked, image taps call
 * onChatClicked, and taps elsewhere on the row call onOverlayClicked. setItems replaces the whole
 * list and refreshes every row. Binding picks one display per comment: a removal notice for status
 * 0, a resource icon for valid comments that have one, or text taken from one of two string
 * fields, with an optional remote image. Images load through Fresco, and the view takes the aspect
 * ratio of the loaded picture.
 */
package plus.stream.footballtip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.soccer.gfb.R;

import java.util.ArrayList;
import java.util.List;

import plus.stream.footballtip.feed.Comment;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;

class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        Avatar avatar;
        TextView nameText;
        TextView contentText,timeText;
        SimpleDraweeView image;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar= (Avatar) itemView.findViewById(R.id.vAvatar);
            avatar.setOnClickListener(this);
            image = (SimpleDraweeView)itemView.findViewById(R.id.ivChat);
            image.setOnClickListener(this::onImageClick);
            nameText = (TextView)itemView.findViewById(R.id.tvUserName);
            contentText = (TextView)itemView.findViewById(R.id.tvContent);
            timeText = (TextView)itemView.findViewById(R.id.tvTime);
        }

        @Override
        public void onClick(View view) {
            // Only the avatar is registered with this handler, so the id check limits it to avatar
            // taps.
            if(view.getId() == R.id.vAvatar){
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                // The comment is looked up at tap time from the current list. A null entry
                // produces no callback.
                Comment comment = items.get(getAdapterPosition());
                if(listener != null && comment != null)
                    listener.onAvatarClicked(comment);
            }
        }

        private void onImageClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            Comment comment = items.get(getAdapterPosition());
            // Only comments whose isValid returns false report onChatClicked. Tapping the icon
            // shown for a valid comment does nothing.
            if(comment.isValid() == false) {
                if(listener != null)
                    listener.onChatClicked(comment);
            }
        }
    }

    private Context mContext;
    /**
     * setItems copies element references into this list, so later changes to the caller's list do
     * not reach the adapter.
     */
    private ArrayList<Comment> items = new ArrayList<>();
    private QuestionAdapter.QuestionActionListener listener;

    CommentAdapter(Context context, QuestionAdapter.QuestionActionListener listener) {
        mContext = context;
        this.listener = listener;
    }

    /**
     * Reports the tap without any item or position.
     */
    private void onRootClick(View view) {
        if (this.listener != null)
            this.listener.onOverlayClicked();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_chemgio_comment_item, parent, false);
        // Every inflated row gets the root click handler, so a tap outside the avatar and image
        // reports onOverlayClicked.
        view.setOnClickListener(this::onRootClick);
        return new CommentViewHolder(view);
    }

    @SuppressLint({"RtlHardcoded", "SetTextI18n"})
    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    void setItems(List<Comment> commentList) {
        // Clears and then copies the list, followed by a full refresh, so rows are rebound without
        // item-level change animations.
        items.clear();
        items.addAll(commentList);
        notifyDataSetChanged();
    }

    @SuppressLint({"RtlHardcoded", "SetTextI18n"})
    public void bindHolder(CommentViewHolder holder, int position) {
        // Each branch below sets the visibility, typeface and color of the content explicitly,
        // because a recycled holder still carries the state of its previous comment.
        Comment comment = items.get(position);
        holder.avatar.loadImageOptions(comment.getAvatarUrl(), comment.isVip(), comment.isSuperVip());
        holder.nameText.setText(comment.getSenderName());
        // getTime supplies the server date string, which is reformatted from 24-hour to
        // day/month 12-hour text, e.g. "2020-03-05 14:07:00" to "05/03 02:07 PM".
        String dateServer = comment.getTime();
        String localizedDateStr = DateUtils.convertDateFormat(dateServer, "yyyy-MM-dd HH:mm:ss", "dd/MM hh:mm a");
        holder.timeText.setText(localizedDateStr);



        // Status 0 marks a removed comment: only the fixed notice is shown, in italics, and the
        // image is hidden.
        if(comment.getStatus() == 0) {
            // Bị hide comment, do vi phạm
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setTypeface(null, Typeface.ITALIC);
            holder.contentText.setColorText(0);
            holder.contentText.setText(mContext.getString(R.string.content_removed_violating));

            holder.image.setVisibility(View.GONE);
        }
        else {
            holder.contentText.setColorText(2);
            holder.contentText.setTypeface(null, Typeface.NORMAL);
            // An image URL that is null, or equal to "null" in any letter case, counts as no
            // image. Otherwise the image is shown 75 dp tall.
            if (comment.getImageUrl() == null || comment.getImageUrl().equalsIgnoreCase("null")) {
                holder.image.setVisibility(View.GONE);
            }
            else {
                holder.image.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.height = AppUtils.dpToPixels(75);
                holder.image.setLayoutParams(params);
                loadImage(holder.image, comment.getImageUrl());
            }

            // This check runs after the image branch and overrides it. A valid comment with an
            // icon id other than -1 shows the icon at 50 dp in the same view, even when it also
            // has an image URL, and its text is hidden.
            if (comment.isValid() && comment.getIconRes() != -1) {
                holder.contentText.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.height = AppUtils.dpToPixels(50);
                holder.image.setLayoutParams(params);

                // Fresco's res scheme loads a local resource by its numeric id, which is placed in
                // the path.
                Uri uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(comment.getIconRes()))
                        .build();

                loadImage(holder.image, uri.toString());

            } else {
                // These calls assume getSoket and getContent never return null; a null value would
                // throw here.
                if (!comment.getSoket().equalsIgnoreCase("") && !comment.getSoket().equalsIgnoreCase("null")) {
                    // The first field takes priority: when it is non-empty and not "null", it is
                    // shown in italics after the company name. Otherwise the content is shown in
                    // normal type. When both are empty, the text view is hidden.
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(comment.getCompanyName() + " " + comment.getSoket());
                    holder.contentText.setTypeface(null, Typeface.ITALIC);
                } else if (!comment.getContent().equalsIgnoreCase("") && !comment.getContent().equalsIgnoreCase("null")) {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(comment.getContent());
                    holder.contentText.setTypeface(null, Typeface.NORMAL);
                } else
                    holder.contentText.setVisibility(View.GONE);
            }
        }
    }

    private void loadImage(SimpleDraweeView image, String imageStr) {
        // Passing the view's current controller through setOldController lets Fresco reuse it when
        // a recycled row gets a new URI.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageStr)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Runs only when the final image is set, so a failed load keeps the
                        // previous aspect ratio. For example, an 800 by 400 image gives a ratio of
                        // 2.0.
                        image.setAspectRatio((float) imageInfo.getWidth() / (float)imageInfo.getHeight());
                    }
                })
                .setOldController(image.getController())
                .build();
        image.setController(controller);
    }
}
