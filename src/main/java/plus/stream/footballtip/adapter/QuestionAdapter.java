/*
 * RecyclerView adapter that renders Comment objects as question rows. Each row shows an avatar,
 * the sender, a formatted time, text or an image, a reaction summary, a like label and a nested
 * list of replies drawn by CommentAdapter. bindHolder chooses what to show from the comment's
 * status, image URL, variant, toggle label, reply state and expanded flag, and resets each view
 * because holders are recycled. Most clicks go to QuestionActionListener. Like taps go straight to
 * the host fragment's sendFeel or removeFeel, and a long press on the like label opens
 * MainActivity's reaction popup with the shared reaction list. Choosing an answer rewrites the
 * state of every item and redraws the whole list.
 */
package plus.stream.footballtip.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.activities.MainActivity;
import plus.stream.footballtip.feed.Comment;
import plus.stream.footballtip.fragment.PublicChatFragment;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.widget.Avatar;
import plus.stream.footballtip.widget.TextView;
import plus.stream.footballtip.widget.reaction.Reaction;
import plus.stream.footballtip.widget.reaction.ReactionSummary;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    /**
     * May be null; every dispatch checks it first. The same listener is also handed to each row's
     * CommentAdapter.
     */
    private QuestionActionListener        listener;
    /**
     * The list passed to the constructor, held by reference. Adapter positions index into it, and
     * answer clicks change the state of its elements in place.
     */
    private ArrayList<Comment> items;
    /**
     * Provides the activity for inflation, resources and the reaction popup, and receives like and
     * unlike actions.
     */
    private PublicChatFragment            host;
    /**
     * Six Reaction entries built once and shared by every row's summary and by the long-press
     * popup.
     */
    private ArrayList<Reaction>           reactions;
    
    public QuestionAdapter( PublicChatFragment host,
                            ArrayList<Comment> items,
                            QuestionActionListener listener ) {
        this.host = host;
        this.items = items;
        this.listener = listener;
    
        // Reactions are built while the adapter is constructed. loadBitmap reads resources through
        // host.getActivity(), so the fragment must already be attached to an activity.
        initReactions();
    }
    
    /**
     * Builds a Fresco controller for the URL and hands over the view's old controller so a
     * recycled view can reuse it. When the final image arrives, the view's aspect ratio is set to
     * width/height; for example, a 400x200 image gives 2.0.
     */
    private void loadImage( final SimpleDraweeView view, String imageUrl ) {
        view.setController( Fresco.newDraweeControllerBuilder()
                .setUri( imageUrl )
                .setControllerListener( new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet( String id , ImageInfo imageInfo , Animatable animatable ) {
                        int width = imageInfo.getWidth();
                        int height = imageInfo.getHeight();
                    
                        view.setAspectRatio( ( float ) width / height );
                    }
                } )
                .setOldController( view.getController() )
                .build() );
    }
    
    /**
     * The null check makes later calls keep the existing list, so onLongClick can call this again
     * without rebuilding it. The third argument does not follow list order: Wow gets 6 and comes
     * before Sad with 5.
     */
    private void initReactions() {
        if ( null == reactions ) {
            reactions = new ArrayList<>();
            
            reactions.add( new Reaction( loadBitmap( R.mipmap.reaction_like ),
                    "Like", 1 ) );
            reactions.add( new Reaction( loadBitmap( R.mipmap.reaction_love ),
                    "Love", 3 ) );
            reactions.add( new Reaction( loadBitmap( R.mipmap.reaction_smile ),
                    "Smile", 4 ) );
            reactions.add( new Reaction( loadBitmap( R.mipmap.reaction_suprise ),
                    "Wow", 6 ) );
            reactions.add( new Reaction( loadBitmap( R.mipmap.reaction_sad ),
                    "Sad", 5 ) );
            reactions.add( new Reaction( loadBitmap( R.mipmap.reaction_angry ),
                    "Angry", 7 ) );
        }
    }
    
    /**
     * On OutOfMemoryError it requests garbage collection and decodes once more; an error on the
     * second attempt propagates to the caller.
     */
    private Bitmap loadBitmap( int id ) {
        try {
            return BitmapFactory.decodeResource( host.getActivity().getResources(),
                    id );
        } catch (OutOfMemoryError oom) {
            System.gc();
            
            return BitmapFactory.decodeResource( host.getActivity().getResources(), id );
        }
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * A tap on the row itself is reported as onOverlayClicked, the same event the overlay view
     * sends.
     */
    public QuestionViewHolder createHolder( ViewGroup parent, int viewType ) {
        View convertView = LayoutInflater.from( host.getActivity() )
                .inflate( R.layout.recycle_chemgio_item_new, parent, false );
        
        convertView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( null != listener )
                    listener.onOverlayClicked();
            }
        } );
        
        return new QuestionViewHolder( convertView );
    }
    
    @Override
    @SuppressLint( { "RtlHardcoded", "SetTextI18n" } )
    public void onBindViewHolder( QuestionViewHolder holder, int position ) {
        bindHolder( holder, position );
    }
    
    /**
     * Holds all the binding logic; onBindViewHolder only delegates here. Every branch sets
     * visibility explicitly because the holder may still show the state of a different comment.
     */
    @SuppressLint( { "RtlHardcoded", "SetTextI18n" } )
    public void bindHolder( QuestionViewHolder holder, int position ) {
    
        Comment comment = items.get( position );
        holder.avatar.loadImageOptions( comment.getAvatarUrl() ,
                comment.isVip(),
                comment.isSuperVip() );
        holder.userName.setText( comment.getSenderName() );
        // The time string is converted from a 24-hour "yyyy-MM-dd HH:mm:ss" value to day/month
        // with a 12-hour clock and an AM/PM marker.
        holder.time.setText( DateUtils.convertDateFormat( comment.getTime(),
                "yyyy-MM-dd HH:mm:ss",
                "dd/MM hh:mm a" ) );
    
        // The divider is hidden only under the last row and shown again on others, because
        // recycled holders keep the old visibility.
        if ( position == items.size() - 1 ) {
            holder.divider.setVisibility( View.GONE );
        } else {
            holder.divider.setVisibility( View.VISIBLE );
        }
        
        // A status of 0 marks removed content. The row shows a placeholder, hides every
        // interaction view and returns early, so nothing below is applied to it.
        if ( comment.getStatus() == 0 ) {
            holder.content.setVisibility( View.VISIBLE );
            holder.content.setTypeface( null, Typeface.ITALIC );
            holder.content.setColorText( 0 );
            holder.content.setText( "Content removed for violating regulations" );
        
            // A removed comment still follows the answer rule: the overlay is shown only for
            // NO_ANSWER.
            if ( comment.getState() == Comment.ReplyState.ANSWER ) {
                holder.overlay.setVisibility( View.GONE );
            } else if ( comment.getState() == Comment.ReplyState.NO_ANSWER ) {
                holder.overlay.setVisibility( View.VISIBLE );
            } else {
                holder.overlay.setVisibility( View.GONE );
            }
        
            // disable interaction views
            holder.chatImage.setVisibility( View.GONE );
            holder.answer.setVisibility( View.GONE );
            holder.like.setVisibility( View.GONE );
            holder.showHideComments.setVisibility( View.GONE );
            holder.reactionSummary.setVisibility( View.GONE );
            holder.commentList.setVisibility( View.GONE );
            holder.dot1.setVisibility( View.GONE );
            holder.dot2.setVisibility( View.GONE );
            holder.dot3.setVisibility( View.GONE );
        
            return;
        } else {
            // Rows that are not removed get these views back, since a recycled holder may have
            // hidden them for a removed comment. showHideComments and chatImage are handled
            // further down.
            holder.answer.setVisibility( View.VISIBLE );
            holder.like.setVisibility( View.VISIBLE );
            holder.reactionSummary.setVisibility( View.VISIBLE );
            holder.commentList.setVisibility( View.VISIBLE );
            holder.dot1.setVisibility( View.VISIBLE );
            holder.dot2.setVisibility( View.VISIBLE );
            holder.dot3.setVisibility( View.VISIBLE );
        }
    
        // Undoes the italic style and color 0 that a removed comment may have left on this holder.
        holder.content.setColorText( 2 );
        holder.content.setTypeface( null, Typeface.NORMAL );
    
        // show image chat
        if ( null != comment.getImageUrl() && !comment.getImageUrl().equalsIgnoreCase( "null" ) ) {
            // Reached only when the URL is neither null nor the text "null" in any letter case.
            holder.chatImage.setVisibility( View.VISIBLE );
        
            ViewGroup.LayoutParams param = holder.chatImage.getLayoutParams();
            // A chat image is shown 100dp high; the icon case below uses 75dp.
            param.height = AppUtils.dpToPixels( 100 );
            holder.chatImage.setLayoutParams( param );
        
            loadImage( holder.chatImage, comment.getImageUrl() );
        } else {
            holder.chatImage.setVisibility( View.GONE );
        }
    
        // Variant 1 shows the company name and getSoket() in bold italic. Variant 2 shows either
        // the text or an icon.
        if ( comment.getVariant() == 1 ) {
            holder.content.setVisibility( View.VISIBLE );
            holder.content.setText( comment.getCompanyName() + " " + comment.getSoket() );
            holder.content.setTypeface( null, Typeface.BOLD_ITALIC );
        } else if ( comment.getVariant() == 2 ) {
            if ( null != comment.getContent() && !comment.getContent().isEmpty() && !comment.getContent().equalsIgnoreCase("null") ) {
                // A valid comment with an icon resource other than -1 shows no text. Instead the
                // chat image view is reused to load that local resource through a res-scheme URI,
                // which overrides what the image-URL block above set. Content that is null, empty
                // or the text "null" hides the text view.
                if ( comment.isValid() && comment.getIconRes() != -1 ) {
                    holder.content.setVisibility( View.GONE );
                
                    holder.chatImage.setVisibility( View.VISIBLE );
        
                    ViewGroup.LayoutParams param = holder.chatImage.getLayoutParams();
                    param.height = AppUtils.dpToPixels( 75 );
                    holder.chatImage.setLayoutParams( param );
        
                    Uri uri = new Uri.Builder()
                            .scheme( UriUtil.LOCAL_RESOURCE_SCHEME ) // "res"
                            .path( String.valueOf( comment.getIconRes() ) )
                            .build();
        
                    loadImage( holder.chatImage, uri.toString() );
                } else {
                    holder.content.setVisibility( View.VISIBLE );
                    holder.content.setText( comment.getContent() );
                }
    
                holder.content.setTypeface( null, Typeface.NORMAL );
            } else {
                holder.content.setVisibility( View.GONE );
            }
        }
    
        // The summary combines the shared reaction definitions with this comment's own reaction
        // data.
        holder.reactionSummary.setReactions( reactions,
                comment.getReactions() );
    
        // The toggle label picks the replies. With "Show all comments" only the visible, paged
        // subset is listed. With "Hide all comments" the full list is used. With no label the
        // toggle is hidden and all replies are listed.
        if ( null != comment.getToggleLabel() ) {
            holder.showHideComments.setVisibility( View.VISIBLE );
            holder.showHideComments.setText( comment.getToggleLabel() );
        
            if ( comment.getToggleLabel().equalsIgnoreCase( "Show all comments" ) ) {
                holder.commentAdapter.setItems( comment.getVisibleReplies() );
            } else if ( comment.getToggleLabel().equalsIgnoreCase( "Hide all comments" ) ) {
                holder.commentAdapter.setItems( comment.getReplies() );
            }
        } else {
            holder.showHideComments.setVisibility( View.GONE );
            holder.commentAdapter.setItems( comment.getReplies() );
        }
    
        // The chosen answer's label gets color 101 and other rows get 0. The overlay covers only
        // rows in NO_ANSWER, the state every other row gets once an answer is picked.
        if ( comment.getState() == Comment.ReplyState.ANSWER ) {
            holder.answer.setColorText( 101 );
            holder.overlay.setVisibility( View.GONE );
        } else {
            holder.answer.setColorText( 0 );
        
            if ( comment.getState() == Comment.ReplyState.NO_ANSWER ) {
                holder.overlay.setVisibility( View.VISIBLE );
            } else {
                holder.overlay.setVisibility( View.GONE );
            }
        }
    
        // The same isExpanded flag decides in onClick whether tapping the like label removes or
        // sends a reaction.
        if ( comment.isExpanded() ) {
            holder.like.setTypeface( null, Typeface.BOLD );
            holder.like.setColorText( 101 );
        } else {
            holder.like.setTypeface( null, Typeface.NORMAL );
            holder.like.setColorText( 0 );
        }
        
        holder.like.setText( comment.getReactionLabel() );
    }
    
    @Override
    public QuestionAdapter.QuestionViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        return createHolder( parent , viewType );
    }
    
    /**
     * Acts as click and long-click listener for its child views and owns a nested reply list with
     * its own CommentAdapter.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        Avatar avatar;
        TextView userName;
        TextView content;
        TextView time;
        TextView answer;
        TextView like;
        TextView showHideComments;
        ReactionSummary reactionSummary;
        SimpleDraweeView chatImage;
        RecyclerView commentList;
        CommentAdapter commentAdapter;
        
        View overlay;
        View dot1, dot2, dot3;
        
        View divider;
        
        public QuestionViewHolder( View itemView ) {
            super( itemView );
            // Overlay, avatar, answer, like, reaction summary, toggle and chat image all route
            // clicks to onClick, which branches on the view id.
            overlay = itemView.findViewById( R.id.overlayView );
            overlay.setOnClickListener( this );
        
            dot1 = itemView.findViewById( R.id.ivDot1 );
            dot2 = itemView.findViewById( R.id.ivDot2 );
            dot3 = itemView.findViewById( R.id.ivDot3 );
        
            divider = itemView.findViewById( R.id.line );
        
            avatar = itemView.findViewById( R.id.vAvatar );
            avatar.setOnClickListener( this );
        
            userName = itemView.findViewById( R.id.tvUserName );
        
            content = itemView.findViewById( R.id.tvContent );
        
            time = itemView.findViewById( R.id.tvTime );
        
            answer = itemView.findViewById( R.id.tvAnswer );
            answer.setColorText( 2 );
            answer.setOnClickListener( this );
        
            like = itemView.findViewById( R.id.tvLike );
            // Only the like label gets a long-click listener, so onLongClick always refers to it.
            like.setOnLongClickListener( this );
            like.setOnClickListener( this );
        
            reactionSummary = itemView.findViewById( R.id.reactionSummary );
            reactionSummary.setOnClickListener( this );
        
            showHideComments = itemView.findViewById( R.id.tvShowHideComment );
            showHideComments.setOnClickListener( this );
        
            chatImage = itemView.findViewById( R.id.ivChat );
            chatImage.setOnClickListener( this );
        
            commentList = itemView.findViewById( R.id.rvComment );
        
            // Each holder gets its own CommentAdapter, which shares the outer listener.
            commentAdapter = new CommentAdapter( QuestionAdapter.this.host.getActivity(), listener );
            commentList.setAdapter( commentAdapter );
        
            // The layout manager catches and prints IndexOutOfBoundsException thrown during child
            // layout instead of letting it propagate.
            LinearLayoutManager layoutManager = new LinearLayoutManager( QuestionAdapter.this.host.getActivity() ) {
                @Override
                public void onLayoutChildren( RecyclerView.Recycler recycler , RecyclerView.State state ) {
                    try {
                        super.onLayoutChildren( recycler , state );
                    } catch ( IndexOutOfBoundsException e ) {
                        e.printStackTrace();
                    }
                }
            };
        
            layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
            commentList.setLayoutManager( layoutManager );
        
            // Nested scrolling is off, so the reply list does not scroll on its own inside the
            // outer list.
            commentList.setNestedScrollingEnabled(false);
        }
    
        @Override
        public void onClick( View v ) {
            switch (v.getId()) {
                case R.id.tvAnswer:
                    // Toggles the chosen answer. If the tapped row is ANSWER, every item goes back
                    // to NONE and onAnswerCleared fires. If it is NONE, every item becomes
                    // NO_ANSWER, the tapped one becomes ANSWER and onAnswerSelected fires. For
                    // example, three NONE rows with a tap on the middle one become NO_ANSWER,
                    // ANSWER, NO_ANSWER; tapping it again resets all three. A NO_ANSWER row
                    // changes nothing but still redraws the list.
                    if ( null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        Comment selectedItem = items.get( getAdapterPosition() );
                    
                        if ( selectedItem.getState() == Comment.ReplyState.ANSWER ) {
                            for ( int i = 0; i < items.size(); i++ ) {
                                items.get( i ).setState( Comment.ReplyState.NONE );
                            }
                        
                            listener.onAnswerCleared();
                        } else if ( selectedItem.getState() == Comment.ReplyState.NONE ) {
                            for ( int i = 0; i < items.size(); i++ ) {
                                items.get( i ).setState( Comment.ReplyState.NO_ANSWER );
                            }
                        
                            selectedItem.setState( Comment.ReplyState.ANSWER );
                            listener.onAnswerSelected( selectedItem , getAdapterPosition() );
                        }
                    
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.tvShowHideComment:
                    // This case uses the layout position, where -1 means the holder is not laid
                    // out. Show moves the comment to its next page and Hide resets it. The label
                    // and the reply list are then refreshed straight from the comment, without
                    // notifying the outer adapter.
                    if ( getLayoutPosition() == -1 ) {
                        return;
                    }
                
                    Comment selectedItem = items.get( getLayoutPosition() );
                
                    if ( showHideComments.getText().toString().equalsIgnoreCase( "Show all comments" ) ) {
                        selectedItem.nextPage();
                    } else if ( showHideComments.getText().toString().equalsIgnoreCase( "Hide all comments" ) ) {
                        selectedItem.resetPage();
                    }
                
                    showHideComments.setText( selectedItem.getToggleLabel() );
                    commentAdapter.setItems( selectedItem.getVisibleReplies() );
                
                    break;
                case R.id.vAvatar:
                    // Avatar clicks also check that the comment taken from the list is not null.
                    if ( getAdapterPosition() != RecyclerView.NO_POSITION ) {
                        Comment selectedComment = items.get( getAdapterPosition() );
                        if ( null != listener && null != selectedComment )
                            listener.onAvatarClicked( selectedComment );
                    }
                
                    break;
                case R.id.reactionSummary:
                    if ( null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onReactionsClicked( items.get( getAdapterPosition() ) );
                    }
                
                    break;
                case R.id.overlayView:
                    if ( null != listener )
                        listener.onOverlayClicked();
                
                    break;
                case R.id.ivChat:
                    // Chat image taps reach the listener only when isValid() is false. Valid
                    // comments, which may be showing an icon, ignore the tap.
                    if ( null != listener && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if ( !items.get( getAdapterPosition() ).isValid() )
                            listener.onChatClicked( items.get( getAdapterPosition() ) );
                    }
                
                    break;
                case R.id.tvLike:
                    // Like taps bypass the listener. An expanded comment has its reaction removed;
                    // otherwise reaction 1 is sent, the value that Like carries in initReactions.
                    if ( null != host && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if ( items.get( getAdapterPosition() ).isExpanded() )
                            host.removeFeel( items.get( getAdapterPosition() ).getId() );
                        else
                            host.sendFeel( items.get( getAdapterPosition() ).getId(), 1 );
                    }
    
                    break;
                default:
            
                    break;
            }
        }
    
        @Override
        public boolean onLongClick( View v ) {
            // The popup opens only when the host's activity is a MainActivity. The long press is
            // consumed by returning true in every case, so no click follows it.
            if ( null != host && null != host.getActivity() && getAdapterPosition() != RecyclerView.NO_POSITION ) {
                if ( host.getActivity() instanceof MainActivity ) {
                    if ( null == reactions ) {
                        initReactions();
                    }
    
                    ( ( MainActivity ) host.getActivity() ).showReactionPopup( like , reactions, items.get( getAdapterPosition() ).getId() , host );
                }
            }
            
            return true;
        }
    }
    
    /**
     * Callbacks for row actions; like and unlike go through the host fragment instead.
     */
    public interface QuestionActionListener {
        void onAvatarClicked( Comment comment );
        
        void onAnswerCleared();
        
        void onAnswerSelected( Comment selectedItem, int adapterPosition );
        
        void onOverlayClicked();
        
        void onReactionsClicked( Comment comment );
        
        void onChatClicked( Comment comment );
    }
}
