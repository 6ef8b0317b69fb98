/*
 * Single-method callback that passes one string to its implementer.
 */
package plus.stream.footballtip.widget.dice.c;

public interface StringCallback
{
    public void onString(String str);
}
