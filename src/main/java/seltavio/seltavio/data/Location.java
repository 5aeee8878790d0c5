package seltavio.seltavio.data;

/**
 * A search location: its id is sent to the server, its label is shown.
 */
public class Location {
    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
