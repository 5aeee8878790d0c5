package seltavio.seltavio.data;

/**
 * A choice in a spinner. toString gives the text shown.
 */
public class Option {
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
