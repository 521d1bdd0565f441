/**
 * Stand-in for the hidden scan result (not served): the text a scanned code holds.
 */
package d.b.c;

public class n {
    private final String text;

    public n(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
