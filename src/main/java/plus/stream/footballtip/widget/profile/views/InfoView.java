/*
 * Shows a profile's name, birthday, gender and email as labels, with edit inputs for name and
 * email and pen icons that mark fields as editable. Construction inflates the layout and binds
 * every child view once. Callers then fill fields with setField or setFieldText, color them with
 * setMode, and toggle the pens with setEditMode or setType. Clicks on labels and pens reach
 * onClick, which opens the keyboard on the matching input when allowed and then forwards the click
 * to the listener. The canRename flag, cleared by setCanRename, controls both the name pen's
 * visibility and whether name clicks go through.
 */
package plus.stream.footballtip.widget.profile.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.widget.EditText;
import plus.stream.footballtip.widget.TextView;

/**
 * Profile info block inflated from profile_info_view. Its own clicks are filtered in onClick and
 * then passed to the single listener set with setListener.
 */
public class InfoView extends LinearLayout implements View.OnClickListener
{
    /**
     * Picks a widget. NAME, BIRTH, GENDER and EMAIL are the display labels, and ET_NAME and
     * ET_EMAIL are the edit inputs for name and email. BIRTH and GENDER have no input.
     */
    public enum Field
    {
        NAME,
        ET_NAME,
        BIRTH,
        GENDER,
        EMAIL,
        ET_EMAIL
    }

    /**
     * Text color choice for setMode: ACTIVE uses app_tv_color and NORMAL uses white.
     */
    public enum Mode
    {
        ACTIVE,
        NORMAL
    }

    public enum Type
    {
        ME, // User login
        USER // Get other user info to see
    }

    private TextView nameContent;
    private TextView nameMsg;
    private EditText nameInput;

    private TextView birthContent;
    private TextView genderContent;
    private TextView emailContent;
    private EditText emailInput;

    private TextView titleMsg;

    /**
     * Pen icons shown by setEditMode(true). onClick opens the keyboard on the name or email input
     * only while penName or penPhone is visible.
     */
    private AppCompatImageView penName;
    private AppCompatImageView penBirth;
    private AppCompatImageView penGender;
    private AppCompatImageView penPhone;

    private View.OnClickListener clickListener;

    /**
     * Resolved on first use in setMode and reused afterwards, so each color is looked up once per
     * view.
     */
    private Integer activeColor;
    private Integer normalColor;

    /**
     * Cleared by setCanRename, and nothing in this class sets it back to true. While it is false,
     * the name pen and nameMsg stay hidden and name clicks are dropped.
     */
    boolean canRename = true;

    /**
     * Every constructor inflates and binds the children through getWidget, so the view fields are
     * set before any other method runs.
     */
    public InfoView(Context context)
    {
        super(context);
        getWidget();
    }

    public InfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getWidget();
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        getWidget();
    }

    /**
     * Returns the current text of the chosen widget, or an empty string when that view was not
     * bound.
     */
    public String getText(Field field)
    {
        switch (field)
        {
            case NAME:
                if (nameContent == null) return "";
                return nameContent.getText().toString();

            case ET_NAME:
                if (nameInput == null) return "";
                return nameInput.getText().toString();

            case BIRTH:
                if (birthContent == null) return "";
                return birthContent.getText().toString();

            case EMAIL:
                if (emailContent == null) return "";
                return emailContent.getText().toString();

            case GENDER:
                if (genderContent == null) return "";
                return genderContent.getText().toString();

            case ET_EMAIL:
                if (emailInput == null) return "";
                return emailInput.getText().toString();

            default:
                return "";
        }
    }

    public void setListener(View.OnClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Both modes set the same title. Only ME changes the pens, hiding them all. USER leaves them
     * as they are, which is hidden unless setEditMode(true) ran.
     */
    public void setType(Type mode)
    {
        switch (mode)
        {
            case ME:
                titleMsg.setText("Message");
                setEditMode(false);
                break;

            case USER:
                titleMsg.setText("Message");
                break;

            default:
                break;
        }
    }

    /**
     * Maps the field to its widget the same way getText does and changes only that view.
     */
    public void setVisibility(Field field, int visibility)
    {
        View view = null;
        switch (field)
        {
            case NAME:
                view = nameContent;
                break;

            case ET_NAME:
                view = nameInput;
                break;

            case BIRTH:
                view = birthContent;
                break;

            case EMAIL:
                view = emailContent;
                break;

            case GENDER:
                view = genderContent;
                break;

            case ET_EMAIL:
                view = emailInput;
                break;

            default:
                view = null;
                break;
        }
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Writes text straight into the widget. Any exception, such as one from an unbound view, is
     * printed and swallowed, so callers never see it.
     */
    public void setFieldText(Field field, String text)
    {
        try
        {
            switch (field)
            {
                case NAME:
                    nameContent.setText(text);
                    break;

                case ET_NAME:
                    nameInput.setText(text);
                    // Places the cursor after the new text so that typing continues at the end.
                    nameInput.setSelection(nameInput.length());
                    break;

                case BIRTH:
                    birthContent.setText(text);
                    break;

                case EMAIL:
                    emailContent.setText(text);
                    break;

                case GENDER:
                    genderContent.setText(text);
                    break;

                case ET_EMAIL:
                    emailInput.setText(text);
                    emailInput.setSelection(emailInput.length());
                    break;

                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the first defaultText only when text is null or empty, so
     * setField(Field.BIRTH, "", "--") shows "--". Any extra defaults are ignored, and a null text
     * with no defaults reaches setFieldText as null.
     */
    public void setField(Field field, String text, String... defaultText)
    {
        if ((text == null || text.length() == 0) && defaultText != null && defaultText.length > 0)
        {
            text = defaultText[0];
        }
        setFieldText(field, text);
    }

    /**
     * Colors one field's text. The two edit fields are cast to EditText and the rest to TextView,
     * and any failure is printed and swallowed.
     */
    public void setMode(Field field, Mode state)
    {
        try
        {
            Integer color;
            if (state == Mode.ACTIVE)
            {
                if (activeColor == null) activeColor = AppUtils.getColor(getContext(), R.color.app_tv_color);
                color = activeColor;
            }
            else
            {
                if (normalColor == null) normalColor = AppUtils.getColor(getContext(), R.color.white);
                color = normalColor;
            }

            View view = null;
            switch (field)
            {
                case NAME:
                    view = nameContent;
                    break;

                case ET_NAME:
                    view = nameInput;
                    break;

                case BIRTH:
                    view = birthContent;
                    break;

                case EMAIL:
                    view = emailContent;
                    break;

                case GENDER:
                    view = genderContent;
                    break;

                case ET_EMAIL:
                    view = emailInput;
                    break;

                default:
                    break;
            }

            if (view != null)
            {
                if (field == Field.ET_EMAIL || field == Field.ET_NAME)
                {
                    ((EditText) view).setTextColor(color);
                }
                else
                {
                    ((TextView) view).setTextColor(color);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * true shows the birth, gender and phone pens, and shows the name pen and nameMsg only when
     * canRename is set. false hides all four pens and nameMsg.
     */
    public void setEditMode(boolean visible)
    {
        if (visible)
        {
            if (canRename)
            {
                penName.setVisibility(VISIBLE);
                nameMsg.setVisibility(View.VISIBLE);
            }
            penBirth.setVisibility(VISIBLE);
            penGender.setVisibility(VISIBLE);
            penPhone.setVisibility(VISIBLE);
        }
        else
        {
            penName.setVisibility(GONE);
            penBirth.setVisibility(GONE);
            penGender.setVisibility(GONE);
            penPhone.setVisibility(GONE);
            nameMsg.setVisibility(View.GONE);
        }
    }

    void getWidget()
    {
        // Attaches the layout's children directly to this LinearLayout, so the findViewById calls
        // below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.profile_info_view, this, true);

        // Name
        nameContent = findViewById(R.id.tvNameContent);
        // Only the name, birthday and gender labels and the four pens report clicks here. The
        // inputs and the email label do not.
        nameContent.setOnClickListener(this);

        nameMsg = findViewById(R.id.tvNameMsg);
        nameInput = findViewById(R.id.etName);

        // Birth
        birthContent = findViewById(R.id.tvBirthdayContent);
        birthContent.setOnClickListener(this);

        // Gender
        genderContent = findViewById(R.id.tvGenderContent);
        genderContent.setOnClickListener(this);

        // Email
        emailContent = findViewById(R.id.tvEmail);
        emailInput = findViewById(R.id.etEmail);

        titleMsg = findViewById(R.id.tvTittleMsg);

        // Pens
        penName = findViewById(R.id.imgPenName);
        penBirth = findViewById(R.id.imgPenBirth);
        penGender = findViewById(R.id.imgPenGender);
        penPhone = findViewById(R.id.imgPenPhone);

        penName.setOnClickListener(this);
        penBirth.setOnClickListener(this);
        penGender.setOnClickListener(this);
        penPhone.setOnClickListener(this);

        // Pens start hidden, so editing is off until setEditMode(true). nameMsg is not hidden
        // here; it keeps its layout visibility.
        penName.setVisibility(GONE);
        penBirth.setVisibility(GONE);
        penGender.setVisibility(GONE);
        penPhone.setVisibility(GONE);
    }

    /**
     * Does nothing at all while no listener is set. Clicks on the name label or name pen go
     * through only when renaming is allowed and the name pen is visible, and they then open the
     * keyboard on nameInput. The phone pen opens the keyboard on emailInput when it is visible.
     * Any other click, such as on the birthday or gender label, is forwarded unchanged.
     */
    @Override
    public void onClick(View v)
    {
        if (clickListener != null)
        {
            switch (v.getId())
            {
                case R.id.tvNameContent:
                case R.id.imgPenName:
                    if (!canRename) return;
                    if (penName == null || penName.getVisibility() != View.VISIBLE) return;
                    AppUtils.showKeyboard(Navigator.getCurrentActivity(), nameInput);
                    break;

                case R.id.imgPenPhone:
                    if (penPhone == null || penPhone.getVisibility() != View.VISIBLE) return;
                    AppUtils.showKeyboard(Navigator.getCurrentActivity(), emailInput);
                    break;
            }
            clickListener.onClick(v);
        }
    }

    /**
     * Only a positive favoriteTeam turns renaming off. Zero or a negative value leaves canRename
     * as it was. Visibility is not touched here; the flag takes effect at the next setEditMode
     * call or name click.
     */
    public void setCanRename(int favoriteTeam)
    {
        if (favoriteTeam > 0) this.canRename = false;
    }
}
