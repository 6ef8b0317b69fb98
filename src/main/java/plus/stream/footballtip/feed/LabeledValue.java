/*
 * Pairs an integer value with a display label; both are set once in the constructor and only read
 * afterward.
 */
package plus.stream.footballtip.feed;

public class LabeledValue {
    private int value;
    private String label;

    public LabeledValue(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
