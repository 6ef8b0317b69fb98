/*
 * Single-method callback that passes one int position to its implementer.
 */
package plus.stream.footballtip.widget.dice.c;

public interface IntCallback
{
    public void onIntUpdate(int pos);
}
