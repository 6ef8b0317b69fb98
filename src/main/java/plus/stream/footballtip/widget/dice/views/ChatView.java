/*
 * Shows the dice table chat and sends lines typed by the player. addMessage formats each incoming
 * message into a styled line, keeps the newest fifty in the list behind the adapter and scrolls to
 * the bottom. The send button reads the input and passes it to GameRequests; sent text is not
 * added to the list here. adjustForKeyboard is called with the visible frame and uses the opened
 * flag to decide whether to lift the input panel.
 */
package plus.stream.footballtip.widget.dice.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soccer.gfb.R;

import java.util.ArrayList;

import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.util.TextFormatter;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.dice.d.TeamInfo;
import plus.stream.footballtip.widget.dice.util.DiceUiUtil;
import plus.stream.footballtip.widget.dice.util.GameRequests;

/**
 * Chat of the dice table: the latest messages and an input line that sends through the socket.
 */
public class ChatView extends LinearLayout implements View.OnClickListener {

    /**
     * Cap on kept lines; adding the 51st drops the oldest, so the list never holds more than 50.
     */
    private static final int MAX_MESSAGES = 50;

    /**
     * Read by adjustForKeyboard; while false the input panel is not lifted.
     */
    public boolean opened;
    private ArrayList<CharSequence> messages = new ArrayList<>();
    private ArrayAdapter<CharSequence> adapter;
    private ListView messageList;
    private EditText chatInput;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.dice_chat_view, this, true);
        messageList = (ListView) findViewById(R.id.lvChat);
        // The adapter is backed by the messages list itself, so changes to it show after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(context, R.layout.dice_item_chat, R.id.tvMessage, messages);
        messageList.setAdapter(adapter);
        chatInput = (EditText) findViewById(R.id.edtChat);
        findViewById(R.id.imgSend).setOnClickListener(this);
    }

    // A null message only scrolls to the newest line.
    public void addMessage(TeamInfo message) {
        if (message != null) {
            String name = message.displayName + ": ";
            SpannableString line = new SpannableString(name + message.content);
            // Both spans cover the name with its ": " suffix, so only the sender part is bold and
            // colored.
            line.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // VIP and super VIP senders get yellow, everyone else white.
            line.setSpan(new ForegroundColorSpan(DiceUiUtil.getColor(getContext(), message.isVip || message.isSuperVip ? R.color.yellow : R.color.white)),
                    0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messages.add(line);
            if (messages.size() > MAX_MESSAGES)
                messages.remove(0);
            adapter.notifyDataSetChanged();
        }
        messageList.setSelection(adapter.getCount() - 1);
    }

    // Lifts the input line above the soft keyboard while the chat is open.
    public void adjustForKeyboard(Rect visibleFrame, FootballTipService service, ViewGroup editChatPanel) {
        if (editChatPanel == null)
            return;
        int screenHeight = service.getResources().getDisplayMetrics().heightPixels;
        // The keyboard is taken as the gap below the visible frame: screen 2000 with bottom 1200
        // gives 800.
        int keyboardHeight = screenHeight - visibleFrame.bottom;
        // Only gaps above 15% of the screen count: 800 > 300 lifts the panel by 800, while a 100
        // px gap or a closed chat resets it to 0.
        editChatPanel.setTranslationY(opened && keyboardHeight > screenHeight * 0.15 ? -keyboardHeight : 0);
    }

    @Override
    public void onClick(View v) {
        // Blank input sends nothing and leaves the field as typed; otherwise the trimmed text is
        // sent and the field cleared.
        String text = chatInput.getText().toString().trim();
        if (TextFormatter.isBlank(text))
            return;
        GameRequests.sendChatMessage(text);
        chatInput.setText("");
    }
}
