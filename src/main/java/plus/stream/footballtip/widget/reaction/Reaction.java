/*
 * Holds one reaction's icon bitmap, name and numeric type. ReactionSummary matches counts to it by
 * type, and ReactionItem draws the name as the label.
 */
package plus.stream.footballtip.widget.reaction;

import android.graphics.Bitmap;

public class Reaction
{
    private Bitmap icon;
    private String name;
    private int type;

    public Reaction(Bitmap icon, String name, int type)
    {
        this.icon = icon;
        this.name = name;
        this.type = type;
    }

    public Bitmap getIcon()
    {
        return icon;
    }

    public String getName()
    {
        return name;
    }

    public int getType()
    {
        return type;
    }

}
